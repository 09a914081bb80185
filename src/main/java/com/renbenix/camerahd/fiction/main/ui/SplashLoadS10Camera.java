/*
 * Decides whether to show an interstitial ad before opening the privacy screen. With the stored
 * remove-ad flag set, it moves on at once. Otherwise it starts loading an Audience Network
 * interstitial and, after a loading delay, shows an ad only if enough seconds have passed since
 * the last one. A failed Audience Network load creates and loads a Google Mobile Ads interstitial,
 * which is then preferred. The last-show time and minimum wait are kept in the private
 * s10CamerahdlastTime preferences as seconds since midnight, and leaving the splash goes through
 * nextActivity.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.renbenix.camerahd.R;
import com.renbenix.camerahd.fiction.main.privacy.CameraS10PrivacyActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

public class SplashLoadS10Camera extends Activity {
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set when the next screen is launched; later calls to nextActivity then do nothing.
     */
    private boolean checkintent = false;
    private String checkLocal = "";
    private String data = "";
    private Boolean checkShowAds = true;
    String urlData = "http://ip-api.com/json/";
    /**
     * Minimum seconds between interstitials; it is reloaded from fbltshow before each check and
     * raised when an ad is clicked.
     */
    private long s10CamerahdAdslimitTime = 60;
    public boolean check_isremovead = false;

    private final String TAG = "s10Camerahd";
    private long s10CamerahdfbltsInterstitial = -999 * 1000L;
    /** Runs the splash's delayed steps; cleared when the splash is destroyed. */
    private final Handler handler1 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        if (spref.contains("is_remove_ad")) {
            check_isremovead = spref.getBoolean("is_remove_ad", false);
        }

        if (check_isremovead) {
            nextActivity();
        } else {
            interstitialAd = newInterstitialAd();
            checkCTApp();
        }
    }

    /**
     * Initializes Audience Network and starts loading its interstitial. A load error creates and
     * loads the fallback Google interstitial, and once that exists checkCTApp is steered to
     * showInterstitialgg. A click sets the wait to 190 seconds and saves it, and dismissal moves
     * on.
     */
    private InterstitialAd newInterstitialAd() {
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                mInterstitialAd = newInterstitialAdgg();
                loadInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                s10CamerahdAdslimitTime = 190;
                doSaveLastTime();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                nextActivity();
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());

        return interstitialAd;
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        handler1.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Shows the loaded ad when at least the stored wait (default 90) has passed. With last 36000
     * (10:00:00), wait 90 and now 36120, 120 >= 90, so 36120 is saved as the new last time and the
     * ad is shown. If the ad is not yet loaded and no fallback exists, the user goes straight on.
     */
    private void showInterstitial() {
        long currentTime = getCurrentTime();
        SharedPreferences sharedPreferences = getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            s10CamerahdfbltsInterstitial = sharedPreferences.getLong("s10CamerahdfbltsInterstitialApp", 0);
            s10CamerahdAdslimitTime = sharedPreferences.getLong("fbltshow", 90);
        }
        if (currentTime - s10CamerahdfbltsInterstitial >= s10CamerahdAdslimitTime) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                s10CamerahdfbltsInterstitial = currentTime;
                doSaveLastTime();
                interstitialAd.show();
            } else {
                if (mInterstitialAd == null)
                    nextActivity();
            }
        } else nextActivity();
    }

    /**
     * Launches the privacy screen once and finishes the splash 2688 ms later. That step uses a new
     * local Handler rather than handler1, so onDestroy does not cancel it.
     */
    private void nextActivity() {
        if (!checkintent) {
            Intent i = new Intent(SplashLoadS10Camera.this, CameraS10PrivacyActivity.class);
            startActivity(i);
            checkintent = true;

            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2688);
        }
    }

    /**
     * Writes the last-show time, the wait and checkShowAds; apply() saves to disk asynchronously,
     * while the fields already hold the values.
     */
    public void doSaveLastTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("s10CamerahdfbltsInterstitialApp", s10CamerahdfbltsInterstitial);
        editor.putLong("fbltshow", s10CamerahdAdslimitTime);
        editor.putBoolean("checkShowAds", checkShowAds);
        editor.apply();
    }

    // Seconds elapsed since midnight
    private long getCurrentTime() {
        // Ranges from 0 to 86399 (14:05:30 gives 50730) and resets to 0 at midnight.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int mnt = c.get(Calendar.MINUTE);
        int sc = c.get(Calendar.SECOND);
        return hour * 60 * 60 + mnt * 60 + sc;
    }

    /**
     * Builds the fallback interstitial, whose load is started by loadInterstitial. A click adds 90
     * seconds to the wait, and closing the ad moves on. Failed loads are ignored, so
     * showInterstitialgg later finds no loaded ad and moves on.
     */
    private com.google.android.gms.ads.InterstitialAd newInterstitialAdgg() {
        com.google.android.gms.ads.InterstitialAd interstitialAdgg = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAdgg.setAdUnitId("ca-app-pub");
        interstitialAdgg.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                s10CamerahdAdslimitTime += 90;
                doSaveLastTime();
            }

            @Override
            public void onAdClosed() {
                nextActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitialAdgg;
    }

    /**
     * Requires the stored wait (default 0) plus 60 seconds. With last 36000, wait 90 and now
     * 36120, 120 is under 150, so no ad is shown.
     */
    private void showInterstitialgg() {
        long currentTime = getCurrentTime();
        long timeplus = 60;
        SharedPreferences sharedPreferences = getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            s10CamerahdfbltsInterstitial = sharedPreferences.getLong("s10CamerahdfbltsInterstitialApp", 0);
            s10CamerahdAdslimitTime = sharedPreferences.getLong("fbltshow", 0);
        }
        if (currentTime - s10CamerahdfbltsInterstitial < s10CamerahdAdslimitTime + timeplus) {
            nextActivity();
        } else {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                s10CamerahdfbltsInterstitial = currentTime;
                doSaveLastTime();
                mInterstitialAd.show();
            } else {
                nextActivity();
            }

        }

    }

    /**
     * mInterstitialAd must already exist, as created by newInterstitialAdgg.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * After 3333 ms under a loading dialog, skips the ad if fewer than wait + 60 seconds have
     * passed. Otherwise it shows a second dialog and, 3234 ms later, tries the fallback ad if it
     * exists, else the Audience Network ad.
     */
    private void checkCTApp() {

        final long currentTime = getCurrentTime();
        SharedPreferences sharedPreferences = getSharedPreferences("s10CamerahdlastTime", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            s10CamerahdfbltsInterstitial = sharedPreferences.getLong("s10CamerahdfbltsInterstitialApp", 0);
            s10CamerahdAdslimitTime = sharedPreferences.getLong("fbltshow", 0);
        }

        // A stored time later than now means midnight has passed since it was saved (for example
        // 86000 stored, now 300). Resetting it to now makes the check below skip the ad this time.
        if (currentTime - s10CamerahdfbltsInterstitial < 0) {
            s10CamerahdfbltsInterstitial = currentTime;
            doSaveLastTime();
        }

        final ProgressDialog dialogLoadingSplash = ProgressDialog.show(this, "", "Loading. Please wait...", true);

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the currentTime captured before the delay.
                if (currentTime - s10CamerahdfbltsInterstitial < s10CamerahdAdslimitTime + 60) {
                    nextActivity();
                } else {

                    final ProgressDialog dialogLoadingAds = ProgressDialog.show(SplashLoadS10Camera.this, "", "Loading...", true);
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With data empty, an ad is attempted directly; otherwise checkShowAds
                            // must also be true.
                            if (data.equals("")) {
                                if (mInterstitialAd != null) {
                                    showInterstitialgg();
                                } else
                                    showInterstitial();
                            } else {
                                if (checkShowAds) {
                                    if (mInterstitialAd != null) {
                                        showInterstitialgg();
                                    } else
                                        showInterstitial();
                                } else nextActivity();
                            }

                            dialogLoadingAds.dismiss();
                        }
                    }, 3234);
                }
                dialogLoadingSplash.dismiss();
            }

        }, 3333);
    }
    

}
