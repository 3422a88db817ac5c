/*
 * Shows the ski session history as an expandable list and runs the actions offered on its entries:
 * opening a detail or map screen, deleting, exporting to GPX and sharing, plus a gift/rating
 * banner and a rewarded-ad path to temporary premium. On view creation it builds a Filters adapter
 * whose overrides route list events back into this fragment, then asks the HistoryCache for
 * top-level entries. Results come back through callbacks and are posted to the UI thread as
 * SessionsUpdater or SessionLoadTask runnables. Deletion and export run as AsyncTasks over
 * SkiDatabase; their outcomes become info dialogs, a history refresh, or a create-document request
 * whose result is written in onActivityResult. The loading view is shown before each query or task
 * and hidden by whichever runnable or handler consumes the result.
 */
package app.history;

import util.Analytics;
import util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.activities.HistoryGoogleMapActivity;
import com.dranotia.skitracker.activities.HistoryOSMMapActivity;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.PremiumActivity;

import app.filter.Filters;

import app.db.SkiDatabase;

import app.dialogs.LocationPermissionDialog;

import app.theme.ThemeMode;

import listeners.DialogActionListener;

import app.history2.ActivityConfirmDialogs;
import app.history2.AdController;
import app.history2.HistoryCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import app.model.DaySummary;
import app.model.FastRideRecord;
import app.model.MonthSummary;
import app.model.Session;
import app.model.TreeItem;

import consent.PremiumResult;

import core.ConsentManager;

import app.altimeter.AppSettings;
import app.altimeter.GpxExporter;
import app.altimeter.ViewStyler;

/**
 * Views and the adapter are assigned only in onViewCreated, so showLoading, hideLoading,
 * applyThemeColors and setupAdapter assume the view exists; onResume relies on onViewCreated
 * having run before it.
 */
public class HistoryFragment extends Fragment {

    /**
     * Created on the main thread in onViewCreated and used only to delay restarting the gift
     * banner animation.
     */
    private Handler handler;
    private Animation giftAnimation;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private View listContainer;
    private View giftBanner;
    private AdController confirmDialogs;
    private View loadingView;
    private CheckBox doNotShowCheck;
    private Filters adapter;
    /**
     * GPX text kept between onGpxReady and the create-document result, so that onActivityResult
     * and its share button can write it out.
     */
    private String gpxContent;
    /**
     * Time the rate button opened the store page: 0 means never pressed, and -1 means the
     * follow-up rate dialog has already been shown. onResume checks it.
     */
    private long rateClickTime;
    /**
     * Id of the first exported session; launchCreateDocument and the share copy format it as the
     * date in the file name.
     */
    private long exportTimestamp;
    /** Set when HistoryDetailActivity is opened; cleared in onResume. */
    private boolean pendingDetailReturn;
    private boolean firstResume = true;

    private boolean reloadPending;

    /**
     * Sets the reload flag; it is cleared on the next onResume.
     */
    public void setReloadPending(boolean pending) {
        reloadPending = pending;
    }



    /**
     * Obtained in onViewCreated and null before then, which openAllSessions checks.
     */
    private HistoryCache sessionRepo;

