/*
 * Supplies the rows of a language list for a ListView. The constructor combines three parallel
 * arrays into LanguageObject entries by index. getView shows each row's name and uses the selected
 * flag only for the row whose position equals selectLanguage. didSelectItem moves that marker and
 * asks the list to redraw, so the highlight follows taps. Row positions are used as language
 * indices, so this row order has to match any other array indexed the same way.
 */
package reflex.baking.scale.LanguagePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import reflex.baking.scale.R;

public class LanguagePickerAdapter extends BaseAdapter {
    private List<LanguageObject> languageNamesList = null;
    Context mContext;
    LayoutInflater inflater;
    /**
     * A second list with the same entries, filled once at the end of the constructor.
     */
    private ArrayList<LanguageObject> arraylist;
    /**
     * Index of the row drawn with the selected flag. Rows are matched by position, so a value
     * outside 0..9 highlights no row.
     */
    int selectLanguage = 0;

    /**
     * These three arrays are parallel: index i in each describes the same language, for example
     * index 1 pairs "German" with germany and germany_select. The constructor loops over the
     * length of arrLanguages, so the two image arrays need at least that many entries.
     */
    private String[] arrLanguages = new String[]{"English", "German", "French", "Dutch", "Spain", "Swedish", "Japan", "Chinese (Simplified)", "Chinese (Traditional)", "Czech"};
    private int[] arrImageId = new int[]{R.drawable.usa, R.drawable.germany, R.drawable.france,R.drawable.belgium, R.drawable.spain, R.drawable.sweden, R.drawable.japan, R.drawable.china, R.drawable.china, R.drawable.czech};
    private int[] arrImageSelectId = new int[]{R.drawable.usa_select, R.drawable.germany_select, R.drawable.france_select,R.drawable.belgium_select, R.drawable.spain_select, R.drawable.sweden_select, R.drawable.japan_select, R.drawable.china_select, R.drawable.china_select, R.drawable.czech_select};

    public LanguagePickerAdapter(Context context, int selectLang) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        languageNamesList = new ArrayList<LanguageObject>();
        selectLanguage = selectLang;
        for (int i = 0; i < arrLanguages.length; i++) {
            LanguageObject item = new LanguageObject(arrLanguages[i], arrImageId[i], arrImageSelectId[i]);
            languageNamesList.add(item);
        }
        this.arraylist = new ArrayList<LanguageObject>();
        this.arraylist.addAll(languageNamesList);
    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row does not repeat the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView name;
        TextView subTitle;
        ImageView image;
    }

    @Override
    public int getCount() {
        // Always 10, because entries are added only once in the constructor, from the fixed
        // arrays.
        return languageNamesList.size();
    }

    @Override
    public Object getItem(int i) {
        return languageNamesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each item id is simply its position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A null view means no recycled row is available, so a new row is inflated and its holder
        // is stored as the tag. Otherwise the holder is read back from the tag set when that row
        // was first built.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_item_region, null);
            holder.name = view.findViewById(R.id.txtRegion);
            holder.image = view.findViewById(R.id.imgRegion);
            holder.subTitle = view.findViewById(R.id.txtSub_Title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(languageNamesList.get(position).getLanguageName());

        // Both branches set an image because a recycled row may still show another row's flag. For
        // example, with selectLanguage 2, row 2 ("French") shows france_select and every other row
        // shows its plain flag.
        if(position == selectLanguage)
            holder.image.setImageResource(languageNamesList.get(position).getLanguageImageSelectedid());
        else
            holder.image.setImageResource(languageNamesList.get(position).getLanguageImageid());

        // The subtitle is hidden on every bind, so this list never shows it.
        holder.subTitle.setVisibility(View.GONE);

        return view;
    }

    /**
     * Only moves the highlight and triggers a redraw, after which getView compares positions
     * again. Nothing is saved here.
     */
    public void didSelectItem(int index){
        this.selectLanguage = index;
        notifyDataSetChanged();
    }
}
