package reflex.baking.scale;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import scale.ScaleStandIn;

/**
 * The program's start, not a test (the test run leaves it out): launches MainActivity on the phone
 * that Robolectric plays, with the stand-in scale (an SC02) and a load on it, prints what the
 * screen and the drawer menu show and saves the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ScaleApp.preparePhone();
        MainActivity activity = ScaleApp.launch();
        // The first-start popup, if shown, is printed and dismissed so that it does not cover the
        // screenshot.
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            System.out.println("Popup: " + ScaleApp.texts(popup.getWindow().getDecorView()));
            popup.dismiss();
        }
        ScaleStandIn scale = ScaleApp.connect("SC02", 1);
        scale.weigh(1250.5);
        ScaleApp.idle();

        View screen = activity.findViewById(R.id.container);
        System.out.println("Scale screen: " + ScaleApp.texts(screen));
        ListView menu = activity.findViewById(R.id.list_menu);
        ListAdapter rows = menu.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // getView with no view to reuse builds each row, whether or not the list has laid it
            // out.
            System.out.println("Menu row " + i + ": " + ScaleApp.texts(rows.getView(i, null, menu)));
        }

        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