    /**
     * Holds at most one full-screen progress dialog; it is null whenever none is shown, so
     * showProgress can create a fresh one.
     */
    private Dialog progressDialog = null;
    /**
     * Handles the three buttons of a gift dialog. Paths that reach the end of the switch store
     * donotshowgift and stop the banner; paths that return leave the banner in place.
     */
    private final DialogInterface.OnClickListener giftDialogListener = (dialog, which) -> {
        dialog.dismiss();
        switch (which) {
            // Rate opens the store link only when online and returns without storing the flag, so
            // the banner stays. onResume later uses rateClickTime to show the rate dialog, and
            // that dialog does store the flag.
            case DialogInterface.BUTTON_POSITIVE:
                if (AppUtils.isOnline(getContext())) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_app_url)));
                    getActivity().startActivity(i);
                    rateClickTime = System.currentTimeMillis();
                    trackGiftAction("PressRate");
                }
                else
                    AppUtils.showNoInternetDialog(getActivity());
                return;
            // Feedback falls through to the storing code only when online; offline it shows the
            // no-internet dialog and keeps the banner.
            case DialogInterface.BUTTON_NEGATIVE:
                if (!AppUtils.isOnline(getContext())) {
                    AppUtils.showNoInternetDialog(getActivity());
                    return;
                }
                openFeedbackForm();
                trackGiftAction("PressOpinion");
                break;
            // Neutral hides the banner for good only if the do-not-show box exists and is ticked;
            // otherwise nothing changes.
            case DialogInterface.BUTTON_NEUTRAL:
                if (doNotShowCheck == null || !doNotShowCheck.isChecked())
                    return;
                break;
            default:
                return;
        }
        // commit writes synchronously, so the flag is saved before the banner is hidden and its
        // animation stopped.
        AppUtils.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
        giftBanner.setVisibility(View.GONE);
        giftAnimation.cancel();
        giftAnimation.reset();
        giftBanner.clearAnimation();
    };
    /**
     * Receives top-level history entries from startQuery and hands them to showSessionsList, which
     * posts them to the UI thread. The first result after creation also hides the gift banner,
     * whatever the entry count.
     */
    private HistoryCache.QueryCallback sessionsChangedListener = new HistoryCache.QueryCallback() {
        @Override
        public void onResult(final LinkedList list) {
            showSessionsList(list);
            if (!initialLoadDone) {
                initialLoadDone = true;
                hideGiftBanner(sessionRepo.size());
            }
        }
    };
    /**
     * Used by onExpand when an expanded item's children must be loaded and appended. The isAdded
     * check drops results that arrive after the fragment is detached.
     */
    private HistoryCache.SummaryCallback onLoadedAppend = new HistoryCache.SummaryCallback() {
        @Override
        public void onLoaded(final TreeItem item, final LinkedList list) {
            if (HistoryFragment.this.isAdded()) {
                HistoryFragment.this.showSessions(item, list, true);
            }

        }
    };
    /**
     * Works like onLoadedAppend but replaces the item's children instead of appending them.
     */
    private HistoryCache.SummaryCallback onLoadedReplace = new HistoryCache.SummaryCallback() {
        @Override
        public void onLoaded(final TreeItem item, final LinkedList list) {
            if (HistoryFragment.this.isAdded()) {
                HistoryFragment.this.showSessions(item, list, false);
            }
        }
    };
    /**
     * Guards the one-time banner hide in sessionsChangedListener. It is never reset, so later
     * refreshes leave the banner alone.
     */
    private boolean initialLoadDone;

    private HistoryCache.ChangeObserver emptyListener = new HistoryCache.ChangeObserver() {

    };

    /**
     * Hides the banner on the UI thread, but only while the fragment is attached and has a context
     * and activity, so late callbacks do nothing.
     */
    private void hideGiftBanner(final int size) {
        if (isAdded() && getContext() != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HistoryFragment.this.giftBanner.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Logs a ui_action event under GIFT with the given label, but only when AppUtils reports
     * analytics enabled.
     */
    private void trackGiftAction(String action) {
        if (AppUtils.isAnalyticsEnabled(getContext(), true)) {
            Analytics.getInstance(getContext()).logEvent("ui_action", "GIFT", action, 1L);
        }
    }

    /**
     * Moves a loaded child list for item onto the UI thread. If getActivity() returns null after
     * the isAdded check, the resulting exception is caught and printed.
     */
    private void showSessions(final TreeItem item, final LinkedList list, final boolean isAppend) {
        if (this.isAdded()) {
            try {
                getActivity().runOnUiThread(new SessionLoadTask(item, list, isAppend));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves a top-level list onto the UI thread with the same attached check and the same
     * exception handling as showSessions.
     */
    private void showSessionsList(final LinkedList list) {
        if (this.isAdded()) {
            try {
                getActivity().runOnUiThread(new SessionsUpdater(list));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void openFeedbackForm() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/YOUR_FORM_ID"));
        getActivity().startActivity(i);
    }

    /**
     * The dialog style follows the saved theme: BLACK and GOLD get their own styles, and any other
     * value, NORMAL included, uses the dark dialog style.
     */
    private void showThanksDialog() {

        ThemeMode theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        int themeStyle = R.style.ThemeDarkDialog;
        if (theme == ThemeMode.BLACK)
            themeStyle = R.style.ThemeBlackDialog;
        else if (theme == ThemeMode.GOLD)
            themeStyle = R.style.ThemeGoldDialog;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), themeStyle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.thanks));
        dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, id1) -> HistoryFragment.this.dismissDialog(dialog, id1));
        dialogBuilder.create().show();

    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Delegates to MainActivity, so the host must be a MainActivity; nothing happens when the
     * fragment is detached.
     */
    private void openHistoryItem(TreeItem item) {
        if (isAdded())
            ((MainActivity) getActivity()).showHistoryOptions(item);
    }

    /**
     * Called with the ad helper's result and shows the thanks dialog for any result value.
     */
    private void onPremiumResult(PremiumResult val) {
        showThanksDialog();
    }

    /**
     * Shown from onResume after the user returns from the store. Both buttons record their choice
     * and dismiss, and the form button also opens the feedback form. Showing the dialog sets
     * donotshowgift, so the banner is hidden for good whatever the choice.
     */
    private void showRateDialog() {
        String message = getString(R.string.how_was_your_experience);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_gift, null, false);


        dialogBuilder.setView(layout);
        dialogBuilder.setNegativeButton(R.string.use_default, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                HistoryFragment.this.trackGiftAction("PressRateNoForm");
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.rate_form, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                HistoryFragment.this.trackGiftAction("PressRateForm");
                HistoryFragment.this.openFeedbackForm();
            }
        });
        TextView tv = layout.findViewById(R.id.message);
        tv.setText(message);
        dialogBuilder.create().show();


        AppUtils.getPrefs(getContext()).edit().putBoolean("donotshowgift", true).commit();
        giftBanner.setVisibility(View.GONE);
        giftAnimation.cancel();
        giftAnimation.reset();
        giftBanner.clearAnimation();
    }

    /**
     * Clearing the recycled pool stops view holders made by the old adapter from being reused.
     * Detaching the adapter first makes the RecyclerView drop its current views before
     * setupAdapter attaches a new Filters instance.
     */
    public void rebuildAdapter() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
            recyclerView.setAdapter(null);
            setupAdapter();
            RecyclerView.Adapter tempAdapter = adapter;
            if (tempAdapter != null) {
                tempAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs the views from onViewCreated and returns early only when the context is gone. For each
     * theme it sets the list background, the empty-text color and the container background, then
     * styles the container through ViewStyler.
     */
    private void applyThemeColors() {
        if (getContext() == null)
            return;
        ThemeMode theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));

        switch (theme) {
            case BLACK:
                recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackgroundBlack));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnBackgroundDark));
                listContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackgroundBlack));
                ViewStyler.styleContainer(listContainer, ContextCompat.getColor(getContext(), R.color.colorSurfaceDark), true);
                break;
            case DARK:
                recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackgroundDark));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnBackgroundDark));
                listContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceDarkElevated));
                ViewStyler.styleContainer(listContainer, ContextCompat.getColor(getContext(), R.color.colorSurfaceDark), true);
                break;
            case GOLD:
                recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackgroundDark));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnBackgroundDark));
                listContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceGoldElevated));
                ViewStyler.styleContainer(listContainer, ContextCompat.getColor(getContext(), R.color.colorBackgroundBlack), true);
                break;
            case NORMAL:
                recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackground));
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnBackground));
                listContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceGoldElevated));
                ViewStyler.styleContainer(listContainer, ContextCompat.getColor(getContext(), R.color.colorSurfaceDark), true);
                break;
        }


    }

    /**
     * Creates a Filters adapter whose overrides turn list events into navigation, dialogs and
     * loads, and attaches it. recyclerView must already be set, and the adapter field is replaced
     * on every call.
     */
    public void setupAdapter() {
        adapter = new Filters(getContext(), HistoryFragment.this) {

            @Override
            public void onMonthSelected(int month, String year) {

            }

            @Override
            public void onItemOptions(TreeItem item) {
                HistoryFragment.this.openHistoryItem(item);
            }

            // Map type 0 from AppSettings opens HistoryGoogleMapActivity and any other value opens
            // HistoryOSMMapActivity. Both use request code 1573, and a RESULT_OK for that code is
            // handled in onActivityResult.
            @Override
            public void onMapClicked(Session item) {
                super.onMapClicked(item);
                if (AppSettings.getMapType(HistoryFragment.this.getContext()) == 0) {
                    Intent intent = new Intent(HistoryFragment.this.getContext(), HistoryGoogleMapActivity.class);
                    long sid = item.getId();
                    intent.putExtra("session_id", sid);

                    HistoryFragment.this.startActivityForResult(intent, 1573);
                }
                else {
                    Intent intent = new Intent(HistoryFragment.this.getContext(), HistoryOSMMapActivity.class);
                    long sid = item.getId();
                    intent.putExtra("session_id", sid);

                    HistoryFragment.this.startActivityForResult(intent, 1573);
                }
            }


            @Override
            public void onSessionClicked(Session item, View view) {
                // Gets the card's position in the window; the Y value is passed to the detail
                // screen as animStartY.
                int[] location = new int[2];
                view.getLocationInWindow(location);

                // The view must already be laid out, because Bitmap.createBitmap throws for a zero
                // width or height.
                Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(viewBitmap);

                // hide the controls so only the card is drawn into the bitmap
                View mapView = view.findViewById(R.id.km_view);
                // The map view and info buttons may already be hidden, so their visibility is
                // saved and restored exactly. The other hidden children are set back to VISIBLE
                // unconditionally.
                int mapViewVisibility = mapView.getVisibility();
                View infoButtonLayout = view.findViewById(R.id.info_button_layout);
                int infoButtonLayoutVisibility = infoButtonLayout.getVisibility();

                view.findViewById(R.id.session_item_root).setVisibility(View.INVISIBLE);
                mapView.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.speedLine1).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.speedLine2).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.loadProgress).setVisibility(View.INVISIBLE);
                infoButtonLayout.setVisibility(View.INVISIBLE);

                // Drawing runs synchronously while the children are INVISIBLE, so the snapshot
                // holds the card without them and no frame shows the change.
                view.draw(canvas);



                view.findViewById(R.id.session_item_root).setVisibility(View.VISIBLE);
                mapView.setVisibility(mapViewVisibility);
                view.findViewById(R.id.speedLine1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.speedLine2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loadProgress).setVisibility(View.VISIBLE);
                infoButtonLayout.setVisibility(infoButtonLayoutVisibility);

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect. The bytes go to the
                // detail activity as animImage.
                viewBitmap.compress(Bitmap.CompressFormat.PNG, 50, bs);


                pendingDetailReturn = true;
                Intent intent = new Intent(
                        HistoryFragment.this.getContext(),
                        HistoryDetailActivity.class)
                        .putExtra("sessionId", item.getId())
                        .putExtra("animStartY", location[1])
                        .putExtra("animImage", bs.toByteArray())
                        .putExtra("issues", item.getIssues())
                        .putExtra("isEditable", item.isEditable());


                // Request code 1574; onActivityResult reloads the history only when the result
                // code is 1.
                HistoryFragment.this.startActivityForResult(intent, 1574);


            }

            // Passes the session's issue list to LocationPermissionDialog as its issues argument.
            @Override
            public void onIssuesClicked(Session session) {
                super.onIssuesClicked(session);
                LocationPermissionDialog locationPermissionWarning = new LocationPermissionDialog();
                Bundle args = new Bundle();
                args.putIntegerArrayList("issues", session.getIssues());
                locationPermissionWarning.setArguments(args);
                locationPermissionWarning.show(HistoryFragment.this.getActivity());

            }

            // Returns when detached. When offline it shows the no-internet dialog instead of the
            // ad.
            @Override
            public void onFreePremiumClicked() {
                if (!HistoryFragment.this.isAdded() || HistoryFragment.this.getActivity() == null)
                    return;
                if (AppUtils.isOnline(HistoryFragment.this.getContext())) {
                    // The listener ties the ad flow to the progress dialog: loading shows it and
                    // loaded dismisses it. Either reward callback starts the one-hour temporary
                    // premium, and the promote variant also runs checkPremiumLimit.
                    confirmDialogs.showRewardedAd(HistoryFragment.this.getString(R.string.get_free_premium_cool), HistoryFragment.this.getString(R.string.it_is_free), new DialogActionListener() {

                        @Override
                        public void onAdLoading() {
                            showProgress();
                        }

                        @Override
                        public void onAdLoaded() {
                            dismissProgress();
                        }

                        @Override
                        public void onRewarded() {
                            startTemporaryPremium();
                        }

                        @Override
                        public void onRewardedAndPromote() {
                            startTemporaryPremium();
                            checkPremiumLimit();
                        }
                    });

                    // Logged for every tap made while online, whether or not the ad is later
                    // rewarded.
                    Analytics.getInstance(HistoryFragment.this.getContext()).logEvent("HISTORIA_FREE_VIDEO_CLICK", "CLICK", "CLICK", 1L);

                } else {
                    AppUtils.showNoInternetDialog(HistoryFragment.this.getActivity());
                }
            }

            // Children the item already holds are shown at once and the loading view is hidden.
            // Otherwise sessionRepo loads them, and the chosen callback passes them to
            // showSessions; its SessionLoadTask then hides the loading view.
            @Override
            public void onExpand(TreeItem item, boolean append) {
                super.onExpand(item, append);
                HistoryFragment.this.showLoading();
                LinkedList sessions = item.getChildren();
                if (sessions == null || sessions.isEmpty()) {
                    sessionRepo.startLoad(item, append ? onLoadedAppend : onLoadedReplace);
                } else {
                    HistoryFragment.this.showSessions(item, sessions, append);
                    HistoryFragment.this.hideLoading();
                }
            }

        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs a DeleteSessionTask for a single item; the outcome is handled in that task's
     * onPostExecute.
     */
    public void deleteItem(TreeItem item) {
        new DeleteSessionTask().execute(item);
    }

    /**
     * Errors from dismiss, such as a window that is already gone, are swallowed. The field is
     * cleared even when the dialog was not showing, so showProgress can create a new one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {

                }
            }
            progressDialog = null;
        }

    }

    /**
     * Runs an ExportSessionTask, which shows the loading view and reports back through the
     * GpxExporter callbacks.
     */
    public void exportItem(TreeItem item) {
        new ExportSessionTask().execute(item);
    }

    protected void hideLoading() {

        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the loading view and re-queries the top-level entries; SessionsUpdater hides the view
     * when the result arrives. onResume calls this on every resume, including the first one, which
     * follows the query already started in onViewCreated.
     */
    public void refreshHistory() {
        Log.d("SkiTracker", "Refresh history");
        showLoading();
        sessionRepo.startQuery(sessionsChangedListener, false, adapter);
    }

    /**
     * Opens the top-level "All Sessions" view in the history.
     */
    public void openAllSessions() {
        // Does nothing until the cache holds at least one entry. The anonymous item reports type
        // -1, the type that export and delete treat as every session.
        if (sessionRepo != null && sessionRepo.size() > 0) {
            openHistoryItem(new TreeItem() {
                @Override
                public int getItemType() { return -1; }
            });
        }
    }

    /**
     * True when no dialog exists or the existing one is not on screen.
     */
    public boolean isProgressHidden() {
        return progressDialog == null || !progressDialog.isShowing();
    }

    protected void showLoading() {

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the system where to save the GPX file; the result comes back under request code 4567,
     * and the request is started on the host activity. The file name's date comes from
     * exportTimestamp, with the slashes of the short date format turned into dashes. Hour and
     * minute come from the current clock and are zero-padded, so at 7:05 they read 07 and 05.
     */
    public void launchCreateDocument() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        Date date = new Date(exportTimestamp);
        String hourString;
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9)
            hourString = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        else
            hourString = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        String minString;
        if (Calendar.getInstance().get(Calendar.MINUTE) > 9)
            minString = Calendar.getInstance().get(Calendar.MINUTE) + "";
        else
            minString = "0" + Calendar.getInstance().get(Calendar.MINUTE);


        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "SkiTracker-export-" +
                df.format(date).replace("/", "-") + "-" + hourString + "-" + minString + ".gpx");
        getActivity().startActivityForResult(intent, 4567);
    }

    /**
     * Cycles a counter stored in AppSettings. Values 0, 1 and 2 open PremiumActivity and increment
     * the counter, so four calls in a row open the premium screen three times. On the fourth call
     * the value is 3: the counter resets to 0 and MainActivity's ad helper is tried instead.
     */
    public void checkPremiumLimit() {
        if (getContext() == null) {
            return;
        }
        int premiumState = AppSettings.getAdReplacementCount(getContext());

        if (premiumState < 3){
            startActivity(new Intent(getContext(), PremiumActivity.class));
            AppSettings.setAdReplacementCount(getContext(), premiumState + 1);
        }
        else
        {
            AppSettings.setAdReplacementCount(getContext(), 0);
            // Falls back to PremiumActivity when the helper is missing or has no ad ready. A host
            // that is not a MainActivity gets neither after the reset.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ConsentManager gh = ((MainActivity) getActivity()).getAdHelper();
                if (gh != null && gh.isAdReady()) {
                    gh.showAd((PremiumResult val) -> {
                        onPremiumResult(val);
                    });
                }
                else {
                    startActivity(new Intent(getContext(), PremiumActivity.class));
                }
            }
        }

    }

    /**
     * Creates the dialog only when none exists and the fragment is attached and visible. Otherwise
     * the call is ignored, and a later dismissProgress finds nothing to close.
     */
    public void showProgress() {
        if (progressDialog == null && isAdded() && isVisible()) {
            // The full-screen theme makes the loading layout cover the whole screen, and
            // setCancelable(false) keeps the back key from closing it.
            progressDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.loading);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Stores the start time that onViewCreated compares against one hour. The adapter is redrawn
     * first, so that rows can reflect the new state.
     */
    public void startTemporaryPremium() {
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The catch covers a detached fragment, where getContext() is null.
        try {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putLong("temporary_premium_start_time", System.currentTimeMillis()).apply();
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handles three request codes independently: 4567 for the export document, 1573 for the map
     * screens and 1574 for the detail screen. The super call runs for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Writes the GPX text saved by onGpxReady into the chosen document. Any failure, including
        // a null data intent when the picker is cancelled, ends in the catch and only prints the
        // stack trace, so no success dialog appears.
        if (requestCode == 4567) { // The intent I created with CREATE_DOCUMENT
            OutputStream fos = null;
            try {
                fos = getActivity().getContentResolver().openOutputStream(data.getData());
                if (fos != null) {
                    PrintWriter out = new PrintWriter(fos);
                    out.print(gpxContent);
                    out.flush();
                    out.close();
                }

                // The success dialog uses the same theme-to-style mapping as showThanksDialog.
                ThemeMode theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
                int themeStyle = R.style.ThemeDarkDialog;
                if (theme == ThemeMode.BLACK)
                    themeStyle = R.style.ThemeBlackDialog;
                else if (theme == ThemeMode.GOLD)
                    themeStyle = R.style.ThemeGoldDialog;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), themeStyle);
                dialogBuilder.setTitle(R.string.export_succeeded).setMessage(getString(R.string.exported_tracks)).setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Share writes a second copy of the GPX text into the cache's images
                        // folder and shares that file through FileProvider; the picked document
                        // URI is not shared.
                        Intent sendIntent = new Intent();

                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");

                        File imagePath = new File(getActivity().getCacheDir(), "images");
                        // A failed mkdirs is only logged, and the code continues regardless.
                        if (!imagePath.exists() && !imagePath.mkdirs()) {
                            Log.d("adsffs", "Error while creating folder");
                        }
                        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);


                        // Same naming rule as launchCreateDocument, but recomputed now, so the
                        // hour and minute can differ from the saved document's name if the clock
                        // has moved on.
                        Date date = new Date(exportTimestamp);
                        String hourString;
                        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9)
                            hourString = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
                        else
                            hourString = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                        String minString;
                        if (Calendar.getInstance().get(Calendar.MINUTE) > 9)
                            minString = Calendar.getInstance().get(Calendar.MINUTE) + "";
                        else
                            minString = "0" + Calendar.getInstance().get(Calendar.MINUTE);

                        File f = new File(imagePath, "SkiTracker-export-" +
                                df.format(date).replace("/", "-") + "-" + hourString + "-" + minString + ".gpx");

                        try {
                            FileOutputStream fos = new FileOutputStream(f);

                            PrintWriter out = new PrintWriter(fos);
                            out.print(gpxContent);
                            out.flush();
                            out.close();
                            fos.close();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // The authority must match a FileProvider configured for this app, and
                        // getUriForFile throws if the file lies outside that provider's paths.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(HistoryFragment.this.getContext(), "com.dranotia.skitracker.skiprovider", f));
                        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_message)));

                    }
                }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A RESULT_OK from either map activity shows the no-tracks message through MainActivity.
        if (requestCode == 1573 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showInfoDialog(getString(R.string.err_no_tracks));
        }
        // Only result code 1 from the detail screen reloads the history.
        if (requestCode == 1574) {
            if (resultCode == 1)
                refreshHistory();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only inflates the layout; views and the adapter are wired up in onViewCreated once the view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.history_fragment, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Each resume re-queries the history, clears the pending flags, may show the rate dialog and
     * reapplies the theme colors.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reload history when the fragment becomes visible again.
        refreshHistory();
        pendingDetailReturn = false;
        firstResume = false;
        reloadPending = false;

        // Shows the rate dialog once the user is back more than 5000 ms after pressing rate, and
        // -1 stops it from showing again. For example, if rate was pressed at time t, a resume at
        // t+3000 skips the dialog and a resume at t+6000 shows it.
        if (rateClickTime > 0) {
            long timeGone = System.currentTimeMillis() - rateClickTime;
            if (timeGone > 5000) {
                rateClickTime = -1;
                showRateDialog();
            }
        }
        applyThemeColors();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }

    /**
     * The order matters here. recyclerView and its layout manager must exist before setupAdapter,
     * and the adapter must exist before startQuery, which receives it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.handler = new Handler();
        // Stored as an AdController and used for the rewarded-ad flow in onFreePremiumClicked.
        this.confirmDialogs = new ActivityConfirmDialogs(getActivity());


        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();
        this.emptyText = view.findViewById(R.id.emptyView);
        this.listContainer = view.findViewById(R.id.listContainer);
        showLoading();
        sessionRepo = HistoryCache.getInstance(getContext());

        // The query's result reaches sessionsChangedListener, whose first call also hides the gift
        // banner.
        sessionRepo.startQuery(sessionsChangedListener, false, adapter);


        this.giftBanner = view.findViewById(R.id.giftBanner);

        // The gift animation repeats itself: when it ends, the handler restarts it 3000 ms later,
        // but only if the banner is still visible. Hiding the banner therefore ends the loop.
        this.giftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_animation);
        this.giftAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                HistoryFragment.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (HistoryFragment.this.giftBanner.getVisibility() == View.VISIBLE)
                            HistoryFragment.this.giftBanner.startAnimation(HistoryFragment.this.giftAnimation);
                    }
                }, 3000);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Temporary premium is active for one hour after the stored start (60 * 60 * 1000 =
        // 3,600,000 ms). With no stored time the default of 0 makes it inactive. For example, a
        // start 30 minutes ago gives 1,800,000, which is less than 3,600,000, so premium is
        // active.
        boolean ispremium = !(System.currentTimeMillis() - prefs.getLong("temporary_premium_start_time", 0) >= 60 * 60 * 1000);

        // The free-video offer is logged as shown only for users who have neither real nor
        // temporary premium.
        if (!AppUtils.isPremium(getContext()) && !ispremium) {
            Analytics.getInstance(getContext()).logEvent("HISTORIA_FREE_VIDEO_SHOW", "SHOW", "SHOW", 1L);
        }


    }

    /**
     * Applies a loaded child list to the adapter on the UI thread, appending or replacing as the
     * expand request asked, then hides the loading view.
     */
    private class SessionLoadTask implements Runnable {
        TreeItem item;
        LinkedList sessions;
        boolean append;

        public SessionLoadTask(TreeItem item, final LinkedList sessions, final boolean append) {
            this.item = item;
            this.sessions = sessions;
            this.append = append;
        }

        @Override
        public void run() {
            if (append)
                adapter.appendChildren(item, sessions);
            else
                adapter.replaceChildren(item, sessions);
            hideLoading();

            return;
        }
    }

    /**
     * Replaces the adapter's top-level items and switches between the empty message and the list;
     * a null or empty list shows the empty message.
     */
    private class SessionsUpdater implements Runnable {
        LinkedList sessions;

        public SessionsUpdater(final LinkedList sessions) {
            this.sessions = sessions;
        }

        @Override
        public void run() {
            HistoryFragment.this.adapter.setItems(sessions);
            HistoryFragment.this.hideLoading();
            if (sessions == null || sessions.isEmpty()) {
                HistoryFragment.this.emptyText.setVisibility(View.VISIBLE);
                HistoryFragment.this.listContainer.setVisibility(View.GONE);
            } else {
                HistoryFragment.this.emptyText.setVisibility(View.GONE);
                HistoryFragment.this.listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the loading view, then shows the message through MainActivity if the fragment still
     * has an activity.
     */
    class ErrorMessageRunnable implements Runnable {
        String message;

        public ErrorMessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            HistoryFragment.this.hideLoading();
            if (getActivity() != null)
                ((MainActivity) HistoryFragment.this.getActivity()).showInfoDialog(message);
        }
    }

    /**
     * Builds GPX for an item off the UI thread. GpxExporter reports back through onGpxReady or
     * onFileReady, which pass UI work to runOnUiThread because onFileReady(-1, null) is called
     * from doInBackground itself.
     */
    private class ExportSessionTask extends AsyncTask<TreeItem, Void, Void> implements GpxExporter.GpxExportCallback {

        /**
         * Called with either an error status (id != 0) or "ok" (id == 0) once gpx data export is done.
         *
         * @param id      error or ok status
         * @param content gpx data to be exported
         */
        @Override
        public void onGpxReady(final int id, String content) {
            // Negative codes map to fixed messages: -3 database, -2 no internet, -1 no tracks. Any
            // other nonzero code gets a generic error string. Only 0 stores the content and moves
            // on to choosing a save location.
            String message;

            switch (id) {
                case -3:
                    message = getString(R.string.err_db_operation);
                    break;
                case -2:
                    message = getString(R.string.err_no_internet);
                    break;
                case -1:
                    message = getString(R.string.err_no_tracks);
                    break;
                case 0:
                    HistoryFragment.this.gpxContent = content;
                    HistoryFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HistoryFragment.this.launchCreateDocument();
                        }
                    });

                    return;
                default:
                    message = getString(R.string.err_mapbox);
            }
            HistoryFragment.this.getActivity().runOnUiThread(HistoryFragment.this.new ErrorMessageRunnable(message));
        }

        /**
         * Uses the same code mapping as onGpxReady, and 0 offers to share the produced file.
         * Exceptions, such as one from a null activity, are caught and printed.
         */
        @Override
        public void onFileReady(int id, final File file) {
            String message;


            try {
                switch (id) {
                    case -3:
                        message = getString(R.string.err_db_operation);
                        break;
                    case -2:
                        message = getString(R.string.err_no_internet);
                        break;
                    case -1:
                        message = getString(R.string.err_no_tracks);
                        break;
                    case 0:


                        getString(R.string.process_end_success, file.getPath());
                        HistoryFragment.this.getActivity().runOnUiThread(HistoryFragment.this.new ShareFileRunnable(file));
                        return;
                    default:
                        message = getString(R.string.err_mapbox);
                }
                HistoryFragment.this.getActivity().runOnUiThread(HistoryFragment.this.new ErrorMessageRunnable(message));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * Picks sessions by the first item's type: -1 every session, 2 the item itself, 0 a
         * month's range and 1 a day's range. Type 3 and unknown types yield nothing to export.
         * Only items[0] is read.
         */
        protected Void buildGpx(TreeItem... items) {
            SkiDatabase appUtils = SkiDatabase.getInstance(getContext());
            ArrayList<Session> sessions = new ArrayList<>();
            switch (items[0].getItemType()) {  // Item type

                case -1:
                    sessions = appUtils.getSessions();
                    break;
                case 2:

                        sessions.add((Session) items[0]);
                    break;
                case 0:


                        sessions = appUtils.getSessionsInRange(((MonthSummary) items[0]).getMonthStart(), ((MonthSummary) items[0]).getMonthEnd());
                    break;
                case 1:

                        DaySummary d = (DaySummary) items[0];
                        sessions = appUtils.getSessionsInRange(d.getDayStart(), d.getEndTime());
                    break;
                case 3:
                    sessions = null;
                    break;
            }

            // With no sessions it reports -1 through onFileReady, which shows the no-tracks
            // message.
            if (sessions != null && !sessions.isEmpty()) {

                // The first session's id is later passed to new Date as milliseconds, so it sets
                // the date in the file name.
                exportTimestamp = sessions.get(0).getId();
                GpxExporter exporter = new GpxExporter();
                ArrayList<GpxTrackData> tracks = new ArrayList<>();
                for (Session s : sessions) {
                    tracks.add(toGpxTrack(s, appUtils));
                }
                // export reports its result through this task's onGpxReady or onFileReady.
                exporter.export(getContext(), tracks, this);
            } else
                onFileReady(-1, null);

            return null;


        }

        /**
         * Turns one session into a named track of its stored route points in ascending order; a
         * null session yields a null track.
         */
        GpxTrackData toGpxTrack(final Session session, final SkiDatabase db) {
            GpxExporter.GpxPoint[] trackPoints;
            GpxTrackData t = null;

            if (session != null) {


                ArrayList<GpxExporter.GpxPoint> locations = db.getMapRoutesAscending(session.getId());

                // toArray given an array of exact size fills and returns that same array.
                trackPoints = new GpxExporter.GpxPoint[locations.size()];
                locations.toArray(trackPoints);

                t = new GpxTrackData(session.getName(), trackPoints);
            }

            return t;
        }

        @Override
        protected Void doInBackground(TreeItem... args) {
            return buildGpx(args);
        }

        /**
         * Runs on the UI thread before doInBackground, so the loading view is shown before any
         * callback can hide it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

        }
    }

    /**
     * Hides the loading view, then offers to share an exported file; the dialog message includes
     * the file path.
     */
    class ShareFileRunnable implements Runnable {
        private File file;

        public ShareFileRunnable(final File file) {
            this.file = file;
        }

        @Override
        public void run() {
            HistoryFragment.this.hideLoading();


            ThemeMode theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(HistoryFragment.this.getContext()).getInt("theme", 0));
            int themeStyle = R.style.ThemeDarkDialog;
            if (theme == ThemeMode.BLACK)
                themeStyle = R.style.ThemeBlackDialog;
            else if (theme == ThemeMode.GOLD)
                themeStyle = R.style.ThemeGoldDialog;

            AlertDialog.Builder builder1 = new AlertDialog.Builder(HistoryFragment.this.getContext(), themeStyle);
            builder1.setTitle(R.string.export_succeeded);
            builder1.setMessage(HistoryFragment.this.getString(R.string.track_exported_message, file.getPath()));

            builder1.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // On API 24 and up it looks up a StrictMode method by name and invokes it by
                    // reflection. Any failure, including the method being absent, is only printed.
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/*");
                    Uri uri;
                    // API 24 and up share a content URI from FileProvider, while older versions
                    // share the plain file URI. The grant flags give the receiving app access to a
                    // content URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(
                                HistoryFragment.this.getContext(),
                                "com.dranotia.skitracker.skiprovider",
                                file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    HistoryFragment.this.getActivity().startActivity(Intent.createChooser(sendIntent, HistoryFragment.this.getString(R.string.share_message)));
                }
            });
            builder1.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder1.create().show();
        }
    }

    /**
     * Deletes the sessions an item covers in the background and returns one of four codes.
     * onPostExecute turns each code into a refresh, a silent stop or an info dialog.
     */
    class DeleteSessionTask extends AsyncTask<TreeItem, Void, Integer> {

        private final int codeNoItem = -3;
        private final int codeBlocked = -2;
        private final int codeSelf = -1;
        private final int codeOk = 0;

        protected Integer deleteInBackground(TreeItem... args) {

            // Reads only the first argument. A null item or a detached fragment gives codeNoItem
            // without touching the database.
            TreeItem item = args[0];
            int result;
            androidx.fragment.app.FragmentActivity activity = HistoryFragment.this.getActivity();
            if (item == null || activity == null)
                result = codeNoItem;
            else {
                // The value from MainActivity is compared with session ids and with the month and
                // day start and end values below; the host must be a MainActivity.
                long currentRunDuration = ((MainActivity) activity).getCurrentRunDuration();
                int type = item.getItemType();
                SkiDatabase db = SkiDatabase.getInstance(HistoryFragment.this.getContext());
                switch (type) {

                    // Deleting all sessions is blocked whenever the value is above 0.
                    case -1:
                        if (currentRunDuration > 0)
                            return codeBlocked;
                        else {
                            for (Session s : db.getSessions()){
                                db.deleteSession(s);
                            }
                        }
                        break;
                    // A single session is refused with codeSelf when its id equals that value.
                    case 2:
                        if (((Session) item).getId() == currentRunDuration)
                            return codeSelf;
                        else
                            db.deleteSession((Session) item);
                        break;
                    // Month and day ranges are inclusive at both ends. For example, with a range
                    // of 1000 to 2000, a value of 1500 is blocked, while a value of 2500 lets
                    // every session in the range be deleted.
                    case 0:
                        if (((MonthSummary) item).getMonthStart() <= currentRunDuration && ((MonthSummary) item).getMonthEnd() >= currentRunDuration)
                            return codeBlocked;
                        else
                            for (Session s : db.getSessionsInRange(((MonthSummary) item).getMonthStart(), ((MonthSummary) item).getMonthEnd())) {
                                db.deleteSession(s);
                            }
                        break;
                    case 1:
                        if (((DaySummary) item).getDayStart() <= currentRunDuration && ((DaySummary) item).getEndTime() >= currentRunDuration)
                            return codeBlocked;
                        else
                            for (Session s : db.getSessionsInRange(((DaySummary) item).getDayStart(), ((DaySummary) item).getEndTime())) {
                                db.deleteSession(s);
                            }
                        break;
                    // Fast-ride records are deleted without any range check.
                    case 3:
                        db.deleteFastRide((FastRideRecord) item);
                        break;
                }
                // Types outside the switch also reach codeOk, without deleting anything.
                result = codeOk;
            }
            return result;
        }

        /**
         * codeOk re-queries the history, which keeps the loading view up until the list arrives,
         * and codeNoItem just hides it. codeBlocked and any other code show their message when
         * attached, then hide the view.
         */
        protected void handleDeleteResult(Integer result) {
            int msgId;
            if (result == codeOk) {
                HistoryFragment.this.refreshHistory();
            } else if (result == codeNoItem) {
                HistoryFragment.this.hideLoading();
            } else {

                // codeBlocked is a constant variable, so it can serve as a case label; codeSelf
                // falls to default.
                switch (result) {

                    case codeBlocked:
                        msgId = R.string.err_delete_blocked;
                        break;
                    default:
                        msgId = R.string.err_delete_self;
                }

                if (HistoryFragment.this.isAdded() && HistoryFragment.this.getActivity() != null) {
                    String message = getString(msgId);
                    ((MainActivity) HistoryFragment.this.getActivity()).showInfoDialog(message);
                }
                HistoryFragment.this.hideLoading();

            }
            super.onPostExecute(result);
        }


        @Override
        protected Integer doInBackground(TreeItem[] objects) {

            return deleteInBackground(objects);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleDeleteResult(result);
        }

        /**
         * showLoading runs on the UI thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {

            showLoading();
            super.onPreExecute();
        }
    }

    /**
     * A plain holder that gives GpxExporter a track name and its points; the array is stored as
     * given.
     */
    static class GpxTrackData implements GpxExporter.GpxTrackSource {

        private String name;
        private GpxExporter.GpxPoint[] points;

        public GpxTrackData(String name, GpxExporter.GpxPoint[] points) {

            this.name = name;
            this.points = points;
        }

        @Override
        public GpxExporter.GpxPoint[] getPoints() {
            return points;
        }

        @Override
        public String getName() {
            return name;
        }

    }

    /**
     * Null until setupAdapter runs in onViewCreated, and replaced each time rebuildAdapter runs.
     */
    public Filters getAdapter() {
        return adapter;
    }
}
