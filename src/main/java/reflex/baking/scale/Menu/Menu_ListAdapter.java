/*
 * Builds the settings menu for a ListView with two row types: section headers, whose positions are
 * recorded in sectionHeader, and ordinary items. Callers fill it in display order through clear,
 * addItem and addSectionHeaderItem. getView inflates a new row for each position and picks the
 * layout from the item's name key. It fills in localized text, saved preference values or the
 * build version, and sends clicks to a browser tab, a toast or a MenuListener callback. Rows are
 * never reused, so each one is rebuilt from mData and shared preferences whenever it is drawn.
 */
package reflex.baking.scale.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.TreeSet;

import reflex.baking.scale.BuildConfig;
import reflex.baking.scale.Constant;
import reflex.baking.scale.LanguagePicker.LocalizationHelper;
import reflex.baking.scale.R;

public class Menu_ListAdapter extends BaseAdapter {
    /**
     * ListView keeps recycled views per type value, so these must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Rows in display order; an entry's index here is the position ListView asks getView for.
     */
    private ArrayList<MenuObject> mData = new ArrayList<MenuObject>();
    /**
     * Stores positions, not items, so it only stays correct while items are appended; clear()
     * empties it with mData.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private LayoutInflater mInflater;
    private ArrayList<Button> buttonList = null;
    private Context context;

    private MenuListener menuListener;

    /**
     * The preferences handle is opened once in the constructor. The login value is read only at
     * that point, so later changes to it are not seen here.
     */
    private SharedPreferences preferences;String strLoginCompanySel;

