/*
 * Holds one menu row's name, which the adapter compares with fixed keys to choose that row's
 * layout, text and action.
 */
package reflex.baking.scale.Menu;

public class MenuObject {

    private String strName;
    public MenuObject(String strName) {
        this.strName = strName;
    }

    public String getName() {
        return strName;
    }

    public void setName(String strName) {
        this.strName = strName;
    }
}
