/*
 * Abstract base for the app's screens that puts each screen's layout inside a shared frame with a
 * splash view, a banner strip and a side drawer. It drives banner and interstitial ads, the
 * consent flow, in-app purchases, game sign-in and timed update and recommendation checks through
 * the activity lifecycle. Startup runs through initActivity, which loads the frame and config,
 * picks a splash timing and then runs onStartupSetup. A later setContentView fills the frame and
 * calls setupAdsOnLayout, which picks the ad and consent path from flag bits. Two bit sets steer
 * the logic: featureFlags from the caller and features read from preferences.
 */
package app.base;

import ads.AdConfig;
import ads.AdConfigTask;
import billing.BillingManager;
import consent.AdsSettings;
import consent.ConsentStrategy;
import consent.PremiumResult;
import core.ConsentManager;
import core.LocaleHelper;
import core.PurchaseEvent;
import dialogs.ConfirmDialog;
import games.GamesClientHelper;
import promo.PromoDialog;
import promo.PromoDialogTask;
import recommendations.RecommendationLoader;
import com.dranotia.skitracker.R;
import sidemenu.SideMenuAdapter;
import sidemenu.SideMenuHeaderItem;
import sidemenu.SideMenuHeaderViews;
import sidemenu.SideMenuItem;
import util.Analytics;
import util.AppConfig;
import util.AppIds;
import util.AppUtils;
import utils.ReceiverCompat;
import app.theme.ThemeMode;

