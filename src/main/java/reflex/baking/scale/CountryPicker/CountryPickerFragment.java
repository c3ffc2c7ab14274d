/*
 * Lets the user choose a region from a searchable list and stores the chosen name under
 * Constant.PREF_COUNTRY. The list opens with the stored name marked. A tap only changes
 * strRegionSel and the adapter's mark, and each keystroke in the search field re-filters the
 * adapter. Done commits the name, asks MainActivity to relocalize its UI and then leaves the same
 * way Back does, while Back leaves without saving. MainActivity adds this fragment over the scale
 * screen on the back stack, so leaving pops it.
 */
package reflex.baking.scale.CountryPicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;

import reflex.baking.scale.Constant;
import reflex.baking.scale.IDUtils.IDUtilityManager;
import reflex.baking.scale.MainActivity;
import reflex.baking.scale.R;

public class CountryPickerFragment extends Fragment {
    View rootView;
    CountryAdapter adapter;
    /**
     * The name of the chosen row; rows are found by name because a search renumbers them.
     */
    String strRegionSel;
    MainActivity activity;
    Button btnBack, btnDone;
    EditText editSearch;
    ListView list;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_country_picker, container, false);

        activity = ((MainActivity) getActivity());
        SharedPreferences preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // Null when no region has been stored yet; it stays null until a row is tapped, and Done
        // then saves nothing.
        strRegionSel = preferences.getString(Constant.PREF_COUNTRY, null);
        list = rootView.findViewById(R.id.list_region);
        adapter = new CountryAdapter(activity, 0, new ArrayList<JSONObject>(), false);
        // Marks the stored region by comparing names; equals(null) is false, so no row is marked
        // when none is stored.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CountryObject) adapter.getItem(i)).getRegionName().equals(strRegionSel)) {
                adapter.didSelectItem(i);
            }
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is saved until Done is pressed.
                strRegionSel = ((CountryObject) adapter.getItem(position)).getRegionName();
                adapter.didSelectItem(position);
            }
        });

        editSearch = rootView.findViewById(R.id.edit_search_region);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so positions shift as the user types; the click handler
                // reads the name at the clicked position after filtering.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnBack = rootView.findViewById(R.id.btn_back_region);
        btnDone = rootView.findViewById(R.id.btn_done_region);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionBack();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strRegionSel != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).edit();
                    editor.putString(Constant.PREF_COUNTRY, strRegionSel);
                    // commit writes synchronously, so the new name is stored before doLocalizeUI
                    // redraws and before isChinaSpecific next reads it.
                    editor.commit();
                    activity.doLocalizeUI();
                }
                actionBack();
            }
        });
        return rootView;
    }

    public void actionBack() {
        // The search field may have opened the keyboard, so it is hidden before the picker goes
        // away.
        IDUtilityManager.hideKeyboard(activity);
        // Pops the back-stack entry that MainActivity.openPicker added, uncovering the scale
        // screen.
        getActivity().onBackPressed();
    }
}