    /**
     * Restyles the button's existing background, which must already be a GradientDrawable or the
     * cast throws ClassCastException. color must be a string Color.parseColor accepts, such as
     * "#RRGGBB", or it throws IllegalArgumentException. The stroke is 5 px, the corner radius is
     * 80 px, and the text takes the same color.
     */
    public static void setRoundedDrawable(Button button, String color){
        GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
        gradientDrawable.setStroke(5,Color.parseColor(color));
        gradientDrawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor(color));
    }

    /**
     * Replaces the view's background with a new rounded rectangle that has a 5 px grey stroke and
     * no fill set. Every plain button row uses it.
     */
    public static void setRoundedDrawable(View view){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(80);
        gradientDrawable.setStroke(5,Color.parseColor("#5E5F5E"));
        view.setBackgroundDrawable(gradientDrawable);
    }

    public Menu_ListAdapter(Context mContext, MenuListener listener) {
        this.context = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences =  mContext.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        strLoginCompanySel = preferences.getString(Constant.PREF_LOGIN,null);
        this.menuListener = listener;
    }

    /**
     * Both collections are cleared together. Header positions left behind would otherwise mark
     * whatever new rows land at those indices as headers.
     */
    public void clear(){
        mData.clear();
        sectionHeader.clear();
        notifyDataSetChanged();
    }
    public void addItem(final MenuObject item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Records the new item's index, which is size - 1 after the append. For example, adding a
     * header to a list of 3 items stores 3.
     */
    public void addSectionHeaderItem(final MenuObject item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, TYPE_ITEM and
        // TYPE_HEADER.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MenuObject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // isLabel and isSegment record that an earlier branch already inflated the row. The button
        // layout at the end is therefore used only for names none of those branches matched.
        boolean isLabel = false;
        boolean isSegment = false;

        int rowType = getItemViewType(position);
        switch (rowType) {
            case TYPE_ITEM:
                final String name =  mData.get(position).getName();
                // The name checks below are separate ifs, not an else-if chain. This holds up only
                // because each key matches a single branch; a later match would replace
                // convertView.
                if(name.equals("MENU_ONLINESHOPPING") || name.equals("MENU_TUTORIAL") || name.equals("MENU_SUPPORT")){
                    isLabel = true;
                    // The passed-in convertView is never reused and a new row is inflated each
                    // time, so a row cannot keep text or listeners from another position.
                    // Inflating with a null parent drops the layout root's own layout parameters.
                    convertView = mInflater.inflate(R.layout.row_item_label, null);
                    TextView textView = convertView.findViewById(R.id.tvName_snackbar_row);

                    if(name.equals("MENU_ONLINESHOPPING")){
                        textView.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_ONLINESHOPPING));
                    }
                    else if(name.equals("MENU_TUTORIAL")){
                        textView.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_TUTORIAL));
                    }
                    else if(name.equals("MENU_SUPPORT")){
                        textView.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_SUPPORT));
                    }
                    else
                        textView.setText(name);

                    // The listener captures the final name, so each row's click action is fixed by
                    // its key. The two web rows open a Custom Tab tinted with the app theme color,
                    // and the support row calls chatSupportClicked.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(name.equals("MENU_ONLINESHOPPING")){
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(Color.parseColor(Constant.App_ColorTheme));
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(context, Uri.parse("https://scale-vendor.example/special-offers/"));
                            }
                            else if(name.equals("MENU_TUTORIAL")){
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(Color.parseColor(Constant.App_ColorTheme));
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(context, Uri.parse("https://scale-vendor.example/baking%20scale/"));
                            }
                            else if(name.equals("MENU_SUPPORT"))
                                menuListener.chatSupportClicked();
                            else
                                Toast.makeText(context.getApplicationContext(), Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // btn_seg_s1 to btn_seg_s4 pass 1 to 4 to the listener; what each number means is
                // decided there. No segment is shown as selected in this row.
                if(name.equals("MENU_SHUTOFFTIME")){
                    isSegment = true;
                    convertView = mInflater.inflate(R.layout.row_item_segment_shutofftime, null);
                    TextView textView = convertView.findViewById(R.id.txtTitle);
                    textView.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_SHUTOFFTIME));

                    Button btn_seg_s1 = convertView.findViewById(R.id.btn_seg_s1);
                    Button btn_seg_s2 = convertView.findViewById(R.id.btn_seg_s2);
                    Button btn_seg_s3 = convertView.findViewById(R.id.btn_seg_s3);
                    Button btn_seg_s4 = convertView.findViewById(R.id.btn_seg_s4);
                    btn_seg_s1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.shutOffTimerClicked(1);
                        }
                    });
                    btn_seg_s2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.shutOffTimerClicked(2);
                        }
                    });
                    btn_seg_s3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.shutOffTimerClicked(3);
                        }
                    });
                    btn_seg_s4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.shutOffTimerClicked(4);
                        }
                    });
                }

                // btn_seg_t1 and btn_seg_t2 pass 1 and 2 in the same way as the shut-off segments.
                if(name.equals("MENU_TRANSMISSION")){
                    isSegment = true; convertView = mInflater.inflate(R.layout.row_item_segment_transmission, null);
                    TextView textView = convertView.findViewById(R.id.txtTitle);
                    textView.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_TRANSMISSION));

                    Button btn_seg_t1 = convertView.findViewById(R.id.btn_seg_t1);
                    Button btn_seg_t2 = convertView.findViewById(R.id.btn_seg_t2);
                    btn_seg_t1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.transmissionModeClicked(1);
                        }
                    });
                    btn_seg_t2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuListener.transmissionModeClicked(2);
                        }
                    });
                }
                if(name.equals("MENU_VERSION")){
                    TextView txtTitleV, txtVersion;
                    // isSegment is set here so that the button layout below is not inflated over
                    // this row.
                    isSegment = true; convertView = mInflater.inflate(R.layout.row_item_version, null);
                    txtTitleV = convertView.findViewById(R.id.txtTitleV);
                    txtVersion = convertView.findViewById(R.id.txtVersion);

                    txtTitleV.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_VERSION));
                    // VERSION_CODE is an int, which %d requires. For example, VERSION_NAME "2.1"
                    // with VERSION_CODE 15 reads "2.1(15)".
                    txtVersion.setText(String.format("%s(%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
                }

                // The fallback row is a title with one rounded button, and the name chooses its
                // text and action. A name that matches none of the branches below still gets this
                // row, with the layout's default title and button text and no click listener,
                // unless it sits at position 14.
                if(!isLabel && !isSegment){
                    TextView txtTitleButton;
                    Button btnButton;
                    convertView = mInflater.inflate(R.layout.row_item_buttons, null);
                    txtTitleButton = convertView.findViewById(R.id.txtTitleButton);

                    btnButton = convertView.findViewById(R.id.btnButton);
                    setRoundedDrawable(btnButton);

                    // The label reflects the stored flag at the moment the row is drawn,
                    // defaulting to "off". A click only notifies the listener, so the label
                    // changes only when the list is redrawn.
                    if(name.equals("MENU_PREVENT_LOCK")){
                        Boolean isPreventLockOn = preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false);
                        if(isPreventLockOn) btnButton.setText("on");
                        else btnButton.setText("off");
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuListener.preventPhoneLockWhileActiveClicked();
                            }
                        });
                        txtTitleButton.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_PREVENT_LOCK));
                    }
                    else if(position == 14){

                        btnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(context.getApplicationContext(), Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                    else if(name.equals("MENU_BUZZER")){
                        txtTitleButton.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_BUZZER));
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuListener.buzzerControlClicked();
                            }
                        });
                    }
                    else if(name.equals("MENU_REGION")){
                        txtTitleButton.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_REGION));
                        // The saved country is re-read on every draw. A null or empty value both
                        // show "United States".
                        SharedPreferences preferences = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
                        String strCountrySel = preferences.getString(Constant.PREF_COUNTRY,null);
                        if(strCountrySel!= null) {
                            if(strCountrySel.isEmpty()) btnButton.setText("United States");
                            else btnButton.setText(strCountrySel);
                        }
                        else btnButton.setText("United States");
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuListener.regionClicked();
                            }
                        });
                    }
                    else if(name.equals("MENU_LANGUAGE")){
                        txtTitleButton.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_LANGUAGE));
                        // Reads the display name the language picker saves under PREF_LANG. A null
                        // or empty value both show "English".
                        SharedPreferences preferences = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
                        String strLanglSel = preferences.getString(Constant.PREF_LANG,null);
                        if(strLanglSel!= null) {
                            if(strLanglSel.isEmpty()) btnButton.setText("English");
                            else btnButton.setText(strLanglSel);
                        }
                        else btnButton.setText("English");
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuListener.languageClicked();
                            }
                        });
                    }
                    else if(name.equals("Scale Test")){
                        txtTitleButton.setText(name);
                        btnButton.setText("Launch Test");
                        btnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuListener.scaleTestClicked();
                            }
                        });
                    }
                }
                break;
            case TYPE_HEADER:
                // Header names other than MENU_TITLE and MENU_TITLE4 keep the layout's default
                // separator text.
                convertView = mInflater.inflate(R.layout.row_item_header, null);
                TextView separator = convertView.findViewById(R.id.textSeparator);

                if(mData.get(position).getName().equals("MENU_TITLE")){
                    separator.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_TITLE));
                }
                else if(mData.get(position).getName().equals("MENU_TITLE4")){
                    separator.setText(LocalizationHelper.getLocalizedString(context, R.string.MENU_TITLE4));
                }
                break;
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
    }

}
