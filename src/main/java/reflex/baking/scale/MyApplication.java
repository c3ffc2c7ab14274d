package reflex.baking.scale;

import android.app.Application;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.util.Date;

import reflex.baking.scale.IDUtils.IDUtilityManager;

/**
 * Sets up logging once per process, before any activity runs.
 */
public class MyApplication extends Application {

    /**
     * 48 hours in milliseconds: 48 × 3600 × 1000 = 172800000.
     */
    private static final long MAX_TIME = 172800000; // 48 Hour
    public static String logFileName;
    public static Printer globalFilePrinter;

    @Override
    public void onCreate() {
        super.onCreate();
        initXlog();
    }

    /**
     * X Log Configuration
     */
    private void initXlog() {

        // Spaces are removed from Date.toString(), but colons in the time part remain; each launch
        // gets its own log file name.
        logFileName = "BakingScale-" + new Date().toString().replaceAll(" ", "") + "-Log.txt";
        // A level of Integer.MAX_VALUE is above every XLog level, so nothing is printed through
        // this configuration.
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(Integer.MAX_VALUE)     // Specify log level, logs below this level won't be printed, default: LogLevel.ALL
                .tag(getString(R.string.app_name))  // Specify TAG, default: "X-LOG"
                .build();
        AndroidPrinter androidPrinter = new AndroidPrinter();             // Printer that print the log using android.util.Log

        FilePrinter filePrinter = new FilePrinter // Printer that print the log to the file system
                .Builder(IDUtilityManager.getAppFolderPath())         // Specify the path to save log file
                .fileNameGenerator(new ChangelessFileNameGenerator(logFileName))        // Default: ChangelessFileNameGenerator("log")
                .flattener(new Flattener2() {
                    @Override
                    public CharSequence flatten(long timeMillis, int level, String tag, String message) {
                        // Only the message itself goes to the file
                        return message;

                    }
                })
                .build();

        // Must run before anything calls XLog, which is why it happens in Application.onCreate.
        XLog.init(config, androidPrinter, filePrinter);          // Initialize XLog

        // Exposed so other code can write straight to the log file, bypassing the level filter
        // above.
        globalFilePrinter = filePrinter;
    }
}
