/*
 * Holds one language entry for the picker list: a display name and two drawable resource ids, one
 * for the normal flag and one drawn when the entry is selected.
 */
package reflex.baking.scale.LanguagePicker;

public class LanguageObject {
    private String languageName;
    private int languageImageid;
    private int languageImageSelectedid;

    public LanguageObject(String strName,int imageID, int imageSelectedId) {
        this.languageName = strName;
        this.languageImageid = imageID;
        this.languageImageSelectedid = imageSelectedId;
    }
    public String getLanguageName() {return languageName; }
    public int getLanguageImageid() {
        return languageImageid;
    }
    public int getLanguageImageSelectedid() {
        return languageImageSelectedid;
    }
}