import com.examobile.applib.utils.PermissionManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The default onCreate gives flags 1 and side-menu index 1. A subclass can call initWithFlags,
 * initWithLayout or initActivity instead to choose other bits. Any setContentView call must come
 * after that init call, because the overrides inflate into contentContainer, which initActivity
 * looks up.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Cached preferences object, filled on first use by getPrefs so that the preference lookup
     * runs only once per activity.
     */
    private SharedPreferences prefs;
    /**
     * Wrapper built by wrapListener for the current interstitial request; each load replaces it.
     * Both the load callback and the full-screen callbacks report through it.
     */
    private AdListener interstitialListener;
    /**
     * Most recently loaded interstitial. The delayed runnable in wrapListener shows it, so it must
     * be stored before the listener's onAdLoaded runs.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set true on a banner load and false on a failure. The banner click listener reads it to
     * choose between opening the store link and doing nothing while online.
     */
    private boolean adLoaded;
    private ImageView logoView;
    private Analytics analytics;
    private boolean adsBlocked;
    /**
     * Gates logDebug output and is passed to the game helper's debug log when the helper is
     * created.
     */
    protected boolean debugLogging;
    /**
     * Created in initActivity on the thread running onCreate. The splash, startup and update-check
     * runnables are posted on it with fixed delays.
     */
    private Handler handler;
    private AppConfig appConfig;
    /**
     * Bit set read from the "Feat" preference, with defaultFeatures as the fallback. It is
     * reloaded in onStart and on the config-updated broadcast. isExitDialogEnabled,
     * isRecommendationEnabled, hasLauncherAnim and similar checks test single bits of it. Each of
     * those checks also needs a matching caller flag bit in featureFlags.
     */
    private int features;
    /**
     * Fallback for the "Feat" preference, set only by initActivity. Before that call it is 0.
     */
    private int defaultFeatures;
    /**
     * The container view from the base layout that holds the screen's own content. It stays hidden
     * during the launcher splash until the 3700 ms runnable shows it.
     */
    protected View contentContainer;
    private AdListener externalAdListener;
    /**
     * Consent and banner manager, created once by initConsentManagerFull and null before that.
     * This is why most uses check it first.
     */
    private ConsentManager adManager;
    private ConsentManager.Listener consentListener;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Registered only on API levels above S_V2. It is removed just before default back handling so
     * that the dispatcher does not route the press back into onBackPressed.
     */
    OnBackPressedCallback backCallback;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits.
     */
    private long lastBackPressTime;
    private DrawerLayout drawerLayout;
    private View footerView;
    private SideMenuAdapter sideMenuAdapter;
    private SideMenuHeaderViews sideMenuHeader;
    private ImageView drawerLogo;
    /**
     * Billing manager built by initConsentManager, which runs only when getAdState() is 0. In
     * every other case it stays null, so each use checks it.
     */
    private BillingManager rateManager;
    /**
     * Shown when a purchase starts and dismissed by onSetupResult. The offline branch of
     * onPurchaseStarted cancels it.
     */
    @Nullable
    private ProgressDialog progressDialog;
    /**
     * Receiver registered in onStartupSetup and unregistered in onDestroy when it was created.
     */
    private ActionReceiver actionReceiver;
    protected GamesClientHelper gameHelper;
    /**
     * Full-screen loader shown while an interstitial or the consent flow loads. dismissLoader sets
     * it back to null, so showLoader builds a fresh dialog on each use.
     */
    private Dialog loaderDialog;
    /**
     * Limit for waiting on an interstitial, 10,000 ms by default. requestInterstitial replaces it
     * with its timeout, and it also serves as the timeout of the fallback AdConfig objects.
     */
    private long adTimeoutMs = 10 * 1000;
    /**
     * Start time of the current interstitial request. wrapListener subtracts it from the current
     * time to decide whether a result came in time.
     */
    private long adRequestTime = 0;
    /**
     * While true, onPause, onStop and onDestroy stop app sound. Store and feedback actions clear
     * it so that leaving for them skips that stop, and onRestart, onStart and onResume set it
     * again.
     */
    protected boolean soundEnabled = true;
    /**
     * False while the launcher splash runs. onBackPressed ignores presses until it becomes true.
     */
    protected boolean uiReady = true;
    /**
     * Tracks window focus so that onResume reapplies fullscreen only when the window already has
     * focus.
     */
    protected boolean windowFocused = true;
    /**
     * Set when no splash animation will trigger the update check. onPostResume then clears it and
     * schedules the check once.
     */
    protected boolean pendingUpdateCheck = false;
    protected boolean adResultReceived = false; // response was received?
    /**
     * Caller-chosen bit set tested by hasFeature, for example 1 for banners, 4 for billing, 4096,
     * 8192 and 16384 for the consent manager paths, and 2048 for analytics events. addFeature can
     * only add bits to it.
     */
    private int featureFlags = 1;
    /**
     * Together with onCreateFinished, this coordinates a consent dialog that finishes with true
     * against the first onStart. Whichever of the two happens second calls onAdsLoaded.
     */
    private boolean consentFinishedDelayed = false;
    private boolean onCreateFinished = false;
    /**
     * True while the consent manager's own banner is shown in place of the AdView. When it is
     * true, onConsentDialogFinished shows that banner again after consent.
     */
    private boolean exaAdsActive = false;
    /**
     * Set when consent is changed to false. onResume then reopens the consent form once and clears
     * the flag.
     */
    private boolean consentDeclined = false;
    /**
     * Set once a consent path has called onAdsLoaded. The 3000 ms safety runnable checks it to
     * avoid finishing twice.
     */
    public boolean consentDialogFinished = false;
    private boolean onConsentReturned = false;
    /**
     * Promo dialog delivered by loadConsent. showSplash shows it once and then clears it, so a
     * later showSplash takes the plain branch.
     */
    private PromoDialog pendingDialog = null;
    protected boolean exitDialogShown = false;
    /**
     * Set from the layoutID argument of initActivity and passed to GamesClientHelper when the
     * helper is created.
     */
    protected int sideMenuIndex = 1;

    /**
     * Registers with LocaleHelper at construction time, before onCreate runs, so locale handling
     * applies from the start.
     */
    public BaseActivity() {
        LocaleHelper.register(this);
    }

    protected static void logWarning(String i) {
        Log.w("Applib BaseActivity ", "AppLib Warning: " + i);
    }

    /**
     * Uses commit(), so the time is written before the method returns. shouldShowRecommendation
     * compares against this stored time.
     */
    private void saveRecommendationTime() {
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
    }

    /**
     * The 100 passed here is the delay wrapListener waits after a load before showing the ad, not
     * a limit on loading. The loading limit is adTimeoutMs.
     */
    private void loadInterstitial(String unitId, final AdListener listener) {
        loadInterstitialWithTimeout(unitId, listener, 100);
    }

    /**
     * Builds the request, replaces interstitialListener with a wrapper and starts an asynchronous
     * load. Every later event from the ad, whether loaded, failed, shown or closed, reaches the
     * caller's listener through that wrapper.
     */
    private void loadInterstitialWithTimeout(String unitId, final AdListener listener, long timeout) {
        final AdRequest adRequest = buildAdRequest();
        this.interstitialListener = wrapListener(listener, timeout);
        InterstitialAd.load(this, unitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        // The ad is kept in a field because the delayed show in wrapListener runs
                        // later and reads interstitialAd, not the callback argument.
                        interstitialAd = ad;

                        // Translates the full-screen content events into the older AdListener
                        // calls, so callers handle a single listener type for both load and
                        // display.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                BaseActivity.this.interstitialListener.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                BaseActivity.this.interstitialListener.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                                super.onAdFailedToShowFullScreenContent(error);
                                // A failure to show is reported as a load failure, with no
                                // response info, so callers see one failure path.
                                BaseActivity.this.interstitialListener.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain(), error.getCause(), null));
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                BaseActivity.this.interstitialListener.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                BaseActivity.this.interstitialListener.onAdOpened();
                            }
                        });

                        // Called only after the full-screen callback is attached, so a show
                        // triggered by the wrapper always has its events routed.
                        BaseActivity.this.interstitialListener.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        BaseActivity.this.interstitialListener.onAdFailedToLoad(error);
                    }
                });
    }

    /**
     * Default of 86,400,000 ms (24 hours) between recommendation generations, unless the
     * "AutoRecomTimeout" preference overrides it.
     */
    private long getAutoRecomTimeout() {
        return getPrefs().getLong("AutoRecomTimeout", 86400000L);
    }

    /**
     * Returns 0 for premium or ad-block owners, which collapses the banner strip. Otherwise it
     * converts getBannerHeightDp to pixels, for example 90 dp at density 2.0 gives
     * Math.round(180.0) = 180 px.
     */
    private int getBannerHeight() {
        return (AppUtils.isPremium(this) || AppUtils.isAdBlockOwned(this)) ? 0 : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerHeightDp(), this.getResources().getDisplayMetrics()));
    }

    /**
     * The null check keeps the callback from being added twice. The version test limits it to API
     * levels newer than S_V2, and on those levels the callback forwards every back press to
     * onBackPressed.
     */
    private void registerBackCallback() {

        if (null == backCallback && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    BaseActivity.this.onBackPressed();
                }
            };
            getOnBackPressedDispatcher().addCallback(BaseActivity.this, backCallback);
        }
    }

    /**
     * Resets the billing manager and then starts its show flow. It does nothing when billing was
     * never set up, which happens when getAdState() was not 0.
     */
    private void showRecommendation() {
        if (null != rateManager) {
            rateManager.reset();
            rateManager.show(this);
        }
    }

    /**
     * Creates a fresh AdView with the adaptive size, attaches a listener that also feeds
     * externalAdListener, swaps it into the container and loads it.
     */
    private void loadBannerAd(RelativeLayout container, String unitId) {
        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        final AdView adView = new AdView(this);
        adView.setAdUnitId(unitId);
        adView.setAdSize(getAdSize());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                if (null != externalAdListener) {
                    externalAdListener.onAdClicked();
                }
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (null != externalAdListener) {
                    externalAdListener.onAdClosed();
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // On failure the logo placeholder appears unless isAdHidden(), and the banner
                // strip is hidden first. The consent-manager branches below may show it again.
                adLoaded = false;
                logWarning("FAILED TO LOAD ADS: " + errorCode.getCode());
                if (null != logoView && !isAdHidden()) {
                    logoView.setVisibility(View.VISIBLE);
                }
                super.onAdFailedToLoad(errorCode);
                if (null != externalAdListener) {
                    externalAdListener.onAdFailedToLoad(errorCode);
                }
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.GONE);
                }
                // With bit 4096 or 8192, a no-fill error when isExaEnabled() is true hands the
                // strip to the consent manager's banner. Any other error only asks the manager to
                // load its banner.
                if (hasFeature(4096) || hasFeature(8192)) {
                    if (errorCode.getCode() == AdRequest.ERROR_CODE_NO_FILL && adManager.isExaEnabled()) {
                        adManager.showBanner(BaseActivity.this, getBannerMode());
                        exaAdsActive = true;
                        // The AdView is removed so that the strip holds only the manager's banner.
                        // The strip stays hidden until consent completes, and
                        // onConsentDialogFinished shows it when exaAdsActive is set.
                        if (bannerLayout.getChildCount() > 0) {
                            bannerLayout.removeAllViewsInLayout();
                        }

                        bannerLayout.setVisibility(View.VISIBLE);
                        if (!adManager.isConsentCompleted()) {
                            adManager.setBannerVisibility(View.GONE);
                        }

                        Log.d("Applib 268", "setupExaAds");
                    } else {
                        adManager.loadBanner(getBannerMode());
                        exaAdsActive = false;
                        Log.d("Applib 268", "disableExaAds");
                    }
                } else if (hasFeature(16384)) {
                    if (bannerLayout != null) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                    adManager.showBanner(BaseActivity.this, getBannerMode());
                    exaAdsActive = true;
                    Log.d("Applib 268", "setupExaAds");
                }
            }

            @Override
            public void onAdImpression() {
                if (null != externalAdListener) {
                    externalAdListener.onAdImpression();
                }
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // On success the logo placeholder is hidden and the strip is shown. With any of
                // the consent bits, the manager also loads its banner mode.
                adLoaded = true;
                if (null != logoView) {
                    logoView.setVisibility(View.GONE);
                }
                super.onAdLoaded();
                if (null != externalAdListener) {
                    externalAdListener.onAdLoaded();
                }
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
                if (bannerLayout != null) {
                    bannerLayout.setVisibility(View.VISIBLE);

                }
                if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
                    adManager.loadBanner(getBannerMode());
                }
            }

            @Override
            public void onAdOpened() {
                if (null != externalAdListener) {
                    externalAdListener.onAdOpened();
                }
                super.onAdOpened();
            }
        });
        // Scans the container and removes AdView children so that an earlier banner is replaced
        // rather than stacked with the new one.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                container.removeView((AdView) container.getChildAt(i));
            }
        }
        container.addView(adView);

        // Any exception from building the request or loading it is swallowed, which leaves the
        // view in place without an ad.
        try {
            AdRequest request = buildAdRequestAlt();
            adView.loadAd(request);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the billing manager with the app's product ids. Each listener callback re-posts its
     * work with runOnUiThread because dialogs and views are touched there.
     */
    private void initConsentManager() {
        rateManager = new BillingManager.Builder(this, getAdIds())
                .setListener(new BillingManager.Listener() {
                    @Override
                    public void onSetupResult(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                if (!success) {
                                    new AlertDialog.Builder(BaseActivity.this)
                                            .setMessage(R.string.applib_purchaseUnavailable)
                                            .setPositiveButton("OK", null)
                                            .create()
                                            .show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onPurchaseResult(final String sku, final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The SKU is matched against the ad-block, premium and promo ids
                                // in that order, and an unknown SKU changes nothing. Ownership is
                                // stored as the success value, so a failed result stores false.
                                if (sku.equals(getAdIds().getAdBlockId())) {
                                    AppUtils.setAdBlockOwned(getApplicationContext(), success);
                                    refreshBanner();
                                    // The restored hooks run only on success, while refreshBanner
                                    // runs either way so that the strip height follows the stored
                                    // ownership.
                                    if (success) {
                                        onAdBlockRestored();
                                    }
                                } else if (sku.equals(getAdIds().getPremiumId())) {
                                    AppUtils.setPremiumOwned(getApplicationContext(), success);
                                    refreshBanner();
                                    if (success) {
                                        onPremiumRestored();
                                        // The paid-premium analytics event is sent only when flag
                                        // bit 2048 is set.
                                        if (hasFeature(2048)) {
                                            Analytics.getInstance(BaseActivity.this).sendEvent("Premium", "PAID", "purchased", 1L);
                                        }
                                    }
                                } else if (sku.equals(getAdIds().getPromoId())) {
                                    AppUtils.setPromoOwned(getApplicationContext(), success);
                                    refreshBanner();
                                    if (success) {
                                        onPromoRestored();
                                        if (hasFeature(2048)) {
                                            Analytics.getInstance(BaseActivity.this).sendEvent("Premium", "PAID_PROMO", "purchased", 1L);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onPurchaseEvent(final PurchaseEvent event) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Purchase events are routed to the per-product hook by the same
                                // SKU matching as onPurchaseResult.
                                if (event.getSku().equals(getAdIds().getAdBlockId())) {
                                    onAdBlockPurchased(event);
                                } else if (event.getSku().equals(getAdIds().getPremiumId())) {
                                    onPremiumPurchased(event);
                                } else if (event.getSku().equals(getAdIds().getPromoId())) {
                                    onPromoPurchased(event);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPurchaseStarted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-cancelable progress dialog is shown while the purchase
                                // starts. The dialog is dismissed in onSetupResult or cancelled in
                                // the offline branch below.
                                progressDialog = new ProgressDialog(BaseActivity.this);
                                progressDialog.setMessage(getString(R.string.applib_loading));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // When offline, the dialog is cancelled at once and the store is
                                // opened through openPurchaseScreen, which also clears
                                // soundEnabled.
                                if (isOnline()) {
                                    rateManager.startTracking();
                                } else {
                                    progressDialog.cancel();
                                    openPurchaseScreen();
                                }

                            }
                        });
                    }
                })
                .build();

    }

    // Startup work: game services, billing, broadcast receiver, drawer and back handling
    private void onStartupSetup() {

        soundEnabled = true;
        // Game sign-in is set up only for activities that implement GamesClientHelper.Listener.
        // The logged-in state comes from the preference that onStop writes.
        if (this instanceof GamesClientHelper.Listener) {
            if (null == gameHelper) {
                getGameHelperInstance();
            }

            gameHelper.setLoggedIn(getSharedPreferences("APPLIB_PREFS", MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false));
            gameHelper.setListener(((GamesClientHelper.Listener) this));
        }

        // Billing setup needs flag bit 4, and initAdsFormAlt further requires getAdState() to be
        // 0.
        if (hasFeature(4)) {
            initAdsFormAlt();
        }

        // These are the actions handled by ActionReceiver. An action not listed here never reaches
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.examobile.applib.activity.AlertActivity.FINISH_REQUEST");
        filter.addAction("com.examobile.applib.activity.AlertActivity.BUY_ADBLOCK");
        filter.addAction("com.examobile.applib.activity.AlertActivity.A4UCLOSING");
        filter.addAction("SHARE_SELECTED");
        filter.addAction("RATE_US_CLICKED");
        filter.addAction("a4u_config_updated");

        actionReceiver = new ActionReceiver();
        // Registered as not exported, so other apps cannot deliver these actions to it.
        ReceiverCompat.registerReceiver(this, actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);


        // The drawer is set up before the back callback, so the first back press can already close
        // an open drawer.
        setupDrawer();
        registerBackCallback();
    }

    /**
     * Copies colours, text and icon into the cached header views. A text size of -1 keeps the
     * layout's size, and any other value is applied in pixels, since unit 0 is COMPLEX_UNIT_PX.
     */
    private void applySideMenuHeader(SideMenuHeaderItem item) {
        sideMenuHeader.container.setBackgroundColor(item.getBackgroundColor());
        sideMenuHeader.title.setText(item.getTitle());
        sideMenuHeader.title.setTextColor(item.getTextColor());
        sideMenuHeader.icon.setImageDrawable(item.getIcon());

        if (item.getTextSize() != -1) {
            sideMenuHeader.title.setTextSize(0, item.getTextSize());
        }

        Log.d("AppLib230", "Set side menu header contentt");
        sideMenuHeader.container.invalidate();
    }

    /**
     * Needs caller bit 32 together with preference bit 2 and no premium, the last two checked by
     * isExitDialogEnabled.
     */
    private boolean shouldConfirmExit() {
        return hasFeature(32) && isExitDialogEnabled();
    }

    private void startRecommendationFlow() {
        if (null != rateManager) {
            rateManager.startTracking();
        }
    }

    /**
     * True when more time than getAutoRecomTimeout has passed since the stored time. Example: a
     * stored 0 always passes, while a stamp from one hour ago against 86,400,000 ms does not.
     */
    private boolean shouldShowRecommendation() {
        return isRecommendationEnabled() && (System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0) > getAutoRecomTimeout());
    }

    /**
     * Runs 500 ms after posting. It may start the config update, and it may stamp the
     * recommendation time.
     */
    private void scheduleUpdateCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The update step needs caller bit 64 and an ad state below 2. It is also
                // throttled by the "a4uUptime" stamp.
                if (hasFeature(64) && getAdState() < 2) {

                    long lastUptime = AppUtils.getPreferences(BaseActivity.this).getLong("a4uUptime", 0);
                    // Example: with the default "UpdateDelay" of 8,640,000 ms, a stamp 9,000,000
                    // ms old triggers checkUpdate when online and then stores the current time.
                    if (System.currentTimeMillis() - lastUptime > getPrefs().getLong("UpdateDelay", 8640000L) && isOnline()) {
                        checkUpdate();
                        SharedPreferences.Editor e = AppUtils.getPreferences(BaseActivity.this).edit();
                        e.putLong("a4uUptime", System.currentTimeMillis());
                        e.apply();
                    }
                }
                // Only the recommendation timestamp is saved here. Both conditions are also
                // checked again inside shouldShowRecommendation.
                if (isRecommendationEnabled() && isOnline() && shouldShowRecommendation()) {
                    saveRecommendationTime();
                }

            }
        }, 500);
    }

    /**
     * Preference bit 4 without premium, for example features 12 (4|8) gives true for a non-premium
     * user.
     */
    private boolean isFeatureEnabled4() {
        return ((features & 4) == 4 && !isPremium());
    }

    /**
     * An animated splash needs caller bit 512 together with preference bit 4 for a non-premium
     * user.
     */
    private boolean hasAnimatedSplash() {
        return (hasFeature(512) && isFeatureEnabled4());
    }

    // Show cutom splash screen or promo dialog
    private void showSplash() {

        // The dialog branch hides the splash and schedules the update check only when the dialog
        // is dismissed. It does not make contentContainer visible; the 3700 ms runnable in
        // initActivity does that.
        if (pendingDialog != null && !isPremium()) {
            pendingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    View spinner = findViewById(R.id.splash);
                    if (null != spinner) {
                        spinner.clearAnimation();
                        spinner.setVisibility(View.GONE);
                        scheduleUpdateCheck();
                    }
                }
            });
            // The dialog is skipped when the activity is finishing. pendingDialog is cleared only
            // after a real show, so a later call can still show it.
            if (!isFinishing()) {
                pendingDialog.show();
                pendingDialog = null;
            }
            // While the dialog is up, the splash image is cleared but the view stays until
            // dismissal.
            View spinner = findViewById(R.id.splash);
            if (null != spinner) {
                spinner.clearAnimation();
                ((ImageView) spinner).setImageDrawable(null);
            }

        } else {
            // The plain path shows the content, hides the splash and schedules the update check
            // right away.
            contentContainer.setVisibility(View.VISIBLE);
            View spinner = findViewById(R.id.splash);
            if (null != spinner) {
                spinner.clearAnimation();
                spinner.setVisibility(View.GONE);
            }
            scheduleUpdateCheck();

        }


    }

    /**
     * Stops the billing manager's tracking when it exists. The manager exists only when
     * getAdState() was 0 at startup.
     */
    private void stopRecommendation() {
        if (null != rateManager) {
            rateManager.stopTracking2();
        }
    }

    /**
     * The premium result is ignored; only the onConsentShown hook is called.
     */
    private void onConsentResult(PremiumResult premiumResult) {
        onConsentShown();
    }

    /**
     * Opens the permission settings through PermissionManager. Success and error are both ignored,
     * so nothing refreshes afterwards.
     */
    private void showPermissionPrompt() {
        PermissionManager.getInstance().showSettings(this, new PermissionManager.Callback() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Loads the promo dialog asynchronously when online and not premium, otherwise clears
     * pendingDialog. On success it calls showSplash, which may run again later from the 3000 ms
     * timer in initActivity.
     */
    private void loadConsent(final boolean show) {
        if (isOnline() && !isPremium()) {

            new PromoDialogTask(this, show) {

                @Override
                public void onLoaded(PromoDialog dialog, boolean success) {
                    pendingDialog = dialog;
                    if (success) {

                        showSplash();
                    }
                }
            }.execute();
        } else {
            pendingDialog = null;
        }
    }

    /**
     * When online, opens the rate link and then calls the rate hook, with a toast if no app can
     * handle the link. When offline, it clears soundEnabled and opens the store.
     */
    protected void openStoreLink() {
        if (isOnline()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_storeLinkRate)));
                startActivity(intent);
                onRateAppHook();
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, R.string.base_unable_to_start, Toast.LENGTH_LONG).show();
            }
        } else {
            soundEnabled = false;
            openPurchaseScreen();
        }

    }

    protected void showToast(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }

    /**
     * Gets the width in dp from the screen and truncates it. Example: 1080 px at density 2.625
     * gives (int) 411.43 = 411 dp, which is used with a maximum height of getBannerHeightDp().
     */
    protected AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, getBannerHeightDp());
    }

    /**
     * Empty hook, called on the UI thread by onPurchaseEvent when the event SKU matches the promo
     * id.
     */
    protected void onPromoPurchased(PurchaseEvent event) {

    }

    public int getStartIconRes() {
        if (null != appConfig) {
            return appConfig.getStartIconRes();
        } else {
            return R.drawable.applib_drawer_home;
        }
    }

    /**
     * Empty hook, called on the UI thread by onPurchaseEvent when the event SKU matches the
     * premium id.
     */
    protected void onPremiumPurchased(PurchaseEvent event) {

    }

    protected String getPrivacyLink() {
        return null != appConfig ? appConfig.getPrivacyLink() : "nolink";
    }

    /**
     * Empty hook, called on the UI thread by onPurchaseEvent when the event SKU matches the
     * ad-block id.
     */
    protected void onAdBlockPurchased(PurchaseEvent event) {

    }

    /**
     * Returns 0 when no config is loaded. State 0 enables billing, recommendations and activity
     * results for billing, and any state below 2 allows the update check.
     */
    protected byte getAdState() {

        return null != appConfig ? appConfig.getAdState() : 0;
    }

    /**
     * Uses the localized label resource when one is set, otherwise the plain label text from the
     * manifest.
     */
    public String getAppName() {
        ApplicationInfo app = getApplicationInfo();
        if (app.labelRes != 0) {
            return getString(app.labelRes);
        } else {
            return app.nonLocalizedLabel.toString();
        }
    }

    /**
     * Called from the consent listener's onPurchaseRequested. By default it runs the same flow as
     * the remove-ads menu item.
     */
    protected void onBuyRequest() {
        handleBuyAdBlock();
    }

    /**
     * Empty hook, called when a consent path finishes or is skipped. It can run more than once,
     * for example on each setContentView for owners of both ad-block and premium with bit 4096.
     */
    protected void onAdsLoaded() {

    }

    /**
     * Used both for the strip height in getBannerHeight and as the maximum height of the adaptive
     * banner in getAdSize.
     */
    protected int getBannerHeightDp() {
        return 90;
    }

    protected void onConsentAccepted() {

    }

    /**
     * Without config, a fallback is built with type "AM" and adTimeoutMs as its timeout.
     * refreshBanner loads an AdView only for type "AM".
     */
    protected AdConfig getAdConfig() {
        return (null != appConfig ? appConfig.getAdConfig() : new AdConfig("AM", "BN", "0", adTimeoutMs));
    }

    protected void onConsentDeclined() {

    }

    protected int getLogoRes() {
        return null != appConfig ? appConfig.getLogoRes() : R.drawable.applib_logo_small;
    }

    protected void onConsentUpdate() {

    }

    /**
     * Banner mode passed to every consent-manager banner call in this class.
     */
    protected ConsentManager.BannerMode getBannerMode() {
        return ConsentManager.BannerMode.BANNER_ROTATING;
    }

    protected void onConsentShown() {

    }

    /**
     * Reads appConfig without a null check, so it needs initActivity to have loaded the config
     * first.
     */
    public AppIds getAdIds() {
        return appConfig.getAdIds();
    }

    protected void onConsentRefresh() {

    }

    /**
     * Returned as null by default and passed to the ConsentManager constructor.
     */
    protected AdsSettings getAdsSettings() {
        return null;
    }

    protected void onConsentFormShown() {

    }

    /**
     * Returned as null by default. A non-null strategy with bit 4096 makes onBackPressed ignore
     * presses until consent completes.
     */
    protected ConsentStrategy getConsentStrategy() {
        return null;
    }

    /**
     * Uses layout index 1 with the chosen flags.
     */
    protected void initWithFlags(Bundle inState, int flags) {
        initWithLayout(inState, flags, 1);
    }

    protected ConsentManager getAdManager() {
        return adManager;
    }

    /**
     * Passes the current defaultFeatures field, which is 0 unless an earlier initActivity set it.
     */
    protected void initWithLayout(Bundle inState, int flags, int layoutID) {
        initActivity(inState, flags, layoutID, defaultFeatures);
    }

    /**
     * Returns null by default. The drawer listener hides this view instead of the banner when the
     * layout has no banner strip.
     */
    protected View getSideMenuAnchor() {
        return null;
    }

    /**
     * Runs AppCompatActivity.onCreate itself, so it takes the place of the superclass call. It
     * then sets up state, loads the config, installs the base layout and picks one of three
     * startup timings.
     */
    protected void initActivity(Bundle inState, int flags, int layoutID, int defaultFeatures) {

        super.onCreate(inState);
        uiReady = false;
        this.featureFlags = flags;
        this.defaultFeatures = defaultFeatures;

        handler = new Handler();
        // The preference bits are read before any check that uses them, including
        // hasAnimatedSplash and hasLauncherAnim below.
        features = getPrefs().getInt("Feat", this.defaultFeatures);
        setSideMenuIndex(layoutID);
        appConfig = AppConfig.load(getApplicationContext());
        // Uses the superclass method because this class's setContentView overrides inflate into
        // contentContainer, which does not exist yet.
        super.setContentView(R.layout.applib_base_layout);

        contentContainer = findViewById(R.id.container);

        // Only launcher starts get a splash. Other starts show content at once and leave the
        // update check to onPostResume.
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (hasLauncherAnim()) {

                // Animated timeline: a 300 ms fade-in; at 600 ms the promo load, startup setup and
                // recommendations start; at 3000 ms showSplash runs; at 3700 ms the content
                // appears and back presses are accepted.
                if (hasAnimatedSplash()) {
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    findViewById(R.id.splash).startAnimation(animation);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadConsent(false);
                            onStartupSetup();
                            loadRecommendations();
                        }
                    }, 600);

                    handler.postDelayed(new Runnable() {
                        public void run() {

                            showSplash();
                        }
                    }, 3000);
                } else {
                    // Non-animated timeline: the fade-in's end schedules the update check, and
                    // startup setup runs at 300 ms.
                    AnimationSet animFadeIn = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.applib_fade_in);
                    animFadeIn.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            scheduleUpdateCheck();
                        }
                    });

                    findViewById(R.id.splash).startAnimation(animFadeIn);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onStartupSetup();
                            loadRecommendations();
                        }
                    }, 300);
                }
                // Shared by both splash timelines. Until this runs, uiReady stays false and the
                // content stays hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentContainer.setVisibility(View.VISIBLE);
                        uiReady = true;
                    }
                }, 3700);

            } else {

                // A launcher start without launcher animation shows content at once. The promo
                // dialog is requested with its show argument set to true only when the animated
                // splash would apply.
                if (hasAnimatedSplash()) {
                    loadConsent(true);
                } else {
                    pendingUpdateCheck = true;
                }

                contentContainer.setVisibility(View.VISIBLE);
                onStartupSetup();
                uiReady = true;
            }
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            onStartupSetup();
            uiReady = true;
            pendingUpdateCheck = true;
        }
        // Sends the entry analytics event only when flag bit 2048 is set.
        if (hasFeature(2048)) {
            Analytics.getInstance(this).sendEvent("Premium", "Enter", "Entered", 1L);
        }
        // After PermissionManager initialises, the drawer is rebuilt so that the permission item
        // 900 can appear once isAvailable() holds.
        if (hasFeature(32768) && isFullFeatureEnabled()) {

            PermissionManager.getInstance().init(this, new PermissionManager.InitListener() {
                @Override
                public void onInitialized(boolean smartAdServerEnabled, int exaSchedule) {
                    setupDrawer();
                }
            });

        }
    }

    protected String getSupportEmail() {
        return null != appConfig ? appConfig.getSupportEmail() : "help@appstudio.example";
    }

    /**
     * With no banner loaded, a click opens the store URL when online, or the store through
     * AppUtils when offline. With a banner loaded, a click acts only when offline, and then it
     * also clears soundEnabled.
     */
    protected View.OnClickListener createBannerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adLoaded) {
                    if (AppUtils.isOnline(getApplicationContext())) {
                        Intent open = new Intent(Intent.ACTION_VIEW);
                        open.setData(Uri.parse(getStoreUrl()));
                        startActivity(open);
                    } else {
                        AppUtils.openStore(BaseActivity.this);
                    }
                } else {
                    if (!AppUtils.isOnline(getApplicationContext())) {
                        soundEnabled = false;
                        AppUtils.openStore(BaseActivity.this);
                    }
                }
            }
        };
    }

    /**
     * Creates the helper once, on first call, and only for activities that implement the listener.
     * Any other activity gets null and a logged warning.
     */
    public GamesClientHelper getGameHelperInstance() {
        if (this instanceof GamesClientHelper.Listener) {
            if (null == gameHelper) {
                gameHelper = new GamesClientHelper(this, sideMenuIndex);
                gameHelper.enableDebugLog(debugLogging);
            }
            return gameHelper;
        } else {
            logWarning("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
            return null;
        }

    }

    /**
     * Default header with the home icon. setupDrawer applies it whenever the result is non-null.
     */
    protected SideMenuHeaderItem createSideMenuHeader() {
        return new SideMenuHeaderItem.Builder(this, R.drawable.applib_drawer_home, R.string.applib_strFix).build();
    }

    protected String getPrivacyUrl() {
        return null != appConfig ? appConfig.getPrivacyUrl() : "nolink";
    }

    /**
     * Keys are the item ids that the adapter passes back to onSideMenuItemSelected. The remove-ads
     * item needs bit 4 and no premium, and the permission item needs bit 32768, full features and
     * an available PermissionManager.
     */
    protected SparseArray buildSideMenuItems() {
        SparseArray items = new SparseArray<>();
        items.put(1000, createSideMenuItemWithFlag(R.drawable.applib_drawer_more_apps, R.string.applib_drawer_more_apps, true));
        if (hasFeature(4) && !AppUtils.isPremium(this)) {
            items.put(1100, createSideMenuItem(R.drawable.applib_drawer_remove_ads, R.string.applib_removeAds));
        }
        items.put(1200, createSideMenuItem(R.drawable.applib_drawer_rate, R.string.applib_drawer_rate));
        items.put(1300, createSideMenuItem(R.drawable.applib_drawer_feedback, R.string.applib_contactDev));
        items.put(1400, createSideMenuItem(R.drawable.applib_drawer_share, R.string.applib_drawer_share));
        if (hasFeature(32768) && isFullFeatureEnabled() && PermissionManager.getInstance().isAvailable()) {
            items.put(900, createSideMenuItemWithFlag(R.drawable.ic_settings, R.string.applib_drawer_change_permision, true));
        }
        return items;
    }

    /**
     * Config for interstitials, read by requestInterstitial. Only type "AM" starts a load there.
     */
    protected AdConfig getRegionalAdConfig() {
        return (null != appConfig ? appConfig.getRegionalAdConfig() : new AdConfig("AM", "IN", "0", adTimeoutMs));
    }

    protected void onRateAppHook() {
    }

    protected String getAppStoreUrl() {
        return null != appConfig ? appConfig.getAppStoreUrl() : getString(R.string.base_storeLink);
    }

    /**
     * Pauses the AdView only when it is the strip's first child, and prints any exception, for
     * example a missing strip. The consent-manager banner is paused too under any of its bits.
     */
    protected void pauseBanner() {
        try {
            RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
            if (bannerLayout.getChildCount() > 0 && bannerLayout.getChildAt(0) instanceof AdView) {
                ((AdView) bannerLayout.getChildAt(0)).pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
            if (adManager != null) {
                adManager.pauseBanner(getBannerMode());
            }
        }
    }

    protected String getStoreUrl() {
        return null != appConfig ? appConfig.getStoreUrl() : getString(R.string.base_storeLink);
    }

    /**
     * Runs on every setContentView. Bit 1 picks a banner path: 4096 builds the manager and asks
     * for consent, 8192 uses the alternate form, 16384 only builds the manager, and the plain path
     * loads an AdView.
     */
    protected void setupAdsOnLayout() {
        if (hasFeature(1)) {
            if (hasFeature(4096)) {
                initConsentManagerFull();
                // Consent is skipped only when both ad-block and premium are owned, since the
                // check uses && and owning one is not enough.
                if (AppUtils.isAdBlockOwned(getApplicationContext()) && AppUtils.isPremium(getApplicationContext())) {
                    adManager.setConsentGiven(true);
                    onAdsLoaded();
                } else {

                    showConsentForm();
                }

            } else if (hasFeature(8192)) {
                if (AppUtils.isAdBlockOwned(getApplicationContext()) && AppUtils.isPremium(getApplicationContext())) {
                    adManager.setConsentGiven(true);
                    onAdsLoaded();
                } else {
                    showConsentFormAlt();
                }
            } else if (hasFeature(16384)) {
                initConsentManagerFull();
            } else {
                refreshBanner();
            }
            // The logo placeholder is wired the same way online and offline. When offline,
            // externalAdListener also gets a network error first.
            if (isOnline()) {
                logoView = (ImageView) findViewById(R.id.banner_logo);
                if (null != logoView) {
                    logoView.setImageResource(getLogoRes());
                    if (isPremium() || isAdHidden()) {
                        logoView.setVisibility(View.GONE);
                    }
                    logoView.setOnClickListener(createBannerClickListener());
                }
            } else {
                if (null != externalAdListener) {
                    externalAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "App is Offline", "com.examobile.applib", null, null));
                }
                logoView = (ImageView) findViewById(R.id.banner_logo);
                if (null != logoView) {
                    logoView.setImageResource(getLogoRes());
                    if (isPremium() || isAdHidden()) {
                        logoView.setVisibility(View.GONE);
                    }
                    logoView.setOnClickListener(createBannerClickListener());
                }
            }
        } else if (hasFeature(4096)) {
            if (adManager != null) {
                adManager.setConsentGiven(true);
            }
            onAdsLoaded();
            consentDialogFinished = true;
        }
    }

    /**
     * Always returns the shared app preferences from AppUtils, looked up once per activity.
     */
    protected SharedPreferences getPrefs() {
        if (null == prefs) {
            prefs = AppUtils.getPreferences(getApplicationContext());
        }
        return prefs;
    }

    protected void onRateUsClicked() {

    }

    protected String getFeedbackUrl() {
        return null != appConfig ? appConfig.getFeedbackUrl() : "nolink";
    }

    /**
     * Mirrors pauseBanner, but the consent-manager banner resumes only for non-premium users.
     */
    protected void resumeBanner() {
        try {
            RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
            if (bannerLayout.getChildCount() > 0 && bannerLayout.getChildAt(0) instanceof AdView) {
                ((AdView) bannerLayout.getChildAt(0)).resume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!AppUtils.isPremium(this) && (hasFeature(4096) || hasFeature(8192) || hasFeature(16384))) {
            if (adManager != null) {
                adManager.resumeBanner(getBannerMode());
            }
        }

    }

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected void onShareSelected() {

    }

    protected String getTermsUrl() {
        return null != appConfig ? appConfig.getTermsUrl() : "nolink";
    }

    /**
     * Items 900, 1100, 1200 and 1300 have actions here. Any other id, such as 1000 or 1400, only
     * closes the drawer unless a subclass handles it first.
     */
    protected void onSideMenuItemSelected(int itemId) {

        switch (itemId) {
            case 900: {
                showPermissionPrompt();
            }
            break;
            case 1100: {
                handleBuyAdBlock();
            }
            break;
            case 1200: {
                openStoreInBrowser();
            }
            break;
            case 1300: {
                openFeedback();
            }
            break;

        }
        closeDrawer();
    }

    protected boolean isAdHidden() {
        return false;
    }

    /**
     * When online, opens the store URL, and a failure picks a message by looking for
     * store-specific text in the exception message. When offline, it opens the store through
     * AppUtils.
     */
    protected void openStoreInBrowser() {

        if (AppUtils.isOnline(getApplicationContext())) {
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setData(Uri.parse(getStoreUrl()));
            try {
                startActivity(open);
            } catch (Exception ex) {
                // Prefixing "" makes a null message the text "null", so the contains checks never
                // fail on null.
                String message = "" + ex.getMessage();
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(message.contains("samsungapps") ? getString(R.string.applib_samsungappsMissing) :
                        (message.contains("amzn://") ? getString(R.string.applib_amazonshop) : getString(R.string.applib_infoSetApp)));
                alert.setTitle(R.string.applib_errorLaunchingApp);
                alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setCancelable(false);
                alert.show();
            }
        } else {
            AppUtils.openStore(this);
        }
    }

    /**
     * Exceptions from dismiss are swallowed, and the field is cleared either way, so the next
     * showLoader builds a new dialog.
     */
    protected void dismissLoader() {
        if (null != loaderDialog) {

            if (loaderDialog.isShowing()) {

                try {
                    loaderDialog.dismiss();
                } catch (Exception ex) {

                }
            }

            loaderDialog = null;
        }
    }

    /**
     * With bits 1 and 4096, gives consent, enables ads, loads the manager banner and always calls
     * onAdsLoaded.
     */
    protected void onPremiumRestored() {
        if (hasFeature(1) && hasFeature(4096)) {
            if (adManager != null) {
                adManager.setConsentGiven(true);
                adManager.setAdsEnabled(true);
                adManager.loadBanner(getBannerMode());
                onAdsLoaded();
            }
        }
    }

    /**
     * Needs bit 1. It sizes the strip to getBannerHeight, then either loads an "AM" AdView with
     * the logo click handler, or empties the strip and hides the logo for premium users.
     */
    protected void refreshBanner() {

        Log.d("Applib BaseActivity ", "initAdBanner: 1");

        if (!hasFeature(1)) {
            return;
        }
        final RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        logoView = (ImageView) findViewById(R.id.banner_logo);
        if (null != logoView) {
            logoView.setImageResource(getLogoRes());
        }
        if (null != bannerLayout) {
            // The height is set on every refresh, so a purchase result collapses the strip to 0
            // through getBannerHeight.
            bannerLayout.getLayoutParams().height = getBannerHeight();
        }
        if (!isPremium() && !adsBlocked) {
            AdConfig adConfig = getAdConfig();
            if (bannerLayout != null && adConfig.adType.equals("AM")) {
                loadBannerAd(bannerLayout, adConfig.adUnitId);
            }
            if (null != logoView) {
                logoView.setOnClickListener(createBannerClickListener());
            }

        } else {
            if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }
            if (null != logoView) {
                logoView.setVisibility(View.GONE);
            }
        }


        // A subclass returning true from isAdHidden keeps the logo hidden in every branch above.
        if (isAdHidden()) {
            if (null != logoView) {
                logoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as onPremiumRestored, except that onAdsLoaded runs only while the manager reports it is
     * not ready.
     */
    protected void onPromoRestored() {
        if (hasFeature(1) && hasFeature(4096)) {
            if (adManager != null) {

                adManager.setConsentGiven(true);
                adManager.setAdsEnabled(true);
                adManager.loadBanner(getBannerMode());
                if (!adManager.isReady())
                    onAdsLoaded();
            }
        }
    }

    /**
     * Billing exists only in ad state 0. In any other state rateManager stays null.
     */
    protected void initAdsFormAlt() {
        if (getAdState() == 0) {
            initConsentManager();
        }
    }

    /**
     * Starts the billing launch flow when billing exists. With bit 2048, the click is sent to
     * analytics even without billing.
     */
    protected void onRemoveAdsClicked() {

        if (null != rateManager) {
            rateManager.reset();
            rateManager.launch(this);
        }
        if (hasFeature(2048)) {
            Analytics.getInstance(this).sendEvent("Premium", "PAID", "clicked", 1L);
        }
    }

    /**
     * Marks the remove-ads item 1100 as selected before enabling ads through the consent manager.
     */
    protected void onAdBlockRestored() {
        updateSideMenuSelection(1100);
        if (hasFeature(1) && hasFeature(4096)) {
            if (adManager != null) {

                adManager.setConsentGiven(true);
                adManager.setAdsEnabled(true);
                adManager.loadBanner(getBannerMode());
                if (!adManager.isReady())
                    onAdsLoaded();
            }
        }
    }

    /**
     * Builds the consent manager and its listener only once, but calls showForm on every call.
     * Listener events feed the consent flags shared with onStart and onResume.
     */
    protected void initConsentManagerFull() {
        if (adManager == null) {
            consentListener = new ConsentManager.Listener() {
                // Runs 3000 ms after a delayed finish. If no path has set consentDialogFinished by
                // then, it gives consent and calls onAdsLoaded itself.
                private void finishConsentDelayed() {
                    // Safety net in case the consent flow never reported the ads as loaded
                    if (!consentDialogFinished) {
                        adManager.setConsentGiven(true);
                        onAdsLoaded();
                    }
                    Log.d("Applib 268", "onConsentDialogFinish: safety circuit: onConsentDialogFinishCalled = " + consentDialogFinished);
                }

                private void dismissLoaderLater() {
                    dismissLoader();
                }

                private void showLoaderLater() {
                    showLoader();
                }

                // Loader requests may come from another thread, so both requests are posted to the
                // UI thread.
                @Override
                public void onLoaderRequested() {
                    runOnUiThread(() -> showLoaderLater());
                }

                @Override
                public void onLoaderDismissed() {
                    runOnUiThread(() -> dismissLoaderLater());
                }

                // Readiness of ads is reported to subclasses as consent accepted.
                @Override
                public void onAdsReady() {
                    onConsentAccepted();
                }

                @Override
                public void onConsentRefreshed() {
                    refreshBanner();
                    onConsentUpdate();
                }

                // The onConsentDeclined hook runs for both values. False marks consent declined so
                // onResume reopens the form, and true gives consent.
                @Override
                public void onConsentChanged(boolean i) {
                    onConsentDeclined();
                    if (!i) {
                        consentDeclined = true;
                    } else {
                        if (null != adManager) {
                            adManager.setConsentGiven(true);
                        }
                    }
                }

                // Clears the declined flag so that onResume does not reopen the form, then starts
                // the buy flow.
                @Override
                public void onPurchaseRequested() {
                    consentDeclined = false;
                    onBuyRequest();
                }

                // True means finish delayed: if onStart has already run, ads load now, and
                // otherwise onStart does it; the safety timer covers both cases. False means
                // finish at once with consent given.
                @Override
                public void onConsentDialogFinished(boolean i) {
                    if (i) {
                        consentFinishedDelayed = true;
                        if (onCreateFinished) {
                            onAdsLoaded();
                            consentDialogFinished = true;
                        }

                        // A fresh Handler is bound to the calling thread's looper, so this assumes
                        // the callback runs on a looper thread.
                        new Handler().postDelayed(() -> finishConsentDelayed(), 3000);

                    } else {
                        consentFinishedDelayed = false;
                        adManager.setConsentGiven(true);
                        onAdsLoaded();
                        consentDialogFinished = true;
                    }
                    Log.d("Applib 268", "onConsentDialogFinish: isConsentDialogFinishedDelayed = " + consentFinishedDelayed);
                    // Shows the manager's banner again when it replaced a no-fill AdView, which
                    // was kept hidden until consent completed.
                    if (exaAdsActive) {
                        adManager.showBanner(BaseActivity.this, getBannerMode());
                        adManager.setBannerVisibility(View.VISIBLE);
                    }
                    // When the manager reports pending ads, the banner strip is rebuilt.
                    if (adManager.hasPendingAds())
                        refreshBanner();

                }
            };


            // The analytics object is null unless onStart has already created it.
            adManager = new ConsentManager(this, analytics, consentListener, getConsentStrategy(), getAdsSettings());
        }
        // Runs on every call, including the calls from showConsentForm and setupAdsOnLayout. The
        // refresh callback maps to onConsentRefresh and the result callback maps to
        // onConsentShown.
        adManager.showForm(this, this::onConsentRefresh, consentResult -> onConsentResult(consentResult));
    }

    /**
     * Shares the given link together with the app name, store URL, privacy URL and support
     * address.
     */
    public void shareApp(String link) {

        AppUtils.shareText(this, getAppName(), getAppStoreUrl(), getPrivacyUrl(), getSupportEmail(), link);
    }

    /** Screens call this once they have applied the colours of the chosen theme. */
    protected void onThemeApplied(ThemeMode theme) {
    }

    /**
     * Finishes the activity and starts the same intent again, with no transition animation on
     * either step.
     */
    public void restartActivity() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Shows a confirm dialog in place of a failed interstitial. Both back and confirm report
     * onAdClosed to the listener when it is not null.
     */
    protected void showExitAd(final AdListener listener) {

        ConfirmDialog exa = new ConfirmDialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                if (null != listener)
                    listener.onAdClosed();
            }

            @Override
            public void onConfirm() {
                if (null != listener)
                    listener.onAdClosed();
            }
        };
        exa.show();
    }

    /**
     * Runs from onStartupSetup and again after PermissionManager initialises. Each run leaves one
     * drawer listener, at most one footer and one header, and a new adapter. Without bit 1024 the
     * drawer is locked closed.
     */
    protected void setupDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLogo = (ImageView) findViewById(R.id.drawer_logo);

            if (hasFeature(1)) {
                // The previous listener is removed first so that repeated setup does not stack
                // listeners.
                if (drawerListener != null)
                    drawerLayout.removeDrawerListener(drawerListener);
                drawerListener = new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // For users without ad-block and premium, the banner strip, or the anchor
                        // when there is no strip, is hidden while the drawer is open and shown
                        // again when it closes.
                        if (!AppUtils.isAdBlockOwned(getApplicationContext()) && !AppUtils.isPremium(getApplicationContext())) {
                            View banner = (RelativeLayout) findViewById(R.id.banner_layout);
                            if (null != banner) {
                                banner.setVisibility(View.INVISIBLE);
                            } else {
                                if (null != getSideMenuAnchor())
                                    getSideMenuAnchor().setVisibility(View.INVISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        if (!AppUtils.isAdBlockOwned(getApplicationContext()) && !AppUtils.isPremium(getApplicationContext())) {
                            View banner = (RelativeLayout) findViewById(R.id.banner_layout);
                            if (null != banner) {
                                banner.setVisibility(View.VISIBLE);
                            } else {
                                if (null != getSideMenuAnchor())
                                    getSideMenuAnchor().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                drawerLayout.addDrawerListener(drawerListener);
            }

            ListView list = (ListView) findViewById(R.id.drawer_list);
            // A footer is inflated into the list only when the layout has none and the list has no
            // footer yet, which keeps repeated setup from adding a second one.
            if (hasFooter()) {

                footerView = findViewById(R.id.footer_layout);
                if (null == footerView && list.getFooterViewsCount() == 0) {
                    footerView = getLayoutInflater().inflate(R.layout.applib_drawer_footer, list, false);
                    list.addFooterView(footerView);
                } else if (null == footerView) {
                    footerView = findViewById(R.id.drawerListFooter);
                }
                if (null != footerView) {
                    View feedback = findViewById(R.id.drawerListFooterFeedbackButton);
                    if (null != feedback) {
                        feedback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStoreLink();
                            }
                        });
                    }
                }
                View drawerFooter = findViewById(R.id.drawerListFooterLayout);
                if (null != drawerFooter) {
                    drawerFooter.setVisibility(View.VISIBLE);
                }

            } else {
                View drawerFooter = findViewById(R.id.drawerListFooterLayout);
                if (null != drawerFooter) {
                    drawerFooter.setVisibility(View.GONE);
                }
                footerView = findViewById(R.id.footer_layout);

                if (null != footerView) {
                    footerView.setVisibility(View.GONE);
                }
            }

            // The header is inflated and cached once. Later runs only reapply its content.
            if (null == sideMenuHeader) {
                View headerView = getLayoutInflater().inflate(R.layout.applib_side_menu_header, list, false);

                if (null != headerView) {

                    sideMenuHeader = new SideMenuHeaderViews();
                    sideMenuHeader.container = headerView.findViewById(R.id.side_menu_header_content);
                    sideMenuHeader.title = (TextView) headerView.findViewById(R.id.side_menu_header_title);
                    sideMenuHeader.icon = (ImageView) headerView.findViewById(R.id.side_menu_header_icon);

                }
                if (list.getHeaderViewsCount() == 0)
                    list.addHeaderView(headerView);
            }
            SideMenuHeaderItem item = createSideMenuHeader();
            if (item != null) {

                applySideMenuHeader(item);
            }
            // The adapter is rebuilt on each run so that the items reflect current premium and
            // permission state.
            sideMenuAdapter = createSideMenuAdapter();
            list.setAdapter(sideMenuAdapter);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void updateSideMenuSelection(int itemId) {
        if (null != sideMenuAdapter) {
            sideMenuAdapter.setSelected(itemId);
        }
    }

    /**
     * Returns false for premium or offline users. Otherwise it arms a timeout, may show the
     * loader, and loads the regional interstitial. Example: a 5000 ms timeout with a load at 3000
     * ms shows the ad after 100 ms.
     */
    protected boolean requestInterstitial(final boolean showLoader, final AdListener listener, long timeout) {
        if (!AppUtils.isPremium(getApplicationContext()) && isOnline()) {

            this.adTimeoutMs = timeout;
            // After the timeout, the loader is dismissed and the listener gets error 7864 unless a
            // result has already arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoader();
                    if (null != listener && !adResultReceived) {
                        listener.onAdFailedToLoad(new LoadAdError(7864, "Timeout on loading ads", "com.examobile.applib", null, null));
                    }
                }
            }, timeout);

            if (showLoader) {
                showLoader();
            }

            // The start time is reset before the load, and wrapListener measures elapsed time from
            // it.
            adRequestTime = System.currentTimeMillis();
            adResultReceived = false;
            // The load is posted rather than run inline, so the loader and the timeout are in
            // place first.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AdConfig config = getRegionalAdConfig();
                    if (config.adType.equals("AM")) {
                        loadInterstitial(config.adUnitId, listener);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    protected void setSideMenuIndex(int index) {
        this.sideMenuIndex = index;
    }

    protected String getAppTitle() {
        return null != appConfig ? appConfig.getAppTitle() : "AppStudio";
    }

    /**
     * Preference bit 2 for a non-premium user. shouldConfirmExit also needs caller bit 32.
     */
    protected final boolean isExitDialogEnabled() {
        return (features & 2) == 2 && !isPremium();
    }

    /**
     * Starts billing tracking only when online and in ad state 0.
     */
    protected void loadRecommendations() {
        if (isOnline() && getAdState() == 0)
            startRecommendationFlow();
    }

    /**
     * Clears soundEnabled before opening the feedback dialog with the config's links.
     */
    protected void openFeedback() {
        soundEnabled = false;
        AppUtils.openFeedbackDialog(this, getAppTitle(), getPrivacyUrl(), getFeedbackUrl(), getPrivacyLink(), getTermsUrl());
    }

    protected boolean isPremium() {
        return AppUtils.isPremium(getApplicationContext());
    }

    /**
     * When offline, opens the store. A premium user gets an already-bought alert. In ad state 0,
     * the billing show flow starts.
     */
    protected void handleBuyAdBlock() {
        if (!isOnline()) {
            openPurchaseScreen();
        } else if (AppUtils.isPremium(getApplicationContext())) {
            AlertDialog alert3 = new AlertDialog.Builder(this).create();
            alert3.setTitle(R.string.base_alreadyBought);
            alert3.setMessage(getResources().getString(R.string.base_alreadyBought_head));
            alert3.show();
        } else if (getAdState() == 0) {
            showRecommendation();
        }
    }

    /**
     * Needs caller bit 128 together with preference bit 1.
     */
    protected final boolean isRecommendationEnabled() {
        return hasFeature(128) && ((features & 1) == 1);
    }

    /**
     * Clears soundEnabled so that leaving for the store does not stop sound in onPause or onStop.
     */
    protected void openPurchaseScreen() {
        soundEnabled = false;
        AppUtils.openStore(this);
    }

    /**
     * Forwards every result to the game helper. Billing gets it only in ad state 0 with non-null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != gameHelper) {
            gameHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (getAdState() == 0) {
            if (null != rateManager && null != data) {
                rateManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Order of checks: a pending consent with a strategy blocks the press; a running splash
     * ignores it; an open drawer closes; the exit dialog, the exit toast, and otherwise default
     * handling follow.
     */
    @Override
    public void onBackPressed() {
        if (hasFeature(4096)) {
            if (adManager != null && !adManager.isConsentCompleted() && getConsentStrategy() != null) {
                return;
            }
        }

        if (uiReady) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                closeDrawer();
            } else if (shouldConfirmExit()) {
                new ConfirmDialog(this) {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }.show();
            } else if (shouldShowExitToast() && System.currentTimeMillis() - lastBackPressTime >= 2000L) {
                // Example: a press at 10,000 ms after a stamp of 0 shows the toast; a second press
                // at 11,500 ms is within 2000 ms and falls through to exit.
                lastBackPressTime = System.currentTimeMillis();
                showToast(getString(R.string.applib_tapToExit), Toast.LENGTH_SHORT);
            } else {
                // The callback is removed first, because default handling would otherwise dispatch
                // to the still-enabled callback and call this method again.
                if (null != backCallback) {
                    backCallback.remove();
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Forwards configuration changes to LocaleHelper along with the application.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleHelper.onConfigurationChanged(getApplication(), configuration);
    }

    /**
     * Default entry point, giving flags 1 and layout index 1. Subclasses that need other bits
     * override this and call an init method instead.
     */
    @Override
    protected void onCreate(Bundle inState) {
        initWithLayout(inState, 1, 1);
    }

    /**
     * Unregisters the receiver, stops sound unless a store or feedback action cleared
     * soundEnabled, and destroys the consent manager under its bits.
     */
    @Override
    protected void onDestroy() {
        if (null != actionReceiver) {
            unregisterReceiver(actionReceiver);
        }
        if (soundEnabled) {
            AppUtils.stopSound();
        }
        if (hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) {
            if (adManager != null) {
                adManager.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Banners are paused only with bit 1. Sound stops unless it was cleared for an outside action.
     */
    @Override
    protected void onPause() {
        if (hasFeature(1)) {
            pauseBanner();
        }
        if (soundEnabled) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }
        super.onPause();
    }

    /**
     * Runs the deferred update check once, after resume has finished.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingUpdateCheck) {
            pendingUpdateCheck = false;
            scheduleUpdateCheck();
        }
    }

    @Override
    protected void onRestart() {
        soundEnabled = true;
        super.onRestart();
    }

    /**
     * Resumes banners, then reopens the consent form at most once after a decline. Fullscreen is
     * reapplied only when the window already has focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasFeature(1)) {
            resumeBanner();
            // The form reopens for users without both ad-block and premium, after consent was
            // declined, and while the manager's dialog has not been shown.
            if (hasFeature(4096) && (!AppUtils.isAdBlockOwned(getApplicationContext()) || !AppUtils.isPremium(getApplicationContext())) && consentDeclined && !getAdManager().dialogShown) {
                showConsentForm();
                onConsentFormShown();
                consentDeclined = false;
            }
        }
        if (windowFocused) {
            AppUtils.applyFullscreen(this);
        }
        soundEnabled = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The analytics instance is created here only when analytics is enabled. The preference bits
     * are reloaded after super.onStart, so changes made while stopped are picked up.
     */
    @Override
    protected void onStart() {
        if (hasFeature(4)) {
            loadRecommendations();
        }
        if (null != gameHelper) {
            gameHelper.onStart(this);
        }
        soundEnabled = true;
        if (AppUtils.isAnalyticsEnabled(this, true)) {
            analytics = Analytics.getInstance(this);
        }
        super.onStart();
        features = getPrefs().getInt("Feat", defaultFeatures);
        if (isRecommendationEnabled() && isOnline()) {
            new RecommendationLoader(this).load();
        }
        // On the first onStart with bit 4096, a consent finish that waited for it is completed
        // here. onCreateFinished then stays true for the life of the activity.
        if (hasFeature(4096) && !onCreateFinished) {
            if (consentFinishedDelayed) {
                adManager.setConsentGiven(true);
                onAdsLoaded();
                consentDialogFinished = true;
                Log.d("Applib 268", "onStart: isConsentDialogFinishedDelayed= " + consentFinishedDelayed);
            }
            Log.d("Applib 268", "onStart: isOnCreateFinished = " + onCreateFinished);
            onCreateFinished = true;
        }
    }

    /**
     * Stores the game sign-in state for the next onStartupSetup, then stops the helper.
     */
    @Override
    protected void onStop() {
        if (hasFeature(4)) {
            pauseRecommendation();
        }
        if (soundEnabled) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }
        if (null != gameHelper) {
            SharedPreferences.Editor editor = getSharedPreferences("APPLIB_PREFS", MODE_PRIVATE).edit();
            editor.putBoolean("GooglePlusLoggedIN", gameHelper.isSignedIn());
            editor.apply();
            gameHelper.onStop();
        }
        // Sends a final event when analytics was active earlier but has since been turned off.
        if (null != analytics && !AppUtils.isAnalyticsEnabled(this, true)) {
            analytics.sendEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0L);
        }
        super.onStop();
    }

    /**
     * Stores focus for onResume and reapplies fullscreen each time focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
        if (hasFocus) {
            AppUtils.applyFullscreen(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns false by default, so back presses exit without the two-press toast.
     */
    protected boolean shouldShowExitToast() {
        return false;
    }

    /**
     * Returns true by default. Together with bit 32768, it enables the permission item and
     * PermissionManager setup.
     */
    protected boolean isFullFeatureEnabled() {
        return true;
    }

    /**
     * Ensures the manager exists, then shows the consent dialog once. If the dialog was already
     * shown, it treats consent as given and calls onAdsLoaded.
     */
    protected void showConsentForm() {
        initConsentManagerFull();
        if (null != adManager) {
            if (!getAdManager().dialogShown) {
                adManager.showConsentDialog();
            } else {

                adManager.setConsentGiven(true);
                onAdsLoaded();
                consentDialogFinished = true;
                Log.d("Applib 268", "showConsentForm: getConsentManager().dialogShowed = " + getAdManager().dialogShown);
            }
        }

    }

    protected void closeDrawer() {
        if (null != drawerLayout) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * All bits of the argument must be set. Example: with flags 4097 (1|4096), hasFeature(4096) is
     * true, hasFeature(8192) is false, and hasFeature(4097) is true.
     */
    protected boolean hasFeature(int flag) {
        return ((featureFlags & flag) == flag);

    }

    /**
     * Wraps a caller listener so that results after adTimeoutMs are dropped, a loaded ad is shown
     * after the given delay, and failures dismiss the loader.
     */
    protected AdListener wrapListener(final AdListener inner, final long timeout) {


        return new AdListener() {
            @Override
            public void onAdLoaded() {
                adResultReceived = true;
                // A load inside the limit is shown after the delay. A late load is turned into a
                // failure, which is then dropped too, because the timeout runnable has already
                // reported.
                if (System.currentTimeMillis() - adRequestTime < adTimeoutMs) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != interstitialAd)
                                interstitialAd.show(BaseActivity.this);
                        }
                    }, timeout);

                    if (null != inner) {
                        inner.onAdLoaded();
                    }
                } else {
                    Log.w("Ads Failed", "timeout: " + adTimeoutMs);
                    onAdFailedToLoad(new LoadAdError(7864, "Timeout on loading ads", "com.examobile.applib", null, null));
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (null != inner) {
                    inner.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                logWarning("Interstitial Closed");
                if (null != inner) {
                    inner.onAdClosed();
                }
                dismissLoader();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // A failure is forwarded only inside the limit, and it marks a result as received
                // so the timeout runnable stays silent.
                if (System.currentTimeMillis() - adRequestTime < adTimeoutMs) {
                    adResultReceived = true;
                    logWarning("Interstitial Failed To Load ErrocCode:" + errorCode.getCode());
                    dismissLoader();
                    // When the manager is enabled, a confirm dialog replaces the ad and the caller
                    // gets error 7865 with the original details instead of the original code.
                    if ((hasFeature(4096) || hasFeature(8192) || hasFeature(16384)) && null != adManager
                            && adManager.isExaEnabled()) {
                        showExitAd(inner);
                        if (null != inner) {
                            inner.onAdFailedToLoad(new LoadAdError(7865, errorCode.getMessage(), errorCode.getDomain(), errorCode.getCause(), errorCode.getResponseInfo()));
                            return;
                        }
                    }

                    if (null != inner) {
                        inner.onAdFailedToLoad(errorCode);
                    }
                }

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (null != inner) {
                    inner.onAdImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (null != inner) {
                    inner.onAdOpened();
                }
            }
        };
    }

    protected boolean isOnline() {
        return AppUtils.isOnline(getApplicationContext());
    }

    /**
     * Same as showConsentForm, but with the manager's alternate consent dialog.
     */
    protected void showConsentFormAlt() {
        initConsentManagerFull();
        if (null != adManager) {
            if (!getAdManager().dialogShown) {
                adManager.showConsentDialogAlt();
            } else {

                adManager.setConsentGiven(true);
                onAdsLoaded();
                consentDialogFinished = true;
                Log.d("Applib 274", "showConsentForm: getConsentManager().dialogShowed = " + getAdManager().dialogShown);
            }
        }

    }

    /**
     * Replaces only the content inside contentContainer and keeps the base frame, then reruns the
     * ad setup for the new layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        ((ViewGroup) contentContainer).removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID, ((ViewGroup) contentContainer), true);
        setupAdsOnLayout();
    }

    /**
     * Request used for banners. Subclasses can override it separately from the interstitial
     * request.
     */
    protected AdRequest buildAdRequestAlt() {
        return buildDefaultRequest();
    }

    /**
     * Needs caller bit 16 together with preference bit 0x40 (64).
     */
    protected final boolean hasSomeFeature() {
        return hasFeature(16) && (features & 0x40) == 64;
    }

    /**
     * Builds a non-cancelable full-screen dialog with a transparent background, only when no
     * loader is showing.
     */
    protected void showLoader() {
        Log.d("Applib 268", "showLoader");
        if (null == loaderDialog || !loaderDialog.isShowing()) {
            Log.d("Applib 268", "showLoader pdialog");

            loaderDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loaderDialog.setCancelable(false);
            loaderDialog.setContentView(R.layout.applib_alert_layout);
            loaderDialog.show();
        }

    }

    /**
     * Request used for interstitials. By default it is the same plain request as for banners.
     */
    protected AdRequest buildAdRequest() {
        return buildDefaultRequest();
    }

    protected boolean hasFooter() {
        return false;
    }

    /**
     * Stops billing tracking in ad state 0. onStop calls this when flag bit 4 is set.
     */
    protected void pauseRecommendation() {
        if (getAdState() == 0)
            stopRecommendation();
    }

    protected SideMenuItem createSideMenuItem(int icon, int title) {
        return createSideMenuItemWithFlag(icon, title, false);

    }

    protected boolean isGameSignedIn() {
        return null != gameHelper && gameHelper.isSignedIn();
    }

    /**
     * Passes the boolean to the item builder's setFlag. The more-apps and permission items set it
     * to true.
     */
    protected SideMenuItem createSideMenuItemWithFlag(int icon, int title, boolean hidden) {
        return new SideMenuItem.Builder(this, icon, title).setFlag(hidden).build();
    }

    /**
     * Needs caller bit 256 together with preference bit 8. The check decides whether a launcher
     * start runs a splash timeline.
     */
    protected final boolean hasLauncherAnim() {
        return hasFeature(256) && (features & 8) == 8;
    }

    /**
     * Starts the config task when online and none is running. Returns whether a task was started.
     */
    protected boolean checkUpdate() {
        if (AppUtils.isOnline(this) && !AdConfigTask.isRunning()) {
            new AdConfigTask(getAdState()).execute(new Context[]{this});
            return true;
        }
        return false;
    }

    protected AdRequest buildDefaultRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The adapter passes each selected id to the superclass handler first, then to
     * onSideMenuItemSelected.
     */
    protected SideMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this, buildSideMenuItems()) {
            @Override
            public void onItemSelected(int id) {
                super.onItemSelected(id);
                onSideMenuItemSelected(id);
            }
        };
    }

    /**
     * Throws IllegalStateException before setupDrawer has built the header, and
     * IllegalArgumentException for a null item.
     */
    protected void updateSideMenuHeader(@Nullable SideMenuHeaderItem item) {
        if (null == sideMenuHeader) {
            Log.d("AppLib230", "headerViewHolder == null Set side menu header contentt");
            throw new IllegalStateException("updateSideMenuHeader(ApplibSideMenuHeader headerItem) called before side menu initialisation");
        }
        if (null == item) {
            Log.d("AppLib230", "headerItem == null Set side menu header contentt");
            throw new IllegalArgumentException("argument: ApplibSideMenuHeader headerItem can not be null");
        }
        applySideMenuHeader(item);
    }

    /**
     * ORs bits into featureFlags. Setup that already ran is not repeated, so the new bits affect
     * only later checks.
     */
    protected void addFeature(int f) {
        this.featureFlags |= f;
    }

    protected void logDebug(String message) {
        if (debugLogging)
            Log.d("Applib BaseActivity ", message);
    }

    /**
     * Replaces the container's children with the given view and reruns the ad setup.
     */
    @Override
    public void setContentView(View v) {
        ((ViewGroup) contentContainer).removeAllViews();
        ((ViewGroup) contentContainer).addView(v);
        setupAdsOnLayout();
    }

    /**
     * Same as the single-view version, but with the given layout params.
     */
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        ((ViewGroup) contentContainer).removeAllViews();
        ((ViewGroup) contentContainer).addView(v, params);
        setupAdsOnLayout();
    }

    /**
     * Handles the actions registered in onStartupSetup. The two finish-type actions close the
     * activity, and the others call the matching hook or handler.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.examobile.applib.activity.AlertActivity.A4UCLOSING":
                    finish();
                    break;
                case "com.examobile.applib.activity.AlertActivity.BUY_ADBLOCK":
                    handleBuyAdBlock();
                    break;
                case "RATE_US_CLICKED":
                    onRateUsClicked();
                    break;
                case "a4u_config_updated":
                    // Reloads the preference bits so that later feature checks see the updated
                    // config.
                    features = getPrefs().getInt("Feat", defaultFeatures);
                    break;
                case "com.examobile.applib.activity.AlertActivity.FINISH_REQUEST":
                    finish();
                    break;
                case "SHARE_SELECTED":
                    onShareSelected();
                    break;
                default:
                    break;
            }
        }
    }
}
