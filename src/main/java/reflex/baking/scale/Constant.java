/*
 * Shared constants for the app: string keys, intent request codes, handler message and
 * connection-state codes, numeric weight-unit codes with their conversion factors, Bluetooth
 * status strings, theme colors and user-facing texts. There is no logic here; other classes read
 * these fields directly, so the values act as a contract between them. Final primitive and String
 * fields are compile-time constants copied into callers when they are compiled. The boxed Boolean,
 * the UUID and the non-final Strings are read at run time.
 */
package reflex.baking.scale;

import java.util.UUID;

public class Constant {

    /**
     * Boxed Boolean rather than boolean, so it is not a compile-time constant; it is read at run
     * time and unboxed when used as a condition.
     */
    public static final Boolean FORCE_UPDATE_APP = true;

    public static final String PACKAGE_NAME = "com.reflex.ww.smartfoodscale";

    /**
     * These non-final key strings are plain statics, so a reassignment anywhere changes the key
     * for every later read; keys must stay distinct, since two names holding the same string would
     * address the same entry.
     */
    public static String AUTO_ICON_SORT = "Auto_Icon_Sort";

    public static String SMARTCHEF_PREF = "smartchefPref";

    public static String PREF_ADCOUNT = "AdCount";
    public static String PREF_COUNTRY = "CountrySel";
    public static String PREF_PREVENTAUTOLOCK = "PreventAutoLock";

    public static String WW_Region = "ww_Region";
    public static String PREF_LOGIN = "smartChefCompanyLoginSel";
    public static String NUTRI123_FOOD_DATABASE = "nutri123_food_database";
    public static String NUTRI123_FOOD_MODE = "nutri123_food_mode";

    public static String SmartChef_EnergyUnit = "SmartChef_EnergyUnit";

    public static String SmartChef_DefaultUnit = "SmartChef_DefaultUnit";

    public static String VOICE_SPEED = "VOICE_SPEED";
    public static String VOICE_GENDER = "VOICE_GENDER";
    public static String VOICE_GENDER_IDENTIFIER = "VOICE_GENDER_IDENTIFIER";

    public static String PREF_LANG = "LanguageSel";
    public static String PREF_LANG_CODE = "LanguageSel_Code";

    public static String SMARTLOG_LOGIN = "smartLog_login";
    public static String isSmartLog = "isSmartLog";
    public static String SMARTLOG_MASS = "smartLog_mass";
    public static String SMARTLOG_UNIT = "smartLog_unit";
    public static String AUTH_GOOGLEFIT = "Auth_googlefit";

    public static String SEL_SORTFUNCTION = "dictSelSortFunc";

    public static String TEXT_COMING_SOON = "coming soon!";
    public static String TEXT_LOG = "IDLog!";

    /**
     * Final String, so its value is inlined into callers at compile time; changing it needs every
     * user recompiled.
     */
    public static final String APP_VERSION_NAME = "APP_VERSION_NAME";

    //MARK: - Nutrition goals - id
    public static String Nutrition_Goals = "Nutrition_Goals";
    public static String Nutrition_Goals_SnackBar = "Nutrition_Goals_SnackBar";
    public static String Nutrition_Goals_Nutri123 = "Nutrition_Goals_Nutri123";
    public static final String is_Location_Info_Alert_Show = "is_Location_Info_Alert_Show";
    public static final String Surface_Scale_Alert = "Surface_Scale_Alert";

    public static final String MANUAL_WEIGHT_ENTRY = "Manual_Weight_Entry";
    public static final int MANUAL_WEIGHT_Count = 0;

    //Intent request codes
    public static final int REQUEST_ENABLE_BT = 21;
    /**
     * Request codes 20, 21 and 30 (REQUEST_CONNECT_DEVICE_SECURE below) differ, so a result can be
     * matched to its request; a new code must avoid all three.
     */
    public static final int REQUEST_DISCOVERY = 30;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 0;
    /**
     * Message types run 0 to 4; MSG_READ (14), MSG_READ_DONE (15) and the STATE_ values 16 to 19
     * lie outside that range, so these codes stay distinguishable if they share one handler.
     */
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_WRITE = 2;
    public static final int MESSAGE_DEVICE_NAME = 3;
    public static final int MESSAGE_TOAST = 4;

    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Unit Code
    public static final int UNIT_GRAM = 0;
    /**
     * Unit codes form an unbroken run from 0 to 19, one per unit; a new unit needs the next free
     * number, 20, to keep codes unique.
     */
    public static final int UNIT_KG   = 1;
    public static final int UNIT_LB   = 2;
    public static final int UNIT_OZ   = 3;
    public static final int Unit_FLOZ = 4;
    /**
     * Water and milk get separate codes; only milk has a factor here, UnitValueML_Milk.
     */
    public static final int UnitTypeML_Water = 5;
    public static final int UnitTypeML_Milk = 6;
    public static final int UnitTypeGN = 7;
    public static final int UnitTypeCT = 8;
    public static final int UnitTypeDWT = 9;
    public static final int UnitTypeOZT = 10;
    /**
     * Money, Two and Jin each have three regional variants with consecutive codes (11-13, 14-16,
     * 17-19), in the same order as their UnitValue factors below.
     */
    public static final int UnitTypeMoney_Continental = 11;
    public static final int UnitTypeMoney_Taiwan = 12;
    public static final int UnitTypeMoney_HongKong = 13;
    public static final int UnitTypeTwo_Continental = 14;
    public static final int UnitTypeTwo_Taiwan = 15;
    public static final int UnitTypeTwo_HongKong = 16;
    public static final int UnitTypeJin_Continental = 17;
    public static final int UnitTypeJin_Taiwan = 18;
    public static final int UnitTypeJin_HongKong = 19;

