/*
 * Callbacks delivering scale weight readings, Bluetooth connection status, battery level and
 * language changes to a listener.
 */
package reflex.baking.scale;

public interface ActivityListener {

	void notificationWeightReadingUpdate(float value, String weightUnitSign, int weightInput_uRawMsb);

	void updateBlueToothStatus(Boolean connectionStatus);

	void notificationBatteryStatusUpdate(int level);

	void languageDidChange();

}
