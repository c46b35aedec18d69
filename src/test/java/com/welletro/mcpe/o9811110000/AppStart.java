package com.welletro.mcpe.o9811110000;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, with Robolectric as the host: the host's part only. It serves stubs/server/sample,
 * opens the launcher activity as a device would, taps the consent form's non-personalized option,
 * opens the activity that the launcher starts, waits for the info to load and prints what shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user has granted the storage permission that MainActivity asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started before any activity, so the first requests find it. The finally stops it even
        // when a wait or click throws.
        Process server = TestSupport.startServer(new File("stubs/server/sample"));
        try {
            Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // idleUntil does not fail on its own. If no dialog appears in time, the next line
            // throws NullPointerException.
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The launcher starts the next activity only after the click's work has run on the
            // looper, hence the wait.
            TestSupport.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            Activity main = open(shadowOf(launcher).getNextStartedActivity());
            TextView description = (TextView) main.findViewById(R.id.tv_description_main910000);
            // A non-empty description is taken as the sign that the app info has loaded.
            TestSupport.idleUntil(() -> description.getText().length() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100)); // the splash's delay

            System.out.println("Title: " + main.getTitle());
            System.out.println("Description: " + description.getText());
            for (int id : new int[] {R.id.iv_splash910000, R.id.b_retry910000, R.id.screen_info910000,
                    R.id.screen_install910000, R.id.vg_banners_container910000}) {
                boolean shows = main.findViewById(id).getVisibility() == View.VISIBLE;
                System.out.println(main.getResources().getResourceEntryName(id) + (shows ? ": shows" : ": hidden"));
            }
        } finally {
            TestSupport.stopServer(server);
        }
    }

    /**
     * Builds the intent's target class and runs it to the resumed state. The intent must name an
     * explicit component.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
