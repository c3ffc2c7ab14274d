package reflex.baking.scale;

public final class BuildConfig {
    public static final String APPLICATION_ID = "reflex.baking.scale";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.19";
    public static final int VERSION_CODE = 19;
}
