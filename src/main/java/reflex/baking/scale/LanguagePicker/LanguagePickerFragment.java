/*
 * Shows the language picker and saves the user's choice. On creation it reads the saved language
 * name from shared preferences, turns it into a list index, and gives that index to the adapter as
 * the starting highlight. A tap changes only langSelected and the highlight. Done stores the
 * display name and the language code at langSelected, commits them, localizes the activity and
 * then leaves the screen. Back leaves without saving. The host activity is cast to MainActivity
 * without a check.
 */
package reflex.baking.scale.LanguagePicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import reflex.baking.scale.Constant;
import reflex.baking.scale.IDUtils.IDUtilityManager;
import reflex.baking.scale.MainActivity;
import reflex.baking.scale.R;

public class LanguagePickerFragment extends Fragment {
    /**
     * arrLanguages and arrLanguages_Code are parallel and follow the adapter's row order, so a
     * tapped row position indexes both directly. For example, position 7 gives "Chinese
     * (Simplified)" and "zh_CN".
     */
    private String[] arrLanguages = new String[]{"English", "German", "French", "Dutch", "Spain", "Swedish", "Japan", "Chinese (Simplified)", "Chinese (Traditional)", "Czech"};
    private String[] arrLanguages_Code = new String[]{"en", "de", "fr","nl", "es", "sv", "ja","zh_CN", "zh_TW","cs"};
    View rootView;
    LanguagePickerAdapter adapter;
    int langSelected;
    MainActivity activity;
    Button btnBack, btnDone;
    ListView list;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_language_picker, container, false);

        activity = ((MainActivity) getActivity());
        SharedPreferences preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // Null when no language has been saved yet.
        String strSavedLangSel = preferences.getString(Constant.PREF_LANG, null);
        // A null or unknown saved name makes getArrayIndex return 0, so English is highlighted.
        this.langSelected = this.getArrayIndex(this.arrLanguages, strSavedLangSel);
        list = rootView.findViewById(R.id.list_language);
        adapter = new LanguagePickerAdapter(activity, langSelected);
        // Binds the Adapter to the ListView
        list.setAdapter(adapter);
        // if click the list item

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept only in memory here. Nothing is written until Done, so Back
                // discards it.
                langSelected = position;
                adapter.didSelectItem(langSelected);
            }
        });

        btnBack = rootView.findViewById(R.id.btn_back_lang);
        btnDone = rootView.findViewById(R.id.btn_done_lang);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values come from the same index. For example, langSelected 3 stores "Dutch"
                // and "nl".
                String strLangSel = arrLanguages[langSelected];
                String strLangCode = arrLanguages_Code[langSelected];
                //save local preferences
                SharedPreferences preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(Constant.PREF_LANG,strLangSel);
                editor.putString(Constant.PREF_LANG_CODE,strLangCode);
                // commit() writes synchronously instead of in the background, so both values are
                // saved before the screen is left.
                editor.commit();
                activity.doLocalizeUI();
                LocalizationHelper.setLocale(activity, strLangCode);
                Bundle args = getArguments();
                if (args != null) {
                    boolean bRegion = args.getBoolean("isRegionalSettings", false);
                }
                actionBack();
            }
        });
        return rootView;
    }
    /**
     * Returns the index of the first element equal to value, or 0 when none matches. equals is
     * called on the array element, so a null value simply matches nothing. For example, "French"
     * gives 2 and null gives 0.
     */
    public int getArrayIndex(String[] arr, String value) {

        int k=0;
        for(int i=0;i<arr.length;i++){

            if(arr[i].equals(value)){
                k=i;
                break;
            }
        }
        return k;
    }
    /**
     * Hides any soft keyboard, then runs the activity's back handling to leave this screen.
     */
    public void actionBack() {
        IDUtilityManager.hideKeyboard(activity);
        getActivity().onBackPressed();
    }
}
