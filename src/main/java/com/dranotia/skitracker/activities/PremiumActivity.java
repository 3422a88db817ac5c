/*
 * Shows an upgrade screen that offers a paid purchase and a 30-day free trial, and tracks when
 * that trial started and whether it has run out. Above API 23 the trial start is the timestamp of
 * the first stored route, read and written on single-thread executors. At or below API 23 it is a
 * millisecond value kept in the file data.sk.1952 under external storage, and startFreeTrial asks
 * for the storage permission first. evaluateFreeTime is the shared decision point: it sets
 * premiumActive, the free-version and slopes settings, and the activity result. trialActive picks
 * which info dialog the trial button opens, and purchase callbacks rewrite the buy button label
 * with the formatted price.
 */
package com.dranotia.skitracker.activities;

import core.PurchaseEvent;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.altimeter.AppSettings;
import app.base.BaseActivity;
import app.db.SkiDatabase;
import app.dialogs.InfoDialogFragment;

import com.dranotia.skitracker.views.ScrollViewExt;

import util.Analytics;
import util.AppUtils;

import listeners.ScrollViewListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, ScrollViewListener {
    private final String closeAction = "com.examobile.altimeter.CLOSE_ACTIVITY";
    private final String dataFileName = "data.sk.1952";
    private final int permissionRequestCode = 34524;
    private Button buyButton;
    private ProgressBar progressBar;
    private RelativeLayout upgradeLayout;
    private TextView titleText;
    private Button trialButton;
    /**
     * Milliseconds since the trial start, set only by evaluateFreeTime; it stays 0 until that
     * runs, so showDaysLeftDialog would then report 30 days.
     */
    private long elapsedMillis;
    /**
     * Written from executor threads above API 23; startFreeTrial and activateFreeOrFinish read it
     * to choose between starting a trial and just finishing.
     */
    private boolean premiumActive;
    /**
     * True once any trial start has been found, even an expired one; it chooses the days-left
     * dialog over the free-info dialog.
     */
    private boolean trialActive;
    private ScrollViewExt scrollView;
    private Button scrollUpButton;
    private Button scrollDownButton;
    private LinearLayout contentLayout;
    private RelativeLayout closeLayout;
    private TextView statusText;
    private TextView footerText;

    /**
     * May run on an executor thread, which is why the only view change, at the end, goes through
     * runOnUiThread.
     */
    private void evaluateFreeTime(long startTime) {
        elapsedMillis = System.currentTimeMillis() - startTime;
        Log.d("SkiTrackerFree", "Free time diff: " + elapsedMillis);
        // The window is [0, 30 days): 86,400,000 ms is one day, so elapsed values from 0 up to
        // 2,591,999,999 ms grant access, while a negative difference from a start time in the
        // future counts as expired.
        if (elapsedMillis < 86400000L * 30 && elapsedMillis >= 0) {
            // Still in free 30 days period
            premiumActive = true;
            AppSettings.setSlopes(this, true);
            AppSettings.setFreeFullVersion(this, true);
            setResult(17);
            return;
        }
        // Persisting free_premium_passed lets checkPremiumStatus keep the trial button collapsed
        // later, even when no start timestamp is found.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("free_premium_passed", true);
        editor.commit();
        // Free version expired
        premiumActive = false;
        AppSettings.setFreeFullVersion(this, false);
        AppSettings.setSlopes(this, false);
        runOnUiThread(this::collapseTrialButton);
    }

    /**
     * Above API 23 the start is recorded by inserting a sample route. Otherwise the current time
     * goes to both preferences and the external file, and only the file is read back by
     * loadFreeTrialState.
     */
    private void saveFreeStartTime() {
        if (Build.VERSION.SDK_INT > 23) {
            Executors.newSingleThreadExecutor().execute(this::grantFreeStartIfNew);
            return;
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putLong("free_start_time", currentTimeMillis);
            editor.commit();
            // The directory is created if absent; FileWriter then replaces the contents of
            // data.sk.1952 with the bare decimal timestamp, with no trailing newline.
            File file = new File(Environment.getExternalStorageDirectory() + "/data", "");
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, "data.sk.1952");
            FileWriter fileWriter = new FileWriter(file2);
            fileWriter.append(currentTimeMillis + "");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every lookup expects the layout's views; a missing id
     * would return null and the listener calls would throw.
     */
    private void initWidgets() {
        titleText = (TextView) findViewById(2131297289);
        String string = getString(2131887081);
        String str = string + "\n" + getString(2131887082);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // The span starts at the newline after the first string and runs to the end, so only the
        // second line is styled.
        spannableStringBuilder.setSpan(new StyleSpan(1), string.length(), str.length(), 33);
        titleText.setText(spannableStringBuilder);
        contentLayout = (LinearLayout) findViewById(2131296702);
        closeLayout = (RelativeLayout) findViewById(2131296827);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        statusText = (TextView) findViewById(2131297283);
        buyButton = (Button) findViewById(2131297284);
        buyButton.setOnClickListener(this);
        buyButton.setTransformationMethod(null);
        upgradeLayout = (RelativeLayout) findViewById(2131297285);
        trialButton = (Button) findViewById(2131297282);
        trialButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(2131297286);
        scrollView = (ScrollViewExt) findViewById(2131297288);
        scrollView.setScrollViewListener(this);
        scrollUpButton = (Button) findViewById(2131297278);
        scrollDownButton = (Button) findViewById(2131297277);
        scrollUpButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);
        findViewById(2131297280).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        footerText = (TextView) findViewById(2131297279);
        // Heights are known only after layout, so the check waits for the first global layout and
        // removes itself so it runs once.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = findViewById(2131297287).getHeight();
                int height2 = scrollView.getHeight();
                // Usable height is the scroll view height minus vertical padding; e.g. 900 with 20
                // top and 20 bottom leaves 860, which fits content of 800, so the down button is
                // made invisible.
                int scrollDiff = height2 - (scrollView.getPaddingTop() + scrollView.getPaddingBottom());
                if (scrollDiff >= height) {
                    runOnUiThread(this::hideScrollDownButton);
                }
            }

            private void hideScrollDownButton() {
                scrollDownButton.setVisibility(4);
            }
        });
        Log.d("Applib BaseActivity ", "initWidgets: " + AppUtils.isPremium(this));
        // Premium users lose the trial button and the upgrade area takes weight 1 to fill the row;
        // other users get their trial state loaded, which may collapse the button later.
        if (AppUtils.isPremium(this)) {
            trialButton.setVisibility(8);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upgradeLayout.getLayoutParams();
            layoutParams.weight = 1.0f;
            upgradeLayout.setLayoutParams(layoutParams);
        } else {
            loadFreeTrialState();
        }
        // Until onPremiumPurchased supplies a price, the label is only the first word of the
        // string resource.
        buyButton.setText(getString(2131886286).split(" ")[0]);
        progressBar.setVisibility(8);
        buyButton.setVisibility(0);
        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
        spannableStringBuilder2.append(getString(2131886485));
        spannableStringBuilder2.append("\n");
        spannableStringBuilder2.append("(" + getString(2131886484) + ")");
        // Bold covers the first string; the half-size span starts at the newline and runs to the
        // end, shrinking the parenthesised part.
        spannableStringBuilder2.setSpan(new StyleSpan(1), 0, getString(2131886485).length(), 33);
        spannableStringBuilder2.setSpan(new RelativeSizeSpan(0.5f), getString(2131886485).length(), spannableStringBuilder2.length(), 0);
        trialButton.setTransformationMethod(null);
        trialButton.setText(spannableStringBuilder2);
    }

    /**
     * Returns false right after asking. The answer arrives in onRequestPermissionsResult under
     * permissionRequestCode, which calls startFreeTrial again on grant.
     */
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
        return false;
    }

    private void keepScreenOn() {
        getWindow().addFlags(128);
    }

    /**
     * Must run on the UI thread; evaluateFreeTime posts it there.
     */
    private void collapseTrialButton() {
        trialButton.setVisibility(8);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upgradeLayout.getLayoutParams();
        layoutParams.weight = 1.0f;
        upgradeLayout.setLayoutParams(layoutParams);
    }

    /**
     * A negative first-route timestamp means no route exists, so inserting a sample route at the
     * current time makes that route's time the trial start that checkPremiumStatus reads later. If
     * a route already exists, nothing changes.
     */
    private void grantFreeStartIfNew() {
        long ts = System.currentTimeMillis();
        if (SkiDatabase.getInstance(this).getFirstRouteTimestamp() < 0) {
            SkiDatabase.getInstance(this).insertSampleRoute(ts);
            premiumActive = true;
            AppSettings.setSlopes(this, true);
            AppSettings.setFreeFullVersion(this, true);
            setResult(17);
        }
    }

    /**
     * Runs on an executor above API 23. Only when premiumActive is false does it reload state, log
     * TurnedON and record a start; either way the activity finishes.
     */
    private void activateFreeOrFinish() {
        if (!premiumActive) {
            loadFreeTrialState();
            Analytics.getInstance(this)
                    .logEvent("Premium", "FREE", "TurnedON", 1L);
            saveFreeStartTime();
            finish();
        } else {
            finish();
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(8);
        buyButton.setVisibility(0);
    }

    /**
     * Clearing the transformation method makes the button show the spanned text as built, not
     * transformed.
     */
    private void setButtonText(SpannableStringBuilder spannableStringBuilder) {
        buyButton.setTransformationMethod(null);
        buyButton.setText(spannableStringBuilder);
    }

    private void collapseTrialButtonOnUi() {
        trialButton.setVisibility(8);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upgradeLayout.getLayoutParams();
        layoutParams.weight = 1.0f;
        upgradeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Runs on an executor, with three outcomes. If a route timestamp exists, the trial is
     * evaluated against it. If there is no route but free_premium_passed is set, the trial counts
     * as used and its button collapses. With neither, no trial has begun.
     */
    private void checkPremiumStatus() {
        long startTs = SkiDatabase.getInstance(this).getFirstRouteTimestamp();
        if (startTs >= 0) {
            trialActive = true;
            evaluateFreeTime(startTs);
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean freePremiumPassed = sp.getBoolean("free_premium_passed", false);
        if (freePremiumPassed) {
            trialActive = true;
            runOnUiThread(this::collapseTrialButtonOnUi);
            return;
        }

        trialActive = false;
    }

    /**
     * A missing file turns off the free version and slopes and leaves trialActive unchanged.
     */
    private void loadFreeTrialState() {
        if (Build.VERSION.SDK_INT > 23) {
            Executors.newSingleThreadExecutor().execute(this::checkPremiumStatus);
            return;
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/data", "");
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, "data.sk.1952");
            if (!file2.exists()) {
                AppSettings.setFreeFullVersion(this, false);
                AppSettings.setSlopes(this, false);
                return;
            }
            // check if free version expired
            trialActive = true;
            // Each line is collected with a newline that is stripped again before parsing.
            StringBuilder stringBuilder = new StringBuilder();
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file2));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                    stringBuilder.append('\n');
                }
                bufferedReader.close();
            } catch (IOException e) {
                // A read failure clears trialActive but still goes on to parse whatever was read;
                // an empty or partial value makes parseLong throw, which lands in the outer catch.
                trialActive = false;
                e.printStackTrace();
            }
            // CR and LF are removed, so a file holding "12345\n" parses to 12345; any other
            // non-digit character makes parseLong throw.
            evaluateFreeTime(Long.parseLong(stringBuilder.toString().replaceAll("\r", "").replaceAll("\n", "")));
            Log.d("SkiTrackerFree", "Timestamp: " + stringBuilder.toString());
        } catch (Exception e2) {
            trialActive = false;
            // Disable free functionality
            AppSettings.setFreeFullVersion(this, false);
            AppSettings.setSlopes(this, false);
            e2.printStackTrace();
        }
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(128);
    }

    /**
     * Scrolls by half the visible height, e.g. 400 px for an 800 px view; scrollUp mirrors this
     * with a negative offset.
     */
    private void scrollDown() {
        scrollView.smoothScrollBy(0, scrollView.getHeight() / 2);
    }

    private void scrollUp() {
        scrollView.smoothScrollBy(0, -(scrollView.getHeight() / 2));
    }

    /**
     * Any exception while showing is caught and printed, so a failed dialog leaves the activity
     * running.
     */
    private void showPermissionInfoDialog(String str) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("message", str);
            bundle.putBoolean("is_gps_info", true);
            bundle.putBoolean("permission", true);
            InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
            infoDialogFragment.setArguments(bundle);
            infoDialogFragment.show(getSupportFragmentManager(), "InfoDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showPermissionInfoDialog, exceptions here propagate to the caller.
     */
    private void showStorageDialog(String str) {
        Log.d("SkiTracker", "showStorageInfoDialog");
        Bundle bundle = new Bundle();
        bundle.putString("message", str);
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.setArguments(bundle);
        infoDialogFragment.show(getSupportFragmentManager(), "StorageInfoDialog");
    }

    @Override
    protected void onPremiumPurchased(final PurchaseEvent purchaseEvent) {
        super.onPremiumPurchased(purchaseEvent);
        runOnUiThread(this::hideProgress);
        // Split the price into digit and non-digit parts and rejoin them with spaces
        String[] split = purchaseEvent.getPrice().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        int i = 0;
        while (true) {
            if (i >= split.length) {
                break;
            }
            // Whitespace is stripped from each piece so the spacing can be rebuilt below; " zł"
            // becomes "zł".
            split[i] = split[i].replaceAll("\\s+", "");
            i++;
        }
        String str = "";
        for (int i2 = 0; i2 < split.length; i2++) {
            if (i2 == 0) {
                str += split[i2];
            } else if (!split[i2].equalsIgnoreCase(",") && !split[i2].equalsIgnoreCase(".") && str.indexOf(".") != str.length() - 1 && str.indexOf(",") != str.length() - 1 && str.lastIndexOf(" ") != str.length() - 1) {
                str += " " + split[i2];
            } else {
                str += split[i2];
            }
        }
        // The label is the first word of the string resource in bold, a newline, then the price in
        // parentheses at half size.
        String charSequence = getString(2131886286).split(" ")[0];
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(charSequence);
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append("(" + str + ")");
        spannableStringBuilder.setSpan(new StyleSpan(1), 0, charSequence.length(), 33);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), charSequence.length(), spannableStringBuilder.length(), 0);
        runOnUiThread(() -> setButtonText(spannableStringBuilder));
    }

    /**
     * Only logs the analytics event; no settings change here.
     */
    public void onFreeTurnedOff() {
        Analytics.getInstance(this)
                .logEvent("Premium", "FREE", "TurnedOFF", 1L);
    }

    /**
     * Above API 23 this hands off to activateFreeOrFinish on an executor, and no permission is
     * needed. At or below API 23 nothing happens without storage permission, and the permission
     * result re-enters here.
     */
    public void startFreeTrial() {
        if (Build.VERSION.SDK_INT > 23) {
            Executors.newSingleThreadExecutor().execute(this::activateFreeOrFinish);
            return;
        }
        if (hasStoragePermission()) {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/data", "");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(file, "data.sk.1952");
                // An existing file means a start was recorded before, so the stored start is
                // evaluated instead of writing a new one.
                if (file2.exists()) {
                    loadFreeTrialState();
                    try {
                        if (!premiumActive) {
                            // On this branch loadFreeTrialState runs synchronously, so
                            // premiumActive already reflects the stored start. An expired trial
                            // shows the storage dialog after 500 ms; an active one finishes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500L);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showStorageDialog(getString(2131886487));
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                    return;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Reached when no file existed yet or the block above threw: it logs TurnedON, writes
            // a fresh start and finishes.
            Analytics.getInstance(this)
                    .logEvent("Premium", "FREE", "TurnedON", 1L);
            saveFreeStartTime();
            finish();
        }
    }

    @Override
    protected void onPremiumRestored() {
        super.onPremiumRestored();
        AppSettings.setFreeFullVersion(this, false);
        AppSettings.setSlopes(this, true);
        setResult(27);
        finish();
    }

    public void showFreeInfoDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(2131886250));
        bundle.putBoolean("is_free", true);
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.setArguments(bundle);
        infoDialogFragment.show(getSupportFragmentManager(), "InfoDialog");
    }

    /**
     * Integer division rounds down: 10.5 days elapsed gives 10, so the message starts with 20.
     */
    public void showDaysLeftDialog() {
        int i = (int) (elapsedMillis / 86400000);
        Bundle bundle = new Bundle();
        bundle.putString("message", (30 - i) + " " + getString(2131886368));
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        infoDialogFragment.setArguments(bundle);
        infoDialogFragment.show(getSupportFragmentManager(), "InfoDialog");
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollViewExt, int i, int i2, int i3, int i4) {
        int bottom = scrollViewExt.getChildAt(scrollViewExt.getChildCount() - 1).getBottom() - (scrollViewExt.getHeight() + scrollViewExt.getScrollY());
        if (i2 <= 0) {
            scrollUpButton.setVisibility(4);
        } else {
            scrollUpButton.setVisibility(0);
        }
        if (bottom <= 0) {
            scrollDownButton.setVisibility(4);
        } else {
            scrollDownButton.setVisibility(0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 2131297284) {
            onRemoveAdsClicked();
        } else if (id == 2131297282) {
            showPremiumInfo();
        } else if (id == 2131297278) {
            scrollUp();
        } else if (id == 2131297277) {
            scrollDown();
        }
    }

    /**
     * trialActive is set by the trial-state loaders; when it is false, the free-info dialog is
     * shown instead of the days-left count.
     */
    private void showPremiumInfo() {
        if (trialActive) {
            showDaysLeftDialog();
        } else {
            showFreeInfoDialog();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.initWithFlags(bundle, 2052);
        setContentView(2131492900);
        initWidgets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (defaultSharedPreferences.getBoolean("keep_screen_on", false)) {
            releaseScreenOn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == permissionRequestCode) {
            if (iArr.length > 0 && iArr[0] == 0) {
                startFreeTrial();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ignored) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showPermissionInfoDialog(getString(2131886583));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (defaultSharedPreferences.getBoolean("keep_screen_on", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keepScreenOn();
                        }
                    });
                }
            }).start();
        }
    }
}