    //Unit Value
    public static final float UnitValueML_Milk = 1.035f;
    /**
     * Within a region the factors step up by fixed ratios: Continental Two is 10 × 5 = 50 and Jin
     * 10 × 50 = 500; Taiwan Two is 10 × 3.75 = 37.5 and Jin 16 × 37.5 = 600.
     */
    public static final float UnitValueMoney_Continental = 5;
    public static final float UnitValueMoney_Taiwan = 3.75f;
    public static final float UnitValueMoney_HongKong = 3.78f;
    public static final float UnitValueTwo_Continental = 50;
    public static final float UnitValueTwo_Taiwan = 37.5f;
    public static final float UnitValueTwo_HongKong = 37.8f;
    public static final float UnitValueJin_Continental = 500;
    public static final float UnitValueJin_Taiwan = 600;
    public static final float UnitValueJin_HongKong = 604.7898f;

    // Message Text
    public static String MSG_ATTENTION = "Attention!";
    /**
     * User-facing wording is fixed here as English literals rather than taken from string
     * resources.
     */
    public static String MSG_WARNING = "Warning!";
    public static String MSG_ERROR = "Error!";
    public static String MSG_SUCCESS = "Success!";
    public static String MSG_REQUIREMENT = "Requirement";
    public static String MSG_INTERNET = "We need Internet connection for the App";
    public static String MSG_PUTFOODITEMFIRST = "Please input food item(s) first";
    public static String MSG_TELLFOODITEMISFIRST = "Please tell us what is the food item";
    public static String MSG_MEALTIME = "Meal Time";
    public static String MSG_CHOOSEMEALTIME = "Please choose a meal time";
    public static String MSG_BREAKFAST = "Breakfast";
    public static String MSG_MORNING = "Morning Snack";
    public static String MSG_LUNCH = "Lunch";
    public static String MSG_AFTERNOON = "Afternoon Snack";
    public static String MSG_DINNER = "Dinner";
    public static String MSG_AFTERDINNER = "After Dinner";
    public static String MSG_ANYTIME = "Anytime";
    public static String MSG_SNACKS = "snacks";

    public static String Alert_TRACKINGOK = "Tracking Successful";
    public static String Alert_FOODITEMLOGINTOFitbit = "The food item(s) is now logged into your Fitbit account";
    public static String Alert_FOODITEMLOGINTOWW = "The food item(s) is now logged into your WW account";

    // WW
    public static String COOKIE_WW = "ww";
    public static String WW_TOKEN = "ww_auth";
    public static String SELECT_FOOD_ITEM_KEYWORDSEARCH = "SELECT_FOOD_ITEM_KEYWORDSEARCH";
    public static String SELECT_SAMPLE_MASS = "SELECT_SAMPLE_MASS";

    //====================Request IDENTIFIER====================
    public static String SELECT_RECIPE = "SELECT_RECIPE";
    public static String SELECT_FOOD_ITEM_PB = "SELECT_FOOD_ITEM_PB";

    // Bluetooth Code
    public static final String BTLE_WAIT = "btle_wait";
    /**
     * The BTLE_ set has six statuses, including a connect-fail one that the five-status BT_ set
     * lacks; every string is distinct, so equals never confuses two statuses.
     */
    public static final String BTLE_READYTOCONNECT = "btle_readytoconnect";
    public static final String BTLE_CONNECTING = "btle_connecting";
    public static final String BTLE_CONNECTED = "btle_connected";
    public static final String BTLE_CONNECTFAIL = "btle_connectfail";
    public static final String BTLE_READYTOFINDDEVICE = "btle_readytofinddevice";
    public static final String BT_WAIT = "bt_wait";
    public static final String BT_READYTOCONNECT = "bt_readytoconnect";
    public static final String BT_CONNECTING = "bt_connecting";
    public static final String BT_CONNECTED = "bt_connected";
    public static final String BT_READYTOFINDDEVICE = "bt_readytofinddevice";

    // Color
    public static String App_ColorTheme = "#3A89CC";
    /**
     * Colors are #RRGGBB strings with no alpha byte, a form Color.parseColor accepts and treats as
     * fully opaque.
     */
    public static String ColorTheme_SmartChef = "#a8ca78";
    public static String ColorTheme_Fitbit = "#1cb0b9";
    public static String ColorTheme_HowMuchPHE = "#f15e32";
    public static String ColorTheme_WeightWatchers = "#00a0da";
    public static String ColorTheme_SuperTracker = "#bed62f";
    public static String ColorTheme_BakingRatios = "#E46624";
    public static String ColorTheme_SmartCafe = "#451F0C";
    public static String ColorTheme_Nutri123 = "#4aa34c";

    //FITBIT
    public static String FITBIT_ACCESS_TOKEN = "fitbit_access_token";
    public static String FITBIT_EXPIRES_IN = "fitbit_expires_in";

    public static final int MSG_READ = 14;//Ble reading
    public static final int MSG_READ_DONE = 15;//Ble read done

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 16;       // we're doing nothing
    public static final int STATE_LISTEN = 17;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 18; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 19;  // now connected to a remote device

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 20;

    // Well known SPP UUID
    public static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    //UnderArmour Tracker Information
    public static String UA_DATA = "ua_data";
    /**
     * Three distinct key strings, so the data, token and user record each occupy their own entry.
     */
    public static String UA_ACCESS_TOKEN = "ua_access_token";
    public static String UA_USER_DATA = "ua_user_data";

}
