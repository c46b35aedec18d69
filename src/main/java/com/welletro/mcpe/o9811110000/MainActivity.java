/*
 * Main screen: on resume it loads app info from the network, shows a splash, the first map image
 * and a description, then starts AdMob and shows a banner. The handlers showInfoScreen,
 * showInstallScreen and startSkinDownload each set an end action and run cascade, which steps
 * through interstitials by index until the info object gives a non-AdMob id, then performs that
 * end action. The skin download shows a spinner, and its callback shows a result alert followed by
 * a rate or share dialog. The info field is shared by almost every method and must be set (by the
 * JSON callback) before any ad or cascade method runs.
 */
package com.welletro.mcpe.o9811110000;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welletro.mcpe.o9811110000m.AppInfo;
import com.welletro.mcpe.o9811110000m.DownloadTask;
import com.welletro.mcpe.o9811110000m.JsonExtractionTask;
import com.welletro.mcpe.o9811110000w.Network;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity {
    /**
     * Milliseconds: the splash stays 3.1 s after app info arrives.
     */
    private static final long SPLASH_DELAY = 3100;
    /**
     * Static and filled from string resources in onCreate; GetDescriptionText builds its URL from
     * them, so they must be set before it runs.
     */
    public static String SERVER ;
    public static String appID ;
    private ProgressDialog progressDialog;
    private View screenInfo;
    private View screenInstall;
    private Button bRetry;
    private ImageView ivSplash ;
    private ImageView ivProduct;
    private ImageView ivProductMain;
    private FrameLayout bannersContainer;
    private TextView tvDescription;
    private TextView tvDescriptionMain;
    /**
     * Cascade step; each entry handler resets it to -1 so the first cascade() call asks for index
     * 0.
     */
    private int cascadeIndex;
    private AppInfo.NetworksInfo info;
    /**
     * Chooses what cascade() does when the info object returns an id other than the AdMob one.
     */
    private CascadeEndAction cascadeEndAction;
    private AdRequest requestADS;
    /**
     * True from the start of a JSON request until its callback, so onResume does not start a
     * second request meanwhile.
     */
    private boolean loadingJson;

    private AdView admobBannerAdView;
    private InterstitialAd admobInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // PolicyUser 1 adds the AdMob "npa"=1 extra, asking for non-personalized ads; any other
        // value gives a plain request. It is read only here, so a later change has no effect on
        // this activity.
        if (GDPRActivity.PolicyUser==1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            requestADS = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)

                    .build();
        } else {
            requestADS = new AdRequest.Builder().build();
        }
        SERVER = getString(R.string.app_server);
        appID = getString(R.string.app_id);
        setTitle("Loading..!");


        setContentView(R.layout.activity_main);

        bannersContainer = (FrameLayout) findViewById(R.id.vg_banners_container910000);
        ivSplash = (ImageView) findViewById(R.id.iv_splash910000);
        bRetry = (Button) findViewById(R.id.b_retry910000);
        ivProduct = (ImageView) findViewById(R.id.iv_product910000);
        ivProductMain = (ImageView) findViewById(R.id.iv_product_main910000);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescriptionMain = (TextView) findViewById(R.id.tv_description_main910000);
        screenInfo = findViewById(R.id.screen_info910000);
        screenInstall = findViewById(R.id.screen_install910000);
        screenInfo.setVisibility(View.GONE);
        screenInstall.setVisibility(View.GONE);

        // Request code 1 is matched in onRequestPermissionsResult, which closes the activity if
        // the permission is refused.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is cancelled, also counts as refused
                // and finishes the activity.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Info is loaded only once, and not again while a load runs. Later resumes skip the request.
        if (info == null && !loadingJson) {
            loadJson(null);
        }

    }

    private void showRetryButton() {
        // The retry button is shown together with the splash image.
        ivSplash.setVisibility(View.VISIBLE);
        bRetry.setVisibility(View.VISIBLE);
    }

    private void hideRetryButton() {
        bRetry.setVisibility(View.GONE);
    }









    /**
     * Each call creates a new InterstitialAd and replaces the old one; needs info to be set for
     * the ad unit id.
     */
    private void loadAdmobInterstitial() {
        admobInterstitialAd = new InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(info.getAdmobInterstitialAdUnitId());
        admobInterstitialAd.setAdListener(admobInterstitialListener);
        admobInterstitialAd.loadAd(requestADS);
    }

    private void showAdmobInterstitial() {
        // When no ad is ready, a reload starts and cascade() moves to the next index at once
        // instead of waiting.
        if (isAdmobInterstitialLoaded()) {
            admobInterstitialAd.show();
        } else {
            loadAdmobInterstitial();
            cascade();
        }
    }

    private boolean isAdmobInterstitialLoaded() {
        return admobInterstitialAd != null && admobInterstitialAd.isLoaded();
    }

    /**
     * Only onAdClosed advances the cascade; a failed load is noticed later when isLoaded() returns
     * false.
     */
    private AdListener admobInterstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdClosed() {
            // A new ad is loaded for the next cascade before moving on to the next step.
            loadAdmobInterstitial();
            cascade();
        }
    };

    private void loadAdmobBanner() {
        // Each call adds another AdView to the container; initSdks calls it once per info load.
        admobBannerAdView = new AdView(this);
        admobBannerAdView.setAdUnitId(info.getAdmobBannerPlacementId());
        admobBannerAdView.setAdSize(AdSize.BANNER);
        bannersContainer.addView(admobBannerAdView);
        admobBannerAdView.loadAd(requestADS);
    }

    private void showAdmobBanner() {
        admobBannerAdView.setVisibility(View.VISIBLE);
    }

    private void showBanner(String bannerNetwork) {
        // Both "ADMOB" and any other name show the AdMob banner, which must already exist from
        // loadAdmobBanner.
        switch (bannerNetwork) {
            case "ADMOB":
                showAdmobBanner();
                break;
            default:
                showAdmobBanner();
        }
    }

    /**
     * Order matters: the SDK is initialized before the first ad loads, and the banner view must
     * exist before showBanner makes it visible.
     */
    private void initSdks() {

        MobileAds.initialize(this);
        loadAdmobInterstitial();
        loadAdmobBanner();
        showBanner(info.firstBannerNetwork);
    }

    /**
     * Example: showInfoScreen sets the index to -1; here it becomes 0. If index 0 gives the AdMob
     * id and the ad is loaded, it is shown; closing it calls cascade() again with index 1. If that
     * gives another id, the info screen is made visible.
     */
    private void cascade() {
        cascadeIndex++;
        int networkId = info.getInterstitialNetworkId(cascadeIndex, cascadeEndAction);
        switch (networkId) {
            case AppInfo.ADMOB_NETWORK_TYPE_ID:
                showAdmobInterstitial();
                break;
            default:
                // Each end action returns right away, so a cascade run ends after one action.
                switch (cascadeEndAction) {
                    case down00000loadSkin:
                        // The second banner network is shown before the download starts;
                        // showBanner still shows the AdMob banner for any name.
                        showBanner(info.secondBannerNetwork);
                        downloadSkin();
                        setTitle("Main");
                        return;
                    case show00000InfoScreen:
                        screenInfo.setVisibility(View.VISIBLE);
                        setTitle("Info");
                        return;
                    case show00000InstallScreen:
                        screenInstall.setVisibility(View.VISIBLE);
                        setTitle("Install");
                        return;
                }
        }
    }

    public void downloadSkin() {
        // Not cancelable, so it stays until downloadFileCallback or onStop dismisses it.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.downloading44490hdjsksdsd073334);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The callback runs when the task reports success or failure; the info object supplies
        // what to download.
        new DownloadTask(downloadFileCallback, info).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the field here means a download finishing after onStop shows no result alert,
        // since the callback checks for null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler; onResume passes null. Without a network it
     * only shows the retry button and an error title.
     */
    public void loadJson(View view) {
        if (Network.isNetworkAvailable(this)) {
            loadingJson = true;
            new JsonExtractionTask(callback).execute();
            hideRetryButton();
            ivSplash.setVisibility(View.VISIBLE);
        } else {
            showRetryButton();
            setTitle("Error");
        }
    }
    /**
     * Fetches description text for the two description views; a failed fetch gives "No Desc"
     * instead.
     */
    class GetDescriptionText extends AsyncTask<Void,Void,Void> {

        String description;

        @Override
        protected Void doInBackground(Void... params) {
            // документ, из которого получаем инфу, он пока пустой
            Document doc = null;
            try {
                // The URL is built from SERVER and appID set in onCreate.
                doc = Jsoup.connect("https://"+SERVER+"/"+appID+ "-9en.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (doc != null) {
                // doc.text() returns the document's text with markup removed.
                description = doc.text();
            } else
            { description = "No Desc";
            };




            return null;

        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // устанавливаем какой-то текст, который собрался)
            tvDescriptionMain.setText(description);
            tvDescription.setText(description);
        }
    }

    private JsonExtractionTask.Callback callback = new JsonExtractionTask.Callback() {
        @Override
        public void onAppInfoLoaded(AppInfo.NetworksInfo appInfo) {
            loadingJson = false;
            // A null result means the load failed; the retry button lets the user call loadJson
            // again.
            if (appInfo == null) {
                // loading failed
                showRetryButton();
            } else {
                setTitle("Wait...");
                info = appInfo;

                try {
                    // Only the first map is used; a null or empty list throws, which the catch
                    // below handles so initSdks still runs, but then no image or description is
                    // loaded.
                    AppInfo.MapInfo map = info.maps.get(0);

                    String imageUrl = map.mapImage;
                    // Picasso is skipped for a null or empty URL, leaving the image views as they
                    // are.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        Picasso.with(MainActivity.this).load(imageUrl).into(ivProduct);
                        Picasso.with(MainActivity.this).load(imageUrl).into(ivProductMain);
                    }
                    new GetDescriptionText().execute();

                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Ads start only after info is stored, since the ad unit ids come from it.
                initSdks();




                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivSplash.setVisibility(View.GONE);
                    }
                }, SPLASH_DELAY);
            }
        }
    };

    /**
     * Alert is shown only while the progress dialog still exists; after onStop has dismissed it,
     * the result is dropped.
     */
    private DownloadTask.Callback downloadFileCallback = new DownloadTask.Callback() {
        @Override
        public void onFileDownloaded(boolean success) {
            if (progressDialog != null) {
                setTitle("OK!");
                progressDialog.dismiss();
                progressDialog = null;
                showAlert(success);
            }
        }
    };

    private void showAlert(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must press OK, which then opens the rate
        // dialog.
        builder.setTitle(R.string.result_dialog_title44490hdjsksdsd073334)
                .setMessage(success ? R.string.result_dialog_success_message44490hdjsksdsd073334
                        : R.string.result_dialog_fail_message44490hdjsksdsd073334)
                .setPositiveButton(R.string.ok44490hdjsksdsd073334, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRateDialog();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the result alert, this one can be dismissed without choosing rate or share.
        builder.setTitle(R.string.rate_dialog_title44490hdjsksdsd073334)
                .setMessage(R.string.rate_dialog_message44490hdjsksdsd073334)
                .setPositiveButton(R.string.rate44490hdjsksdsd073334, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.share44490hdjsksdsd073334, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share();
                    }
                })
                .setCancelable(true);
        builder.show();
    }

    public void share() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Share text is the resource string directly followed by this app's package name.
        String textToSend= getString(R.string.share_string44490hdjsksdsd073334) +getPackageName();
        intent.putExtra(android.content.Intent.EXTRA_TEXT, textToSend);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_chooser44490hdjsksdsd073334)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_error44490hdjsksdsd073334, Toast.LENGTH_SHORT).show();
        }
    }

    public void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the install screen, then the info screen, re-showing the first banner
        // network each time; only with both hidden does the activity handle back normally.
        if (screenInstall != null && screenInstall.getVisibility() == View.VISIBLE) {
            screenInstall.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else if (screenInfo != null && screenInfo.getVisibility() == View.VISIBLE) {
            screenInfo.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else {
            super.onBackPressed();
        }
    }

    public void showInfoScreen(View view) {
        // Each of the three entry handlers sets its end action and resets the index before
        // starting the cascade from the first step.
        cascadeEndAction = CascadeEndAction.show00000InfoScreen;
        cascadeIndex = -1;
        cascade();
    }

    public void showInstallScreen(View view) {
        cascadeEndAction = CascadeEndAction.show00000InstallScreen;
        cascadeIndex = -1;
        cascade();
    }

    public void startSkinDownload(View view) {
        cascadeEndAction = CascadeEndAction.down00000loadSkin;
        cascadeIndex = -1;
        cascade();
    }






}
