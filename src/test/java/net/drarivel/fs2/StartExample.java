/*
 * Builds MainActivity, waits for the app list through Host.appList and lays the window's decor
 * view out at 1080 by 1920. It then prints the title, each tab (marking the one shown), the switch
 * and the app rows to standard output, and saves the drawn screen as a PNG. Native graphics mode
 * gives the Canvas real pixels to draw into.
 */
package net.drarivel.fs2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts MainActivity as Android's launcher does, writes its screen to
 * target/main-screen.png and prints what it shows. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView apps = Host.appList(activity);
        View decor = activity.getWindow().getDecorView();
        // Exact measure specs force the decor to 1080 by 1920 whatever the default display is, so
        // the layout matches the bitmap drawn below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);

        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (shown)" : ""));
        }
        Switch residentSwitch = activity.findViewById(R.id.resident_switch);
        System.out.println("switch: " + residentSwitch.getText() + " " + (residentSwitch.isChecked() ? "on" : "off"));
        // Only rows that are already laid out as children are printed; Host.appList populated
        // them.
        for (int i = 0; i < apps.getChildCount(); i++) {
            CharSequence name = ((TextView) apps.getChildAt(i).findViewById(R.id.appNameTextView)).getText();
            // An empty label is printed as "(blank)" so that it still shows in the output.
            System.out.println("app row " + i + ": " + (name.length() == 0 ? "(blank)" : name));
        }

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
