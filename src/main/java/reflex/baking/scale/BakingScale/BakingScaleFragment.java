/*
 * Runs the main weighing screen. Readings arrive through notificationWeightReadingUpdate and are
 * reduced by a stored tare, except when the connected device string is "nutridisk" or
 * "nutriscale". Each reading is then converted into the unit index kept on MainActivity, checked
 * against a per-device capacity, shown, optionally spoken aloud, and repeated in two separately
 * chosen units for dual mode. Each tap of the main tare button can add the net weight to a history
 * list, which doHistoryCalculation sums in grams along with remaining capacity and a progress bar.
 * Most state is shared with MainActivity: the connected device string, unit index, decimal setting
 * and speaker flag. The history list and the full unit list are built in onViewCreated, so
 * onCreateView and onViewCreated must both run before readings or taps are handled.
 */
package reflex.baking.scale.BakingScale;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import reflex.baking.scale.ActivityListener;
import reflex.baking.scale.Constant;
import reflex.baking.scale.IDUtils.HexUtil;
import reflex.baking.scale.IDUtils.IDUtilityManager;
import reflex.baking.scale.LanguagePicker.LocalizationHelper;
import reflex.baking.scale.MainActivity;
import reflex.baking.scale.R;

public class BakingScaleFragment extends Fragment implements TextToSpeech.OnInitListener, ActivityListener {
    /**
     * Index into unitTypes, copied from activity.currentUnitType on each reading; the same index
     * selects the case in the handleWeightEntry switch.
     */
    public int currentUnitType = 0;
    /**
     * Full localized label of the current unit, looked up from unitTypes by currentUnitType; the
     * UI pass in handleWeightEntry shortens it for the unit label.
     */
    public String currentUnitString;
    /**
     * Ordered unit labels. A label's position is the unit index used by both conversion switches,
     * so entries must keep this order: 0 grams through 19 cups of honey, then 20 to 28 when
     * doLocalizeUI adds the extra units.
     */
    ArrayList<String> unitTypes;
    /**
     * Net weight from the last time the speech check accepted a reading, or from every reading
     * while the speaker is off; handleWeightEntry compares new readings against it to decide
     * whether to speak.
     */
    float prev_WeightInGram;
    View rootView;
    MainActivity activity;
    TextToSpeech tts;
    /**
     * Latest reading converted into the current unit; handleWeightEntry overwrites it on every
     * pass.
     */
    float itemWeight;
    /**
     * Time of the last accepted speech check; it starts at view creation, so nothing is spoken in
     * the first three seconds.
     */
    Date previousTime;
    /**
     * Distinct non-empty MAC addresses seen in readings, in arrival order; the first entry becomes
     * current_Connected_Device.
     */
    ArrayList<String> arrMac_Address;
    View layout_dual_mode, mainView;
    /**
     * Empty until the first addressed reading arrives. After that, readings from other addresses
     * are ignored, except on the "nutridisk"/"nutriscale" path.
     */
    String current_Connected_Device;
    TextView tvWeightReading_right_mode, tv_unit_left_dual, tv_unit_right_dual, tv_weight_left_dual, tv_weight_right_dual, tv_Top_right_mode;
    Button btnDualMode_On, btnDualMode_Off;
    ImageView img_blue_status;
    ImageButton btnMenu, btnSpeaker, btnColorModeToggle;
    View view_dualModeCentre;
    TextView tv_Line_dualMode;
    Button btnTare, btnTare_DualMode, btnclear, btnSave;
    TextView tvTareHistory, tv_Total_History;
    /**
     * Capacity in grams. It is taken from each reading, then replaced by a fixed value chosen from
     * the device string and readingDecimal.
     */
    int scale_capacity;
    /**
     * Stays false until doHistoryCalculation first runs. Until then, handleWeightEntry fills the
     * remaining-capacity label with the full capacity.
     */
    boolean isRemainUpdated;
    TextView tvBuyScaleLink;
    RecyclerView historyRecyclerView;
    TareHistoryAdapter historyAdapter;
    ProgressBar progressBar;
    /**
     * weightInGram is the latest gross reading. tareValue is the gross weight stored at the last
     * tare and is subtracted to get the net weight, except for devices that tare themselves.
     */
    float weightInGram, tareValue;
    /**
     * Each entry maps "weight" to a numeric string and "unit" to a unit code. The same list object
     * is handed to TareHistoryAdapter, so any change here shows in the list.
     */
    ArrayList<HashMap<String, String>> arrHistory;
    LinearLayout layout_unit;
    TextView tvUnit, lineTotalHistory, tvTotalHistory, tv_Remaining_Capacity;
    NavController navController;
    /**
     * Runs the battery request task on its own background thread. It is cancelled in onDestroyView
     * and recreated in each onCreateView.
     */
    Timer timer;
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public BakingScaleFragment() {
        // Required empty public constructor
    }

