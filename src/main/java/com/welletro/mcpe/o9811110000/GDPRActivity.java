/*
 * Runs a consent step before MainActivity opens. MyTask downloads a page from the app server and
 * reads a publisher id from its ADPUB element. GetLinkPolicy then builds the privacy URL,
 * CreateDialog asks the consent SDK whether the user is in the EEA, and BuildFormGD loads and
 * shows the consent form when needed. The outcome is kept in the static PolicyUser, which
 * MainActivity reads when it builds its ad request. Every failure and every decision path ends in
 * StartMainActivity, so the app moves on even without consent data.
 */
package com.welletro.mcpe.o9811110000;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GDPRActivity extends AppCompatActivity {
    private ConsentInformation consentInformation;
    ConsentForm form;
    private String[] publisherIds;
    private URL privacyUrl = null;
    /**
     * Starts at 1 (non-personalized) and is only changed by the consent callbacks; MainActivity
     * reads it once in its onCreate, so it must be set before MainActivity is started.
     */
    public static Integer PolicyUser = 1;
    public static String ADS0;
    public static String ADS1;
    public static String PUBID;
    // 0 - "PERSONALIZED":
    // 1 - "NON_PERSONALIZED":

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MyTask().execute();
    }
    /**
     * Called only after PUBID was read; the publisher id array and consent instance set here are
     * used by CreateDialog, which runs only when the URL builds.
     */
    private void GetLinkPolicy(String PUBID){
        consentInformation = ConsentInformation.getInstance(this);
        publisherIds = new String[]{PUBID};
        try {
            privacyUrl = new URL("https://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"_abc_data98.html");
            CreateDialog();
        } catch (MalformedURLException e) {
            StartMainActivity("Error URL Policy");
            e.printStackTrace();
        }
    }
    private void CreateDialog() {
        // Asynchronous: one of the two listener methods runs later and decides the next step.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                ConsentInformation consentInformation = ConsentInformation.getInstance(GDPRActivity.this);
                // Users in the EEA, or whose location is unknown, get the form; everyone else is
                // set to personalized (PolicyUser 0) without being asked.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    BuildFormGD();
                } else {

                    PolicyUser=0;
                    StartMainActivity("UPDATED NOT EEA");

                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                StartMainActivity("FailedToUpdateConsentInfo");
            }
        });
    }

    private void BuildFormGD() {
        // Kept in a field because the listener below calls form.show(), which needs the built
        // form.
        form = new ConsentForm.Builder(GDPRActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form shows itself as soon as it finishes loading; nothing else calls
                        // show().
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Any status other than personalized, unknown included, counts as
                        // non-personalized. onConsentFormError opens MainActivity too.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            PolicyUser=0;
                            StartMainActivity("UPDATED PERSONALIZED");
                        } else {
                            PolicyUser=1;
                            StartMainActivity("UPDATED NON_PERSONALIZED");
                        }

                    }




                    @Override
                    public void onConsentFormError(String errorDescription) {
                        StartMainActivity("ConsentFormError");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()

                .build();

        // Loading is asynchronous, so control continues in the listener callbacks above.
        form.load();

    }



    /**
     * Single exit of the consent flow: opens MainActivity with no extras, so MainActivity learns
     * the choice only through the static PolicyUser.
     */
    private void StartMainActivity(String Message){
        Intent intent  = new Intent(GDPRActivity.this, MainActivity.class);
        startActivity(intent);

    }
    /**
     * Fetches the config page off the main thread, then continues the consent flow on the UI
     * thread in onPostExecute.
     */
    class MyTask extends AsyncTask<Void,Void,Void> {


        Document doc;
        @Override
        protected Void doInBackground(Void... params) {
            // документ, из которого получаем инфу, он пока пустой
            try {
                // A failed download leaves doc null, which onPostExecute treats like a missing
                // ADPUB element.
                doc = Jsoup.connect("https://"+getString(R.string.app_server)+"/"+getString(R.string.app_id)+"/abc_data98.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // doc stays null when the download throws. Then, or when the page has no ADPUB element,
            // MainActivity opens without consent handling.
            Element adpub = doc == null ? null : doc.getElementById("ADPUB");
            if (adpub == null) {
                StartMainActivity("Error load PUBID");
                return;
            }
            // publisher id from the downloaded page
            PUBID = adpub.text();
            // PUBID is stored statically before the consent request, so other classes can read it
            // once this runs.
            GetLinkPolicy(PUBID);
        }
    }

}
