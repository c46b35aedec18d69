/*
 * Tests that GDPRActivity reads a publisher id from a page on a local content server, shows the
 * consent form only where it should, records the pick in the static PolicyUser and goes on to
 * MainActivity in every case tested. Each test starts the server on a temporary folder that holds
 * map/abc_data98.txt. It then calls launch, which clicks a form button when one is given and waits
 * for the started activity. PolicyUser and the consent singleton's outside-EEA flag outlive a
 * test, so they are set back before and after each one.
 */
package com.welletro.mcpe.o9811110000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;
    private File publisherPage;

    @Before
    public void startServer() throws Exception {
        // Static, so without this a value from an earlier test would carry over.
        GDPRActivity.PolicyUser = 1;
        publisherPage = new File(folder.getRoot(), "map/abc_data98.txt");
        // The id sits in the element whose id is ADPUB; the first test expects PUBID to equal this
        // text.
        TestSupport.write(publisherPage, "<p id=\"ADPUB\">pub-0000000000000000</p>");
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void stopServer() throws Exception {
        // The consent information is one instance per app, so the outside-EEA flag that a test
        // sets is cleared here.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setRequestOutsideEea(false);
        TestSupport.stopServer(server);
    }

    /** Launches GDPRActivity, picks the form's option (or none) and returns what it started. */
    private Intent launch(Integer pick) throws Exception {
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        if (pick != null) {
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(pick).performClick();
        }
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void inTheEeaTheFormsPickSetsPolicyUserAndOpensMainActivity() throws Exception {
        launch(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, (int) GDPRActivity.PolicyUser);
        assertEquals("pub-0000000000000000", GDPRActivity.PUBID);

        // Forgets the first dialog, which was already dismissed, so that the second launch waits
        // for a form of its own.
        ShadowAlertDialog.reset();
        launch(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, (int) GDPRActivity.PolicyUser);
    }

    @Test
    public void outsideTheEeaNoFormShowsAndPersonalizedAdsAreAllowed() throws Exception {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setRequestOutsideEea(true);
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, (int) GDPRActivity.PolicyUser);
    }

    @Test
    public void aMissingPageOrPublisherIdOrAnEmptyOneOpensMainActivity() throws Exception {
        publisherPage.delete();
        launch(null);
        assertEquals(1, (int) GDPRActivity.PolicyUser);

        // This page has the same id but without the ADPUB attribute, and the page written below
        // has an empty one; neither shows a form.
        TestSupport.write(publisherPage, "<p>pub-0000000000000000</p>");
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestSupport.write(publisherPage, "<p id=\"ADPUB\"></p>");
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, (int) GDPRActivity.PolicyUser);
    }
}
