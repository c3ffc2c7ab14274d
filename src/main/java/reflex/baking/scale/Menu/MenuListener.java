/*
 * Callbacks the settings menu list calls when a row or segment button is tapped. Where the adapter
 * passes an int, it is the 1-based number of the segment pressed.
 */
package reflex.baking.scale.Menu;

public interface MenuListener {
    void languageClicked();
    void regionClicked();
    void chatSupportClicked();
    void defaultUnitClicked(int index);
    void transmissionModeClicked(int index);
    void shutOffTimerClicked(int index);
    void memberLoginClicked();
    void buzzerControlClicked();
    void scaleTestClicked();
    void preventPhoneLockWhileActiveClicked();
}
