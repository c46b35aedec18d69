/*
 * Drives MainActivity under Robolectric against the content server, which serves a temporary
 * folder filled from stubs/server/sample with settings, a picture, a map archive and a
 * description. Most tests go through startLoaded, which starts the server and waits until the
 * title reads Wait..., the sign that the settings loaded; tests that start no server see the load
 * fail. The tests then check the splash, retry, info and install screens, the consent extras in
 * the ad request, the storage permission request, the saving and unpacking of the map archive, and
 * the rate and share intents. PolicyUser is set to 1 before each test, and the server is stopped
 * after each test that started it.
 */
package com.welletro.mcpe.o9811110000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Relative to the working directory, so the tests must run from the project root.
     */
    private static final Path SAMPLE = Paths.get("stubs/server/sample");
    private static final String DESCRIPTION = "A small island to explore.";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    @Before
    public void fillFolder() throws Exception {
        GDPRActivity.PolicyUser = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The copies keep the sample's paths, so the server offers them under /map/ just as it
        // does for the sample.
        for (String name : new String[] {"map/in98.txt", "map/picture.png", "map/sample-island.zip"}) {
            File copy = new File(folder.getRoot(), name);
            copy.getParentFile().mkdirs();
            Files.copy(SAMPLE.resolve(name), copy.toPath());
        }
        // The description sits at the folder root rather than under map;
        // aDescriptionThatCannotBeFetchedLeavesNoDesc deletes it.
        TestSupport.write(file("map-9en.txt"), DESCRIPTION);
    }

    @After
    public void stopServer() throws Exception {
        // Null when the test never started a server.
        if (server != null) {
            TestSupport.stopServer(server);
        }
    }

    private File file(String name) {
        return new File(folder.getRoot(), name);
    }

    /** The sample settings with other interstitial orders. */
    private void setOrders(String orders) throws Exception {
        // Swaps only the literal interstitial order [[1], [1], [1]]; if the sample's text differs,
        // replace leaves the settings unchanged. For example, setOrders("[[0], [2]]") gives the
        // info screen the order [0] and the install screen the order [2].
        String settings = new String(Files.readAllBytes(SAMPLE.resolve("map/in98.txt")), "UTF-8");
        TestSupport.write(file("map/in98.txt"), settings.replace("[[1], [1], [1]]", orders));
    }

    /** Starts the server and MainActivity, and waits until the app info has loaded. */
    private MainActivity startLoaded() throws Exception {
        server = TestSupport.startServer(folder.getRoot());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleUntil gives false after 300 steps, 30 s of looper time, so a load that never ends
        // fails here instead of hanging.
        assertTrue(TestSupport.idleUntil(() -> "Wait...".equals(activity.getTitle().toString())));
        return activity;
    }

    private static boolean shown(MainActivity activity, int id) {
        // INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void activitiesOpenWithTheirLayouts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any load, the splash shows and neither screen does.
        assertTrue(shown(activity, R.id.iv_splash910000));
        assertFalse(shown(activity, R.id.screen_info910000));
        assertFalse(shown(activity, R.id.screen_install910000));
        assertTrue(activity.findViewById(R.id.iv_product_main910000) instanceof ImageView);

        Main66Activity other = Robolectric.buildActivity(Main66Activity.class).setup().get();
        assertTrue(other.findViewById(android.R.id.content) instanceof FrameLayout);
        // Main66Activity's content frame holds exactly one view.
        assertEquals(1, ((FrameLayout) other.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void storagePermissionIsAskedForAndARefusalCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The three answers are denied, an empty result (as when the request is interrupted) and
        // granted; only the third may keep the activity open.
        int[][] answers = {{PackageManager.PERMISSION_DENIED}, {}, {PackageManager.PERMISSION_GRANTED}};
        for (int[] answer : answers) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The activity asks at creation with request code 1, and the answer below is passed
            // back with that same code.
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, answer);
            // Compared by reference: only the granted array is answers[2], so only that answer
            // expects the activity to stay open.
            assertEquals(answer != answers[2], activity.isFinishing());
        }
    }

    @Test
    public void adRequestFollowsTheConsent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read by field name, so renaming requestADS in MainActivity breaks this test.
        AdRequest request = ReflectionHelpers.getField(activity, "requestADS");
        // PolicyUser 1 adds AdMob extras with npa set to "1"; with 0, the request carries no AdMob
        // extras at all.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        GDPRActivity.PolicyUser = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = ReflectionHelpers.getField(activity, "requestADS");
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void withoutANetworkRetryAndErrorShow() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Network.isNetworkAvailable is false, so retry and the Error
        // title show right after setup, with no idling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, R.id.b_retry910000));
        assertEquals("Error", activity.getTitle().toString());
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        // No server is running yet, so the load fails and retry appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shown(activity, R.id.b_retry910000)));

        server = TestSupport.startServer(folder.getRoot());
        activity.findViewById(R.id.b_retry910000).performClick();
        // The click hides retry at once, before the looper runs the new load.
        assertFalse(shown(activity, R.id.b_retry910000));
        assertTrue(TestSupport.idleUntil(() -> "Wait...".equals(activity.getTitle().toString())));
    }

    @Test
    public void aBodyThatIsNotTheSettingsShowsRetry() throws Exception {
        // The #JSON# markers are present but the text between them is not settings, so the title
        // stays at Loading..! and retry shows.
        TestSupport.write(file("map/in98.txt"), "#JSON#[not settings#JSON#");
        server = TestSupport.startServer(folder.getRoot());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shown(activity, R.id.b_retry910000)));
        assertEquals("Loading..!", activity.getTitle().toString());
    }

    @Test
    public void loadedInfoShowsPictureDescriptionAndBanner() throws Exception {
        MainActivity activity = startLoaded();
        // The server logs the request line, the status and the scheme; https here means the
        // settings came over TLS.
        assertEquals("GET /map/in98.txt HTTP/1.1 200 https", TestSupport.lastRequest("/map/in98.txt"));
        // The splash still covers the screen because its delay has not yet run out on the looper
        // clock.
        assertTrue(shown(activity, R.id.iv_splash910000));
        for (int id : new int[] {R.id.tv_description, R.id.tv_description_main910000}) {
            TextView text = (TextView) activity.findViewById(id);
            assertTrue(TestSupport.idleUntil(() -> DESCRIPTION.equals(text.getText().toString())));
        }
        for (int id : new int[] {R.id.iv_product910000, R.id.iv_product_main910000}) {
            ImageView image = (ImageView) activity.findViewById(id);
            // The colour the test expects at the top-left pixel of map/picture.png, checked in
            // both the small and the main product image.
            assertTrue(TestSupport.idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap()
                    .getPixel(0, 0) == Color.rgb(21, 101, 192)));
        }
        FrameLayout banners = (FrameLayout) activity.findViewById(R.id.vg_banners_container910000);
        // The container's first child is the banner, which the ad stub draws as a plain
        // placeholder.
        assertEquals(View.VISIBLE, banners.getChildAt(0).getVisibility());
        // 3.1 s of looper time, past the splash's delay, removes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(shown(activity, R.id.iv_splash910000));
    }

    @Test
    public void aDescriptionThatCannotBeFetchedLeavesNoDesc() throws Exception {
        file("map-9en.txt").delete();
        MainActivity activity = startLoaded();
        TextView text = (TextView) activity.findViewById(R.id.tv_description_main910000);
        // Without map-9en.txt, the description falls back to No Desc.
        assertTrue(TestSupport.idleUntil(() -> "No Desc".equals(text.getText().toString())));
    }

    @Test
    public void buttonsReachTheirScreensAndBackHidesThem() throws Exception {
        // No list contains 1, the order that anOrderWithAdmobShowsTheInterstitialFirst ties to a
        // fresh AdMob interstitial, so the interstitial field keeps its object through these
        // clicks.
        setOrders("[[0], [2]]");
        MainActivity activity = startLoaded();
        Object interstitial = ReflectionHelpers.getField(activity, "admobInterstitialAd");
        View banner = ((FrameLayout) activity.findViewById(R.id.vg_banners_container910000)).getChildAt(0);

        activity.findViewById(R.id.b_info).performClick();
        assertTrue(shown(activity, R.id.screen_info910000));
        assertEquals("Info", activity.getTitle().toString());
        // Hidden by hand so the next step can show that back makes the banner visible again.
        banner.setVisibility(View.GONE);
        activity.onBackPressed();
        assertFalse(shown(activity, R.id.screen_info910000));
        assertEquals(View.VISIBLE, banner.getVisibility());

        activity.findViewById(R.id.b_install).performClick();
        assertTrue(shown(activity, R.id.screen_install910000));
        assertEquals("Install", activity.getTitle().toString());
        activity.findViewById(R.id.b_download).performClick();
        // The latest dialog is the progress dialog shown while the archive downloads; it closes
        // when the download ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
        // The download ran without replacing the interstitial.
        assertSame(interstitial, ReflectionHelpers.getField(activity, "admobInterstitialAd"));
        activity.onBackPressed();
        assertFalse(shown(activity, R.id.screen_install910000));

        // With no screen open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrderWithAdmobShowsTheInterstitialFirst() throws Exception {
        MainActivity activity = startLoaded();
        Object interstitial = ReflectionHelpers.getField(activity, "admobInterstitialAd");
        // Called as the button's handler would be, with a null view. With the sample's order 1,
        // the field then holds a new interstitial, and the install screen still opens because the
        // stub's show closes at once.
        activity.showInstallScreen(null);
        assertNotSame(interstitial, ReflectionHelpers.getField(activity, "admobInterstitialAd"));
        assertTrue(shown(activity, R.id.screen_install910000));
        assertEquals("Install", activity.getTitle().toString());
    }

    private String download(MainActivity activity) throws Exception {
        // Starts a download and waits until a newer dialog replaces the progress one, then returns
        // that result dialog's message.
        activity.startSkinDownload(null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Compared by reference, because the result dialog is a new object.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != progress));
        assertFalse(progress.isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapIsSavedAndUnpackedThenRateAndShareOpen() throws Exception {
        MainActivity activity = startLoaded();
        assertEquals(activity.getString(R.string.result_dialog_success_message44490hdjsksdsd073334), download(activity));
        assertEquals("GET /map/sample-island.zip HTTP/1.1 200 https", TestSupport.lastRequest("/map/sample-island.zip"));
        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        // The archive is kept as Sample Island.zip and also unpacked into a folder of the same
        // name, which holds levelname.txt.
        assertTrue(new File(worlds, "Sample Island.zip").isFile());
        assertTrue(new File(worlds, "Sample Island/levelname.txt").isFile());

        // Accepting the result dialog opens the rate dialog.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive opens the store page for the package. Negative on the same dialog opens a share
        // chooser whose text is the share string followed by the package name.
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.welletro.mcpe.o9811110000",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_string44490hdjsksdsd073334) + "com.welletro.mcpe.o9811110000",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMissingOrEscapingArchiveFails() throws Exception {
        MainActivity activity = startLoaded();
        String failed = activity.getString(R.string.result_dialog_fail_message44490hdjsksdsd073334);
        // With the archive gone from the server, the download shows the fail message.
        file("map/sample-island.zip").delete();
        assertEquals(failed, download(activity));

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("map/sample-island.zip")))) {
            // An entry whose path climbs out of the worlds folder; the download must fail and
            // write nothing one level up, in games/com.mojang.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        assertEquals(failed, download(activity));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/escaped.txt").exists());
    }
}