    /**
     * Binds every view, fills the first unit list, wires all click handlers, starts the battery
     * timer and registers with the activity. It then checks location and may show the one-time buy
     * popup. arrHistory and historyAdapter do not exist until onViewCreated, so handlers that
     * touch them depend on that method having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_baking_scale, container, false);
        // The host activity is cast to MainActivity, so this fragment works only inside that
        // activity; any other host throws ClassCastException here.
        activity = (MainActivity) getActivity();
        // The shared editor is reused by the unit picker and the buy popup to store their choices
        // in this private preferences file.
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();

        mainView = rootView.findViewById(R.id.mainView);
        layout_dual_mode = rootView.findViewById(R.id.layout_dual_mode);
        tvBuyScaleLink = rootView.findViewById(R.id.tvBuyScale);
        tvWeightReading_right_mode = rootView.findViewById(R.id.tvWeightReading);
        tv_unit_left_dual = rootView.findViewById(R.id.tvunit_left_dual);
        tv_unit_right_dual = rootView.findViewById(R.id.tvunit_right_dual);
        tv_Top_right_mode = rootView.findViewById(R.id.tv_Top_right);
        tv_weight_left_dual = rootView.findViewById(R.id.tv_weight_left_dual);
        tv_weight_right_dual = rootView.findViewById(R.id.tv_weight_right_dual);
        btnDualMode_Off = rootView.findViewById(R.id.btn_dual_mode_off);
        btnDualMode_On = rootView.findViewById(R.id.btn_dual_mode_on);
        img_blue_status = rootView.findViewById(R.id.img_blue_status);
        btnMenu = rootView.findViewById(R.id.btnMenu);
        btnSpeaker = rootView.findViewById(R.id.btnSpeakerMode);
        btnColorModeToggle = rootView.findViewById(R.id.btnColorModeToggle);
        view_dualModeCentre = rootView.findViewById(R.id.view_dualModeCentre);
        tv_Line_dualMode = rootView.findViewById(R.id.tv_Line);
        btnTare = rootView.findViewById(R.id.btnTare);
        tv_Total_History = rootView.findViewById(R.id.tvTotalHistory);
        tv_Remaining_Capacity = rootView.findViewById(R.id.tvRemainingCapacity);
        historyRecyclerView = rootView.findViewById(R.id.recyclerview_TareHistory);
        progressBar = rootView.findViewById(R.id.progressBar);
        tvTareHistory = rootView.findViewById(R.id.tvTareHistory);
        tvTotalHistory = rootView.findViewById(R.id.tvTotalHistory);
        lineTotalHistory = rootView.findViewById(R.id.line_totalhistory);
        tvUnit = rootView.findViewById(R.id.tvUnit);
        layout_unit = rootView.findViewById(R.id.layout_unit);
        btnTare_DualMode = rootView.findViewById(R.id.btnTare_dual_mode);
        //History RecyclerView
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This runs before historyAdapter exists, so the adapter branch inside is skipped. Every
        // view it colours is looked up above, so the call has to stay below those lookups.
        changeColorSchemeDarkMode(true);
        btnSave = rootView.findViewById(R.id.btnSave);
        btnclear = rootView.findViewById(R.id.btnClear);
        // First unit list, with twenty localized labels at indexes 0 to 19. doLocalizeUI rebuilds
        // the list in onViewCreated and may add nine more.
        unitTypes = new ArrayList<String>();
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TBSP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP));

        // The engine starts asynchronously with this fragment as its listener; onInit reports
        // whether it started and sets the default language.
        tts = new TextToSpeech(activity, this);
        // Dual mode starts off, so only the "on" toggle button is visible at first; showDualMode
        // swaps which of the two buttons shows.
        btnDualMode_Off.setVisibility(View.INVISIBLE);
        if (activity.isSpeakerEnabled) {
            if (btnSpeaker != null)
                btnSpeaker.setImageResource(R.drawable.speaker_active);
        }
        // Device tracking restarts with each new view, so the first address seen after creation
        // becomes the followed scale again.
        arrMac_Address = new ArrayList<>();
        current_Connected_Device = "";
        // Save only shows a notice dialog for now; nothing is stored.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDUtilityManager.showOKAlert(activity, "This function is coming soon.", "");
            }
        });
        // Empties the shared history list in place and tells the adapter. doHistoryCalculation
        // then rewrites both the total and the remaining-capacity label.
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrHistory.clear();
                historyAdapter.notifyDataSetChanged();
                tv_Total_History.setText("0 g");
                doHistoryCalculation();
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The speaker flag lives on the activity, so it is kept across fragment views; only the
        // icon here follows it.
        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isSpeakerEnabled) {
                    activity.isSpeakerEnabled = true;
                    if (btnSpeaker != null)
                        btnSpeaker.setImageResource(R.drawable.speaker_active);
                } else {
                    activity.isSpeakerEnabled = false;
                    if (btnSpeaker != null)
                        btnSpeaker.setImageResource(R.drawable.speaker_noactive);
                }
            }
        });
        // actionTareZero records the net weight and moves the tare. The recalculation that follows
        // updates the totals at once, before the UI pass that handleWeightEntry posts does it
        // again.
        btnTare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionTareZero(btnTare);
                tvBuyScaleLink.setVisibility(View.INVISIBLE);
                doHistoryCalculation();
            }
        });
        // Same tare rule as actionTareZero, but no history entry is added. Example: a gross
        // reading of 250.4 g sets tareValue to 250.4, so a later gross 300.4 g shows as 50.0 g
        // net. A zero or negative gross reading resets the tare to 0.
        btnTare_DualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.deviceConnected == null)
                    activity.deviceConnected = "";
                // These two device strings tare on the scale itself. Only the "tare" command is
                // sent and tareValue is left as it was.
                if (activity.deviceConnected.contains("nutridisk") || activity.deviceConnected.contains("nutriscale")) {
                    activity.sendBTCommand("tare");
                } else if (weightInGram < 0 || weightInGram == 0) {
                    tareValue = 0;
                } else {
                    tareValue = weightInGram;
                }
                handleWeightEntry();
            }
        });

        // The button tag holds the current colour mode: "100" means light and "200" means dark.
        // changeColorSchemeDarkMode also writes the tag, so the two stay in step.
        btnColorModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnColorModeToggle.getTag().toString().equals("100")) {
                    btnColorModeToggle.setTag("200");
                    changeColorSchemeDarkMode(true);
                } else {
                    btnColorModeToggle.setTag("100");
                    changeColorSchemeDarkMode(false);
                }
            }
        });

        // Lets the link text shrink or grow between 10 and 50 dp in 2 dp steps to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvBuyScaleLink, 10, 50, 2, TypedValue.COMPLEX_UNIT_DIP);
        // Opens the offer page in a Custom Tab with slide animations and a toolbar in the app's
        // theme colour.
        tvBuyScaleLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Link to buy scale
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                builder.setToolbarColor(Color.parseColor(Constant.App_ColorTheme));
                builder.build().launchUrl(activity, Uri.parse("https://vendor.example/special-offers/"));
            }
        });
        // Both dual-mode buttons carry the same tag, set by showDualMode. The tag, not the
        // localized text, tells this handler which mode is current.
        btnDualMode_On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDualMode_On.getTag().toString().equals("Dual Mode: Off"))
                    showDualMode(true);
                else
                    showDualMode(false);
            }
        });

        btnDualMode_Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDualMode_Off.getText().toString().equals("Dual Mode: Off"))
                    showDualMode(true);
                else
                    showDualMode(false);
            }
        });

        // Single-mode unit picker. It lists unitTypes in a centred dialog; the tapped position is
        // the unit index used by the conversion switches.
        tvUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Unit Alert
                final AlertDialog.Builder unitAlert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View unitView = inflater.inflate(R.layout.alert_select_unitlist, null);
                unitAlert.setView(unitView);
                //Unit List
                final ListView listView = unitView.findViewById(R.id.listview);
                // The adapter gets the live unitTypes list, so it shows whatever doLocalizeUI put
                // there most recently.
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes));
                final AlertDialog alertDialog = unitAlert.create();
                Window window = alertDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen index is saved under a fixed key. commit writes
                        // synchronously, so the value is stored before convertUnit runs.
                        editor.putInt("com.reflex.ww.smartfoodscale_last_unit", position);
                        editor.commit();
                        // The activity receives the index; the next handleWeightEntry pass reads
                        // the resulting activity.currentUnitType.
                        activity.convertUnit(position, true, "");
                        alertDialog.hide();

                    }
                });

                Button btnCancel = unitView.findViewById(R.id.buttoncancellist);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });
                alertDialog.show();
            }
        });

        // Left-side picker for dual mode. The choice is not saved; changeUnitDualMode stores the
        // full label in the left unit view's tag, and each reading looks that tag up again to keep
        // this side in that unit.
        tv_unit_left_dual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder unitAlert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View unitView = inflater.inflate(R.layout.alert_select_unitlist, null);
                unitAlert.setView(unitView);
                final ListView listView = unitView.findViewById(R.id.listview);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes));
                final AlertDialog alertDialog = unitAlert.create();
                Window window = alertDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is converted and shown on the left side straight away,
                        // using the last net weight, without waiting for a new reading.
                        changeUnitDualMode(position, "left");
                        alertDialog.hide();
                    }
                });

                Button btnCancel = unitView.findViewById(R.id.buttoncancellist);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });
                alertDialog.show();
            }
        });
        // Right-side picker; it works like the left one but writes to the right-hand views and
        // tag.
        tv_unit_right_dual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder unitAlert = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View unitView = inflater.inflate(R.layout.alert_select_unitlist, null);
                unitAlert.setView(unitView);
                final ListView listView = unitView.findViewById(R.id.listview);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes));
                final AlertDialog alertDialog = unitAlert.create();
                Window window = alertDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Shows the right side in the new unit straight away, using the current
                        // net weight.
                        changeUnitDualMode(position, "right");
                        alertDialog.hide();
                    }
                });

                Button btnCancel = unitView.findViewById(R.id.buttoncancellist);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });
                alertDialog.show();
            }
        });
        //Battery Check Timer
        timer = new Timer();
        // The task runs on the Timer's background thread, not the UI thread; the battery command
        // is sent from there.
        TimerTask batteryCheckTask = new TimerTask() {
            @Override
            public void run() {
                // Devices other than these two get no battery request, so the task does nothing
                // for them.
                if (activity.deviceConnected.contains("nutridisk") || activity.deviceConnected.contains("nutriscale"))
                    activity.sendBTCommand("battery");
            }
        };
        // The task starts immediately and repeats every 8000 ms until the view is destroyed. It
        // only sends a battery request to the two models that support the command.
        timer.schedule(batteryCheckTask, 0L, 8000);
        // The speech throttle measures from this moment, so the first reading can be spoken only
        // three full seconds after the view is created.
        previousTime = new Date();
        // Makes the root view able to take focus in touch mode and gives it focus at once.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Registers this fragment as the activity's ActivityListener, the interface whose methods
        // are implemented below.
        if (activity != null) {
            activity.setActivityListener(this);
        }

        // The permission state is only logged; no permission request is made in this method.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            XLog.d("ACCESS_FINE_LOCATION: permission is granted");
        } else {
            XLog.d("ACCESS_FINE_LOCATION: permission is not granted asking for permission");
        }
        //Ask the user to turn on location if it is off
        boolean isLocationTurnedOn = IDUtilityManager.isLocationEnabled(activity);
        // When location services are off, the activity's own location alert is shown, every time
        // this view is created.
        XLog.d("isLocationTurnedOn: " + isLocationTurnedOn);
        if (!isLocationTurnedOn) {
            activity.showLocationInfoAlert();
        }

        //Buy Scale popup alert
        boolean isSurface_Scale_AlertDisplayed = preferences.getBoolean(Constant.Surface_Scale_Alert, false);
        // The popup appears until one of its two buttons is pressed, since each button sets the
        // flag. Closing it any other way leaves the flag false, so it shows again next time.
        if (!isSurface_Scale_AlertDisplayed) {
            showPopBuyScale();
        }

        return rootView;
    }

    /**
     * Runs after onCreateView returns. It creates the history list and its adapter and then
     * localizes the UI, which rebuilds unitTypes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //History
        arrHistory = new ArrayList<>();
        // The adapter keeps this same list; addToHistory and the clear button change it in place.
        historyAdapter = new TareHistoryAdapter(activity, arrHistory);
        historyRecyclerView.setAdapter(historyAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        historyRecyclerView.addItemDecoration(dividerItemDecoration);

        // Rebuilds unitTypes for the current language and sets every button and title text.
        doLocalizeUI();
    }

    /**
     * Stops battery polling and releases the speech engine. A cancelled Timer cannot be restarted,
     * so onCreateView creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        tts.shutdown();
    }

    //Buy Scale popup alert
    void showPopBuyScale() {
        // Builds the one-time offer dialog. Both buttons write the shown flag, and "Learn More"
        // also opens the offer page in an external viewer through ACTION_VIEW.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        dialog.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/special-offers/"));
                        startActivity(intent);
                        // The flag is written after the browser intent starts, so the popup is
                        // marked as seen even though the app moves to the browser.
                        editor.putBoolean(Constant.Surface_Scale_Alert, true);
                        editor.commit();
                    }
                })
                .setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putBoolean(Constant.Surface_Scale_Alert, true);
                        editor.commit();
                    }
                });

        AlertDialog alertDialog = dialog.create();
        // The custom layout is set on the created dialog, so it sits above the two buttons set on
        // the builder.
        alertDialog.setView(getLayoutInflater().inflate(R.layout.pop_up_buy_scale, null));
        alertDialog.show();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
    }


    /**
     * Switches between one large reading and the two-sided dual layout. Both toggle buttons get
     * the same tag so either one's click sees the current mode, and only one of them is visible at
     * a time.
     */
    void showDualMode(Boolean isDualMode) {
        if (isDualMode) {
            // The tag strings are fixed English values that the click handlers compare against, so
            // they must not be localized.
            btnDualMode_On.setTag("Dual Mode: On");
            btnDualMode_Off.setTag("Dual Mode: On");
            layout_dual_mode.setVisibility(View.VISIBLE);
            tvWeightReading_right_mode.setVisibility(View.INVISIBLE);
            view_dualModeCentre.setVisibility(View.VISIBLE);
            tv_Line_dualMode.setVisibility(View.VISIBLE);
            btnDualMode_On.setVisibility(View.INVISIBLE);
            btnDualMode_Off.setVisibility(View.VISIBLE);
            // In dual mode both buttons show the "on" label; in single mode both show the "off"
            // label.
            btnDualMode_Off.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_ON));
            btnDualMode_On.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_ON));

        } else {
            btnDualMode_On.setTag("Dual Mode: Off");
            btnDualMode_Off.setTag("Dual Mode: Off");
            tvWeightReading_right_mode.setVisibility(View.VISIBLE);
            view_dualModeCentre.setVisibility(View.INVISIBLE);
            tv_Line_dualMode.setVisibility(View.INVISIBLE);
            btnDualMode_On.setVisibility(View.VISIBLE);
            btnDualMode_Off.setVisibility(View.INVISIBLE);
            layout_dual_mode.setVisibility(View.INVISIBLE);
            btnDualMode_Off.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_Off));
            btnDualMode_On.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_Off));
        }
    }

    /**
     * true gives black backgrounds with white text, false gives the reverse. The icon and tag
     * change together so the toggle button can read the current mode from its tag.
     */
    void changeColorSchemeDarkMode(Boolean isDarkMode) {
        if (isDarkMode) {
            btnColorModeToggle.setImageResource(R.drawable.dark_mode_icon);
            btnColorModeToggle.setTag("200");
            mainView.setBackgroundColor(Color.BLACK);
            layout_dual_mode.setBackgroundColor(Color.BLACK);
            tvWeightReading_right_mode.setTextColor(Color.WHITE);
            tv_unit_left_dual.setTextColor(Color.WHITE);
            tv_unit_right_dual.setTextColor(Color.WHITE);
            tv_weight_left_dual.setTextColor(Color.WHITE);
            tv_weight_right_dual.setTextColor(Color.WHITE);
            tvTareHistory.setTextColor(Color.WHITE);
            tvTotalHistory.setTextColor(Color.WHITE);
            lineTotalHistory.setBackgroundColor(Color.WHITE);
        } else {
            btnColorModeToggle.setImageResource(R.drawable.bright_mode_icon);
            btnColorModeToggle.setTag("100");
            mainView.setBackgroundColor(Color.WHITE);
            layout_dual_mode.setBackgroundColor(Color.WHITE);
            tvWeightReading_right_mode.setTextColor(Color.BLACK);
            tv_unit_left_dual.setTextColor(Color.BLACK);
            tv_unit_right_dual.setTextColor(Color.BLACK);
            tv_weight_left_dual.setTextColor(Color.BLACK);
            tv_weight_right_dual.setTextColor(Color.BLACK);
            tvTareHistory.setTextColor(Color.BLACK);
            tvTotalHistory.setTextColor(Color.BLACK);
            lineTotalHistory.setBackgroundColor(Color.BLACK);

        }
        // historyAdapter is null during onCreateView, so the adapter's own rows follow the colour
        // mode only after onViewCreated.
        if (historyAdapter!=null){
            historyAdapter.setDarkMode(isDarkMode);
        }
    }

    /**
     * Converts the current net weight into the unit at selectedIdx and writes it to the left or
     * right dual view. The unit view's tag gets the full label so handleWeightEntry can find the
     * index again with indexOf. Example: net 454 g at index 2 gives 454 × 0.0022046 = 1.0009,
     * shown as "1.001".
     */
    public void changeUnitDualMode(int selectedIdx, String left_right) {
        // -1 is what indexOf returns when a stored label is not in the current list, for example
        // after doLocalizeUI changes the language; that case falls back to grams.
        if (selectedIdx > unitTypes.size() || selectedIdx == -1)
            selectedIdx = 0;

        final int unitType = selectedIdx;
        String strUnit = unitTypes.get(unitType);
        if (activity.deviceConnected == null) {
            activity.deviceConnected = "";
        }
        // Net weight. Readings from "nutridisk" or "nutriscale" are already net because those
        // devices tare themselves, so tareValue is not subtracted for them.
        float diffTareWeight = weightInGram;
        if (!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale"))
            diffTareWeight -= tareValue;

        float reading = 0;
        String currentUnit = "g";
        String weightString = "";
        String strCurrentUnit = unitTypes.get(selectedIdx);
        // Labels longer than four characters are cut to their first three characters for the unit
        // view, so a label "abcdef" shows as "abc"; a four-character label is kept whole.
        if (strCurrentUnit.length() > 4) {
            currentUnit = strCurrentUnit.substring(0, 3);
        } else {
            currentUnit = strCurrentUnit;
        }

        // Each case divides by grams per unit or multiplies by units per gram. The case numbers
        // must match the positions in unitTypes.
        switch (selectedIdx) {
            // Gram precision follows activity.readingDecimal (0 to 3 places), except for the two
            // self-taring devices, which always show whole grams.
            case 0:  //Grams
                reading = diffTareWeight;
                weightString = String.format("%.0f", reading);
                if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale"))
                    weightString = String.format("%.0f", reading);
                else {
                    if (activity.readingDecimal == 1) {
                        weightString = String.format("%.1f", reading);
                    } else if (activity.readingDecimal == 2) {
                        weightString = String.format("%.2f", reading);
                    } else if (activity.readingDecimal == 3) {
                        weightString = String.format("%.3f", reading);
                    } else {
                        weightString = String.format("%.0f", reading);
                    }
                }
                break;
            // Example: 1250 g becomes 1.25 kg, shown as "1.250".
            case 1:  //KILOGRAMS
                weightString = String.format("%.3f", diffTareWeight / 1000);
                break;
            // 0.0022046 pounds per gram; 1000 g gives "2.205".
            case 2:  //POUNDS
                weightString = String.format("%.3f", (float) (diffTareWeight * 0.0022046));
                break;
            // 0.035274 ounces per gram; 100 g gives "3.527".
            case 3:  //OUNCES
                weightString = String.format("%.3f", (float) (diffTareWeight * 0.035274));
                break;
            // Fluid ounces are taken at one gram per millilitre: 0.033814 fl oz per gram.
            case 4: //U.S. LIQUID OUNCES
                weightString = String.format("%.3f", (float) (diffTareWeight * 0.033814));
                break;
            // Water counts as one gram per millilitre, so the number equals the net gram value,
            // truncated to whole millilitres on the self-taring devices.
            case 5:  //MILLILITERS (WATER)
                reading = diffTareWeight;
                weightString = String.format("%d", (int) reading);
                if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale"))
                    weightString = String.format("%d", (int) reading);
                else {
                    if (activity.readingDecimal == 1) {
                        weightString = String.format("%.1f", reading);
                    } else if (activity.readingDecimal == 2) {
                        weightString = String.format("%.2f", reading);
                    } else if (activity.readingDecimal == 3) {
                        weightString = String.format("%.3f", reading);
                    } else {
                        weightString = String.format("%.0f", reading);
                    }
                }
                break;
            case 6: //MILLILITERS (MILK)
                //1.035 kg/L
                reading = diffTareWeight / Constant.UnitValueML_Milk;
                // Only one or two decimals are possible here; any readingDecimal other than 1
                // gives two.
                weightString = String.format("%.2f", reading);
                if (activity.readingDecimal == 1) {
                    weightString = String.format("%.1f", reading);
                } else {
                    weightString = String.format("%.2f", reading);
                }
                break;
            // Cases 7 to 10 also overwrite the shared currentUnitString with a short code;
            // handleWeightEntry sets it again from unitTypes on its next pass.
            case 7:  //Grains, gn = 1/7000 lb
                reading = (float) (diffTareWeight / 0.0647989);
                weightString = String.format("%.3f", reading);
                currentUnitString = "gn";
                break;
            // Example: 10 g / 0.200 = 50 carats, shown as "50.000".
            case 8:  //Carats
                reading = (float) (diffTareWeight / 0.200);
                weightString = String.format("%.3f", reading);
                currentUnitString = "ct";
                break;
            case 9:  //Pennyweights
                reading = (float) (diffTareWeight / 1.55517);
                weightString = String.format("%.3f", reading);
                currentUnitString = "dwt";
                break;
            // Example: 311.035 g / 31.1035 = 10 troy ounces.
            case 10: //Troy Ounces
                reading = (float) (diffTareWeight / 31.1035);
                weightString = String.format("%.3f", reading);
                currentUnitString = "ozt";
                break;
            // Grams per cup of each ingredient; 454 g of butter / 227 gives "2.000" cups.
            case 11: //Butter Cups
                reading = diffTareWeight / 227;
                weightString = String.format("%.3f", reading);
                break;
            // Flour uses two decimals here but three in the other cases from 11 to 19;
            // handleWeightEntry uses two for 12 to 19.
            case 12: //All purpose flour cups
                reading = diffTareWeight / 128;
                weightString = String.format("%.2f", reading);
                break;
            case 13: //Confectionar sugar
                reading = diffTareWeight / 128;
                weightString = String.format("%.3f", reading);
                break;
            case 14: //Bread flour
                reading = diffTareWeight / 136;
                weightString = String.format("%.3f", reading);
                break;
            case 15: //Rolled Oats
                reading = diffTareWeight / 85;
                weightString = String.format("%.3f", reading);
                break;
            case 16: //White Sugar
                reading = diffTareWeight / 150;
                weightString = String.format("%.3f", reading);
                break;
            case 17: //Brown Sugar
                reading = diffTareWeight / 220;
                weightString = String.format("%.3f", reading);
                break;
            case 18: //Tablespoons of honey, molasses or syrup
                reading = (float) (diffTareWeight / 21.5);
                weightString = String.format("%.3f", reading);
                break;
            case 19: //Cups of honey, molasses or syrup
                reading = diffTareWeight / 340;
                weightString = String.format("%.3f", reading);
                break;
            // Cases 20 to 28 can be reached only when doLocalizeUI has appended the nine extra
            // units, making unitTypes 29 entries long.
            case 20: //UNIT_MONEY_CONTINENTAL
                reading = diffTareWeight / Constant.UnitValueMoney_Continental;
                weightString = String.format("%.2f", reading);
                break;
            case 21: //UNIT_MONEY_HONG_KONG
                reading = diffTareWeight / Constant.UnitValueMoney_HongKong;
                weightString = String.format("%.2f", reading);
                break;
            case 22: //UNIT_MONEY_TAIWAN
                reading = diffTareWeight / Constant.UnitValueMoney_Taiwan;
                weightString = String.format("%.2f", reading);
                break;
            case 23: //UNIT_TWO_CONTINENTAL
                reading = diffTareWeight / Constant.UnitValueTwo_Continental;
                weightString = String.format("%.2f", reading);
                break;
            case 24: //UNIT_TWO_TAIWAN
                reading = diffTareWeight / Constant.UnitValueTwo_Taiwan;
                weightString = String.format("%.2f", reading);
                break;
            case 25: //UNIT_TWO_HONG_KONG
                reading = diffTareWeight / Constant.UnitValueTwo_HongKong;
                weightString = String.format("%.2f", reading);
                break;
            case 26: //UNIT_JIN_CONTINENTAL
                reading = diffTareWeight / Constant.UnitValueJin_Continental;
                weightString = String.format("%.2f", reading);
                break;
            case 27: //UNIT_JIN_TAIWAN
                reading = diffTareWeight / Constant.UnitValueJin_Taiwan;
                weightString = String.format("%.2f", reading);
                break;
            case 28: //UNIT_JIN_HONG_KONG
                reading = diffTareWeight / Constant.UnitValueJin_HongKong;
                weightString = String.format("%.2f", reading);
                break;
            // Any index without a case shows "0".
            default:
                weightString = "0";
                break;
        }
        // Final copies are needed because the anonymous Runnable below can only capture
        // effectively final locals.
        final String finalWeightText = weightString;
        final String finalCurrentUnit = currentUnit;

        // The views are changed on the UI thread. If this is already the UI thread, runOnUiThread
        // runs the block at once; otherwise it is queued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (left_right.equals("right")) {
                    tv_weight_right_dual.setText(finalWeightText);
                    tv_unit_right_dual.setText(finalCurrentUnit);
                    tv_unit_right_dual.setTag(strUnit);
                } else if (left_right.equals("left")) {
                    tv_weight_left_dual.setText(finalWeightText);
                    tv_unit_left_dual.setText(finalCurrentUnit);
                    tv_unit_left_dual.setTag(strUnit);
                }

            }
        });

    }

    /**
     * Records the current net weight in history, then moves the tare to the current gross weight.
     * Example: tare 0 and gross 200 g add a 200 g entry and set the tare to 200; adding 150 g
     * (gross 350) and taring again adds 150 g and sets the tare to 350, so the history totals 350
     * g.
     */
    public void actionTareZero(View controlView) {

        if (activity.deviceConnected == null)
            activity.deviceConnected = "";

        // On an emulator a fixed sample packet is passed to the activity's reading handler, so
        // this flow can run with no scale attached.
        if (IDUtilityManager.isEmulator()) {
            byte[] testValue = HexUtil.hexStringToBytes("aa30e24000cccccc");
            activity.smartchefScale01ReadValueForCharacteristic(testValue, "");
        }
        //nutridisk and nutriscale tare on the device itself
        float diffTareWeight = weightInGram;
        // The net weight is taken before tareValue changes below; reversing the order would always
        // record zero.
        diffTareWeight -= tareValue;
        // The two self-taring devices get a "tare" command and keep tareValue unchanged; for the
        // others a zero or negative gross reading clears the tare.
        if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale")) {
            activity.sendBTCommand("tare");
        } else if (weightInGram < 0 || weightInGram == 0) {
            tareValue = 0;
        } else {
            tareValue = weightInGram;
        }
        // Only positive net weights are recorded, so taring an empty or lightened scale adds
        // nothing.
        if (diffTareWeight > 0) {
            addToHistory(diffTareWeight, "g");
        }
        // Redraws the reading with the new tare; its UI pass also runs doHistoryCalculation.
        handleWeightEntry();
    }

    /**
     * Appends one gram entry to the shared history list and pushes that list to the adapter.
     */
    void addToHistory(float weight, String unit) {
        HashMap<String, String> map = new HashMap<>();
        // %f keeps six decimals, e.g. "152.300003", so doHistoryCalculation can parse it back
        // without losing precision before rounding.
        map.put("weight", String.format(Locale.US, "%f", weight));
        // The unit code is kept so doHistoryCalculation can convert non-gram entries to grams.
        map.put("unit", unit);
        arrHistory.add(map);
        historyAdapter.updateData(arrHistory);
    }

    /**
     * Sums the history in whole grams and updates the total, remaining capacity and progress bar.
     * Entries in "kg", "lb" or "oz" are converted, and each positive one is rewritten in place as
     * whole grams with unit "g", so later passes see them already converted. Example: "1.5"/"kg"
     * becomes "1500"/"g".
     */
    void doHistoryCalculation() {
        float total = 0;
        for (int i = 0; i < arrHistory.size(); i++) {
            HashMap<String, String> map = arrHistory.get(i);
            String unit = map.get("unit");
            // Every entry must hold a parseable number; addToHistory writes one with Locale.US so
            // the decimal point is always a dot.
            float weight = Float.parseFloat(map.get("weight"));
            if (unit.equals("kg"))
                weight *= 1000;
            else if (unit.equals("lb"))
                weight *= 453.592;
            else if (unit.equals("oz"))
                weight *= 28.3495;
            // Each entry is rounded to whole grams before it is added, so the total is always a
            // whole number; with readingDecimal 1 a total of 350 shows as "350.0 g".
            String numLabel = String.format(Locale.US, "%.0f", weight);

            // Zero or negative values are still added to the total but keep their original text
            // and unit.
            if (weight > 0) {
                map.put("weight", numLabel);
                map.put("unit", "g");
            }

            float w = Float.parseFloat(numLabel);
            total += w;
        }


        // This expects the top-right label as handleWeightEntry writes it, such as "1250 g".
        // Removing "g" leaves "1250 ", and parseFloat ignores the trailing space; any other text
        // makes parseFloat throw.
        String topRightWeightStr = tv_Top_right_mode.getText().toString().replace("g", "");
        // Remaining capacity is scale_capacity minus the gross reading, not minus the history
        // total; 5000 with "1250 g" gives 3750.
        float capacity = scale_capacity - Float.parseFloat(topRightWeightStr);
        String str = LocalizationHelper.getLocalizedString(activity, R.string.Title_REMAINING_CAPACITY);
        // The displayed precision follows readingDecimal, with 0 or 3 both showing whole grams.
        if (activity.readingDecimal == 1) {
            tv_Total_History.setText(String.format("%.1f g", total));
            tv_Remaining_Capacity.setText(String.format("%s : %.1f g", str, capacity));
        } else if (activity.readingDecimal == 2) {
            tv_Total_History.setText(String.format("%.2f g", total));
            tv_Remaining_Capacity.setText(String.format("%s : %.2f g", str, capacity));
        } else {
            tv_Total_History.setText(String.format("%.0f g", total));
            tv_Remaining_Capacity.setText(String.format("%s : %.0f g", str, capacity));
        }
        // From now on handleWeightEntry leaves the remaining-capacity label to this method.
        isRemainUpdated = true;

        // update progressbar
        if (activity.isConnected) {
            // Percent of capacity used by the gross reading: 5000 capacity and 1250 g give (1 −
            // 3750/5000) × 100 = 25.
            float amountLabelNum = (1 - (scale_capacity - Float.parseFloat(topRightWeightStr)) / scale_capacity) * 100;
            // NaN appears when scale_capacity and the reading are both 0, which makes the division
            // 0/0; the bar is then left as it is.
            if (!Float.isNaN(amountLabelNum)) {
                // The animated setProgress overload exists only from API 24.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    progressBar.setProgress((int) (amountLabelNum), true);
                } else {
                    progressBar.setProgress((int) (amountLabelNum));
                }
            }
        }
    }

    /**
     * Called through ActivityListener when the app language changes; rebuilds the unit list and
     * the texts.
     */
    @Override
    public void languageDidChange() {
        doLocalizeUI();
    }

    /**
     * Clears and refills unitTypes in the current language, adding nine more units when
     * activity.isChinaSpecific() is true. Labels already stored in the dual-mode tags may then no
     * longer match any entry, in which case those sides fall back to grams. Every visible text is
     * reset, including the dual-mode buttons, which show the "off" label whatever the mode.
     */
    void doLocalizeUI() {
        // The list is cleared in place, not replaced, because the unit picker adapters hold this
        // same object.
        unitTypes.clear();
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TBSP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP));
        // Appending here keeps indexes 20 to 28 lined up with the extra cases in both conversion
        // switches.
        if (activity.isChinaSpecific()) {
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN));
            unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG));
        }

        tvTareHistory.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_TARE_HISTORY));
        tvBuyScaleLink.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_BUY_SC_SCALE));
        btnDualMode_Off.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_Off));
        btnDualMode_On.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_Off));
        btnTare.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_TARE));
        btnTare_DualMode.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_TARE));
        btnSave.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_SAVE));
        btnclear.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_CLEAR));
        String str = LocalizationHelper.getLocalizedString(activity, R.string.Title_REMAINING_CAPACITY);
        // Shows the full capacity; scale_capacity is 0 until the first reading sets it.
        tv_Remaining_Capacity.setText(String.format("%s: %d g", str, scale_capacity));

    }

    // change UI in this method according to received data from bluetooth device
    @Override
    public void notificationWeightReadingUpdate(final float weightInGram, String mac_address, int scale_capacity) {
        // Entry point for each weight reading. It stores the reported capacity, overrides it by
        // device, records the sender's address, then passes the reading on only if it comes from
        // the followed scale. The connection icon is updated on every call.
        if (null != activity) {
            // Only the activity's index is copied here; the label is looked up again in
            // handleWeightEntry.
            if (currentUnitType < unitTypes.size() && unitTypes != null) {
                currentUnitType = activity.currentUnitType;
                currentUnitString = unitTypes.get(currentUnitType);
            }
            this.scale_capacity = scale_capacity;
            // Each new non-empty address is added once, so the list holds distinct addresses in
            // the order they first appeared.
            if (null != mac_address && mac_address.length() > 0 && arrMac_Address.contains(mac_address) == false)
                arrMac_Address.add(mac_address);

            // Capacity override: "smartchef01" is fixed at 15000 g and "SC02" keeps the reported
            // value. Any other device gets 5000, 3000 or 500 g for readingDecimal 0, 1 or 2, and
            // keeps the reported value for other decimal settings.
            if (activity.deviceConnected.equals("smartchef01")) {
                this.scale_capacity = 15000;
            } else if (activity.deviceConnected.equals("SC02")) {
            } else {
                if (activity.readingDecimal == 0) {
                    this.scale_capacity = 5000;
                } else if (activity.readingDecimal == 1) {
                    this.scale_capacity = 3000;
                } else if (activity.readingDecimal == 2) {
                    this.scale_capacity = 500;
                }
            }
            // The self-taring devices are accepted whatever the address. For the others, the first
            // address seen becomes the followed scale: if A reports before B, A's readings are
            // shown and B's are ignored. Until some address arrives, no reading is shown.
            if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale")) {
                this.weightInGram = weightInGram;
                handleWeightEntry();
            } else if (current_Connected_Device.length() == 0 && arrMac_Address.size() > 0) {
                // The first reading's address is the one added at index 0, so the reading that
                // sets the followed scale is also displayed.
                current_Connected_Device = arrMac_Address.get(0);
                this.weightInGram = weightInGram;
                handleWeightEntry();
            } else if (current_Connected_Device.equals(mac_address)) {
                this.weightInGram = weightInGram;
                handleWeightEntry();
            }
            // Sets the icon from the activity's connection flag on every reading, not only when
            // the connection changes.
            updateBlueToothStatus(activity.isConnected);
        }

    }

    /**
     * Main display pass for a reading or a tare. It takes the net weight, converts it to the
     * current unit, replaces the text with "overload" above capacity, and hands the capacity to
     * the activity. It then posts the UI update, which also runs doHistoryCalculation, may speak
     * the result, and refreshes both dual-mode sides.
     */
    public void handleWeightEntry() {
        if (activity != null) {
            currentUnitType = activity.currentUnitType;
            if (currentUnitType < unitTypes.size() && unitTypes != null)
                currentUnitString = unitTypes.get(currentUnitType);
        } else
            currentUnitString = unitTypes.get(0);
        // Until doHistoryCalculation has run once, remaining capacity shows the full capacity.
        if (isRemainUpdated == false) {
            String str = LocalizationHelper.getLocalizedString(activity, R.string.Title_REMAINING_CAPACITY);
            tv_Remaining_Capacity.setText(String.format("%s : %d g", str, scale_capacity));
        }

        currentUnitType = activity.currentUnitType;
        String readingSpeak = "";
        String unitSpeak = "";
        // Net weight: the stored tare is subtracted except for the two devices that tare
        // themselves.
        float diffTareWeight = weightInGram;
        if (!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale"))
            diffTareWeight -= tareValue;

        if (activity == null)
            return;
        // These cases use the same factors as changeUnitDualMode, but the text goes to the main
        // reading and to speech, with a spoken unit name from the _TS strings.
        switch (currentUnitType) {
            case 0:  //Grams
                itemWeight = diffTareWeight;
                readingSpeak = String.format("%.0f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM_TS);
                if (activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale"))
                    readingSpeak = String.format("%.0f", itemWeight);
                else {
                    if (activity.readingDecimal == 1) {
                        readingSpeak = String.format("%.1f", itemWeight);
                    } else if (activity.readingDecimal == 2) {
                        readingSpeak = String.format("%.2f", itemWeight);
                    } else if (activity.readingDecimal == 3) {
                        readingSpeak = String.format("%.3f", itemWeight);
                    } else {
                        readingSpeak = String.format("%.0f", itemWeight);
                    }
                }
                break;
            // Example: 1250 g gives itemWeight 1.25 and "1.250".
            case 1:  //KILOGRAMS

                itemWeight = diffTareWeight / 1000;
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG_TS);
                break;
            case 2:  //POUNDS
                itemWeight = (float) (diffTareWeight * 0.0022046);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB_TS);
                break;
            case 3:  //OUNCES
                itemWeight = (float) (diffTareWeight * 0.035274);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ_TS);
                break;
            case 4: //U.S. LIQUID OUNCES
                itemWeight = (float) (diffTareWeight * 0.033814);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ_TS);
                break;
            case 5:  //MILLILITERS (WATER)
                itemWeight = diffTareWeight;
                // Water millilitres are spoken and shown as whole numbers, truncated toward zero,
                // whatever readingDecimal is.
                readingSpeak = String.format("%d", (int) itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_W_TS);
                break;
            case 6: //MILLILITERS (MILK)
                //1.035 kg/L
                itemWeight = diffTareWeight / Constant.UnitValueML_Milk;
                // Milk is shown to two decimals here for any readingDecimal.
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_M_TS);
                break;
            case 7:  //Grains, gn = 1/7000 lb
                itemWeight = (float) (diffTareWeight / 0.0647989);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN_TS);
                break;
            case 8:  //Carats
                itemWeight = (float) (diffTareWeight / 0.20);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT_TS);
                break;
            case 9:  //Pennyweights
                itemWeight = (float) (diffTareWeight / 1.55517);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT_TS);
                break;
            case 10: //Troy Ounces
                itemWeight = (float) (diffTareWeight / 31.1035);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT_TS);
                break;
            // Cups use grams per cup; 454 g of butter / 227 gives "2.000".
            case 11: //Butter Cups
                itemWeight = (float) (diffTareWeight / 227.0);
                readingSpeak = String.format("%.3f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER_TS);
                break;
            case 12: //All purpose flour cups
                itemWeight = (float) (diffTareWeight / 128.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR_TS);
                break;
            case 13: //Confectionar sugar
                itemWeight = (float) (diffTareWeight / 128.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR_TS);
                break;
            case 14: //Bread flour
                itemWeight = (float) (diffTareWeight / 136.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR_TS);
                break;
            case 15: //Rolled Oats
                itemWeight = (float) (diffTareWeight / 85.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS_TS);
                break;
            case 16: //White Sugar
                itemWeight = (float) (diffTareWeight / 150.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR_TS);
                break;
            case 17: //Brown Sugar
                itemWeight = (float) (diffTareWeight / 220.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR_TS);
                break;
            case 18: //Tablespoons of honey, molasses or syrup
                itemWeight = (float) (diffTareWeight / 21.5);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TBSP_HONEY_MOLASSES_SYRUP_TS);
                break;
            case 19: //Cups of honey, molasses or syrup
                itemWeight = (float) (diffTareWeight / 340.0);
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP_TS);
                break;
            // The gram values in these case comments describe the divisors in Constant.
            case 20:  //UNIT_MONEY_CONTINENTAL: 5 g
                itemWeight = diffTareWeight / Constant.UnitValueMoney_Continental;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL_TS);
                break;
            case 21:  //UNIT_MONEY_HONG_KONG: 3.78 g
                itemWeight = diffTareWeight / Constant.UnitValueMoney_HongKong;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG_TS);
                break;
            case 22:  //UNIT_MONEY_TAIWAN: 3.75 g
                itemWeight = diffTareWeight / Constant.UnitValueMoney_Taiwan;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN_TS);
                break;
            case 23:  //UNIT_TWO_CONTINENTAL: 50 g
                itemWeight = diffTareWeight / Constant.UnitValueTwo_Continental;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL_TS);
                break;
            case 25:  //UNIT_TWO_HONG_KONG: 37.8 g
                itemWeight = diffTareWeight / Constant.UnitValueTwo_HongKong;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG_TS);
                break;
            case 24:  //UNIT_TWO_TAIWAN: 37.5 g
                itemWeight = diffTareWeight / Constant.UnitValueTwo_Taiwan;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN_TS);
                break;
            case 26:  //UNIT_JIN_CONTINENTAL: 500 g
                itemWeight = diffTareWeight / Constant.UnitValueJin_Continental;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL_TS);
                break;
            case 27:  //UNIT_JIN_TAIWAN: 600 g
                itemWeight = diffTareWeight / Constant.UnitValueJin_Taiwan;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN_TS);
                break;
            case 28:  //UNIT_JIN_HONG_KONG: 604.7898 g
                itemWeight = diffTareWeight / Constant.UnitValueJin_HongKong;
                readingSpeak = String.format("%.2f", itemWeight);
                unitSpeak = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG_TS);
                break;
            default:
                itemWeight = 0;
                readingSpeak = "0";
                unitSpeak = "";
                break;
        }
        // Overload compares the gross reading with the limit, not the net one, so a large tare
        // does not hide an overload. Both the display and the speech show "overload" instead of
        // the number.
        int max_Weight = 15000;
        String capacityText = "15000";
        // Example: a gross 15000.5 g on "smartchef01" is over 15000 and shows "overload".
        if (activity.deviceConnected.equals("smartchef01")) {
            max_Weight = 15000;
            if (weightInGram > max_Weight) {
                readingSpeak = "overload";
            }
        } else if (activity.deviceConnected.equals("SC02")) {
            // "SC02" rounds before comparing, so with capacity 3000 a reading of 3000.4 rounds to
            // 3000 and is not an overload.
            max_Weight = scale_capacity;
            capacityText = String.format("%d", scale_capacity);
            if (Math.round(weightInGram) > scale_capacity) {
                readingSpeak = "overload";
            }
        } else {
            // With readingDecimal 0 the limit is 4999 g while capacityText says "5000", so exactly
            // 5000 g is already an overload.
            if (activity.readingDecimal == 0) {
                max_Weight = 4999;
                if (weightInGram > 4999) {
                    readingSpeak = "overload";
                }
                capacityText = "5000";
            } else if (activity.readingDecimal == 1) {
                max_Weight = 3000;
                if (weightInGram > max_Weight)
                    readingSpeak = "overload";
                capacityText = "3000";
            } else if (activity.readingDecimal == 2) {
                max_Weight = 500;
                if (weightInGram > max_Weight)
                    readingSpeak = "overload";
                capacityText = "500";
            } else {
                capacityText = "5000";
            }
        }
        // Passes capacityText to activity.performMacPosting on every reading.
        activity.performMacPosting(capacityText);

        // The readingSpeak text doubles as the on-screen reading, so the display matches what is
        // spoken.
        final String finalWeightText = readingSpeak;
        // The block runs on the UI thread. It writes the top-right gross label before calling
        // doHistoryCalculation because that method parses the label.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvWeightReading_right_mode.setText(finalWeightText);
                // The label is looked up again here so the value that changeUnitDualMode may have
                // written to currentUnitString is replaced.
                currentUnitString = unitTypes.get(currentUnitType);
                if (currentUnitString.length() > 4) {
                    String shortStr = currentUnitString.substring(0, 3);
                    tvUnit.setText(shortStr);
                } else {
                    tvUnit.setText(currentUnitString);
                }
                // The top-right label always shows the gross reading in grams, truncated (1250.9
                // becomes "1250 g"). doHistoryCalculation parses this same text back.
                tv_Top_right_mode.setText(String.format("%d %s", (int) weightInGram, "g"));
                // This sets the same unit text a second time, after the top-right label.
                if (currentUnitString.length() > 4) {
                    String shortStr = currentUnitString.substring(0, 3);
                    tvUnit.setText(shortStr);
                } else {
                    tvUnit.setText(currentUnitString);
                }
                // Runs on every reading, so the total, remaining capacity and progress bar follow
                // the live gross weight.
                doHistoryCalculation();
            }
        });
        // The spoken text is the reading followed by the localized unit name, such as the number
        // and then the gram word.
        String speakText = readingSpeak + " " + unitSpeak;
        // The speech check needs more than 2 full seconds since the last accepted reading, plus a
        // change of more than 2 g or less than 0.05 g. Example: last 100 g, now 100.03 g after 4 s
        // gives a change of 0.03, so it is spoken. A change of 1 g is skipped, and the stored
        // weight and time stay the same, so later readings are still compared with the last
        // accepted value.
        if (activity.isSpeakerEnabled == true) {
            Date currentTime = new Date();
            // The result is in whole seconds, truncated by integer division. A gap of 2999 ms
            // counts as 2, so the "> 2" check below needs at least 3 full seconds.
            long timeDifference = secondsBetween(previousTime, currentTime);
            // The time and weight differences are logged under the app's tag on every reading
            // while the speaker is on.
            Log.d(Constant.TEXT_LOG, "timeDifference :" + timeDifference);
            double weightDifference = diffTareWeight - prev_WeightInGram;
            Log.d(Constant.TEXT_LOG, "weightDifference :" + weightDifference);
            double abs_weight_Difference = Math.abs(weightDifference);
            if ((abs_weight_Difference > 2 || abs_weight_Difference < 0.05) && timeDifference > 2) {
                // An identical weight still resets the timer and the stored weight, but nothing is
                // spoken, so a steady load is announced only once.
                boolean isSameWeight = diffTareWeight == prev_WeightInGram;
                prev_WeightInGram = diffTareWeight;
                previousTime = currentTime;
                if (!isSameWeight)
                    textToSpeech(speakText);
            }
        } else {
            // With the speaker off, the stored weight follows each reading, so turning speech on
            // compares against the latest weight.
            prev_WeightInGram = diffTareWeight;
        }

        // Both dual sides are redrawn on every reading using the label stored in their tags. A tag
        // that is not an entry of unitTypes gives indexOf -1, which changeUnitDualMode shows as
        // grams.
        if (tv_unit_left_dual != null) {
            String tag = tv_unit_left_dual.getTag().toString();
            if (tag == null)
                tag = "g";
            int left_selectedIdx = unitTypes.indexOf(tag);
            changeUnitDualMode(left_selectedIdx, "left");
        }
        if (tv_unit_right_dual != null) {
            String tag = tv_unit_right_dual.getTag().toString();
            if (tag == null)
                tag = "g";
            int right_selectedIdx = unitTypes.indexOf(tag);
            changeUnitDualMode(right_selectedIdx, "right");
        }

    }

    /**
     * The icon change is posted to the UI thread. Connecting hides the buy link; disconnecting
     * changes only the icon.
     */
    @Override
    public void updateBlueToothStatus(final Boolean isConnected) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (img_blue_status != null) {
                    if (isConnected) {
                        img_blue_status.setImageResource(R.drawable.blue_connect);
                        tvBuyScaleLink.setVisibility(View.INVISIBLE);
                    } else {
                        img_blue_status.setImageResource(R.drawable.red_disconnect);
                    }
                }
            }
        });
    }

    /**
     * Returns whole seconds from date1 to date2; the result is negative if date2 is earlier.
     */
    public long secondsBetween(Date date1, Date date2) {
        return (date2.getTime() - date1.getTime()) / 1000;
    }

    /**
     * Speaks one reading. Speech rate and voice gender come from preferences, with defaults 0.8
     * and "Female". On API 21 and above a named local voice for that gender is requested, then the
     * language is set from the app's language code. QUEUE_FLUSH drops anything still queued, so
     * only the newest reading is heard.
     */
    public void textToSpeech(String text) {
        float voiceSpeed = preferences.getFloat(Constant.VOICE_SPEED, 0.8f);
        String voiceGender = preferences.getString(Constant.VOICE_GENDER, "Female");
        tts.setSpeechRate(voiceSpeed);
        // The Voice class and setVoice exist only from API 21, so older devices keep the engine's
        // default voice.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Voice voice = null;
            if (voiceGender.equals("Male")) {
                Set<String> set = new HashSet<>();
                set.add("male");
                voice = new Voice("en-us-x-sfg#male_2-local",
                        Locale.getDefault(), 400, 200, true, set);
            } else {
                Set<String> set = new HashSet<>();
                set.add("female");
                voice = new Voice("en-us-x-sfg#female_2-local",
                        Locale.getDefault(), 400, 200, true, set);
            }
            // The requested voice name is fixed, and the result is only logged; speech continues
            // with whatever voice the engine keeps.
            int result = tts.setVoice(voice);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        }
        if (tts != null) {
            String lang_code = LocalizationHelper.getLanguage(activity);
            Locale locale = new Locale(lang_code, "");
            // Goes through every available locale with the app's language code and keeps the last
            // match; if none matches, a locale with the bare language code is used.
            for (Locale locale_item : Locale.getAvailableLocales()) {
                String locale_lang = locale_item.getLanguage();
                if (locale_lang.equals(lang_code)) {
                    locale = locale_item;
                }
            }
            // The language is set after the voice, so it is the last setting applied before
            // speaking.
            tts.setLanguage(locale);
            // The four-argument speak takes a Bundle and an utterance id from API 21; both are
            // passed as null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }


    /**
     * Speech engine start-up callback. On success it tries the device's default locale;
     * textToSpeech sets the language again before each utterance anyway.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) {
                // A missing or unsupported language is only logged; the engine stays usable with
                // its current language.
                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                }

            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Battery level reports are accepted and ignored, so the battery requests sent by the timer
     * change nothing on this screen.
     */
    @Override
    public void notificationBatteryStatusUpdate(int level) {
    }

}
