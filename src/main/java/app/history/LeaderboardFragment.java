/*
 * Shows a Play Games leaderboard in a fragment, with three spinners that pick the board, the time
 * span and the collection, and stores each choice in preferences. Each load first asks for one
 * player-centred entry to learn the player's rank status, and applyRankResult then picks one of
 * two display modes. Premium players with a rank of 13 or less, which includes the unknown value
 * -1, get a 25-row list in LeaderboardAdapter that pages as the user scrolls. Everyone else gets
 * the top ten in ScoreListAdapter, plus five entries around the player when the player ranks below
 * ten. Every request uses the id, time span and collection derived from the saved indices, and
 * findVariant matches the returned variant against those same values. showLoading detaches the
 * spinner listeners and sets isLoading, and hideLoading undoes both, so spinner changes and scroll
 * paging wait for the current request to finish.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.filter.LeaderboardAdapter;
import app.filter.ScoreListAdapter;
import app.filter.StringArrayAdapter;
import games.GamesClientHelper;
import app.history2.ActivityConfirmDialogs;
import app.history2.AdController;
import app.listeners.AdLoadListener;
import util.AppUtils;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LeaderboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Adapter for the top-ten mode. reloadScores sets it to null when the paged mode takes over,
     * and applyRankResult builds a new one only when it is null.
     */
    private ScoreListAdapter topScoresAdapter;
    /**
     * Adapter for the paged mode. The scroll listener and the loadMoreScores callback both skip
     * their work when applyRankResult has set it to null.
     */
    private LeaderboardAdapter playerScoresAdapter;

    private LinearLayoutManager scoresLayoutManager;
    private RecyclerView scoresList;
    private ImageButton retryButton;
    private ImageButton signInButton;
    private TextView scoreCountLabel;
    private View contentView;
    private View errorView;
    private View emptyView;
    private TextView messageText;
    private View progressView;
    private AppCompatSpinner collectionSpinner;
    private AppCompatSpinner timeSpanSpinner;
    private AppCompatSpinner typeSpinner;
    private ScoreFormatter scoreFormatter;
    /**
     * Holds the direction passed to the most recent loadMoreScores call, and the callback reads it
     * back to tell the adapter where the new rows belong.
     */
    private int pendingStart;
    private GamesClientHelper gamesClient;
    /**
     * Refreshed from AppSettings in onResume. It decides both the display mode and the behaviour
     * of the top-ten adapter's retry and load-more hooks.
     */
    private boolean isPremium;
    private AdController adManager;
    /**
     * Spinner positions. loadPreferences reloads them before each load, and getLeaderboardId,
     * getTimeSpan and getCollection turn them into request values.
     */
    private int typeIndex;
    private int timeSpanIndex;
    private int collectionIndex;
    /**
     * Leaderboard ids read from string resources in onViewCreated. getLeaderboardId picks one of
     * them by typeIndex.
     */
    private String firstTypeName;
    private String secondTypeName;
    private String thirdTypeName;
    private ImageView upsellImage;
    /**
     * Set by showLoading and cleared by hideLoading. While it is true the scroll listener issues
     * no page requests.
     */
    private boolean isLoading;
    /**
     * Positions in the collection spinner. Only collectionAlt changes the value that getCollection
     * returns.
     */
    private final int collectionDefault = 0;
    private final int collectionAlt = 1;
    /**
     * Rank code for a player with no score or no matching variant. It shares the int range of the
     * codes 0 and 1 that loadLeaderboard sets and showRankDialog reads.
     */
    private final int noRankValue = -1;

    /**
     * Positions in the time-span spinner. getTimeSpan maps them to all-time, weekly and daily, in
     * that order.
     */
    private final int timeSpanDefault = 0;
    private final int timeSpanSecond = 1;
    private final int timeSpanThird = 2;

    /**
     * Positions in the type spinner. getLeaderboardId and ScoreFormatter.format both switch on
     * them.
     */
    private final int typeDefault = 0;
    private final int typeSecond = 1;
    private final int typeThird = 2;

    /**
     * Preference keys for the three spinner positions, written by the spinner listeners and read
     * by loadPreferences.
     */
    private final String prefCollectionKey = "leaderboardcollection";
    private final String prefTimeSpanKey = "leaderboardtimespan";
    private final String prefTypeKey = "leaderboardtype";
    /**
     * Keys passed to showCheckboxInfo together with the private-profile message and the no-score
     * message.
     */
    private final String privateProfileDialogKey = "showPrivateProfileDialog";
    private final String noScoreDialogKey = "showNoScoreForUserDialog";
    /**
     * Every leaderboard request in this class waits at most 10 seconds for its callback.
     */
    private final long timeoutSeconds = 10L;
    private final TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Each spinner listener saves the new position before calling loadLeaderboard, because
     * loadLeaderboard reads the indices back from preferences and not from the spinner.
     */
    private AdapterView.OnItemSelectedListener collectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            savePreference(prefCollectionKey, position);
            loadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener timeSpanListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            savePreference(prefTimeSpanKey, position);
            loadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            savePreference(prefTypeKey, position);
            loadLeaderboard();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Pages the paged list in both directions. Reaching the first row while scrolling up asks for
     * 25 earlier entries with direction 1, and reaching the last row while scrolling down asks for
     * 25 later entries with direction 0, which are the Games API's previous-page and next-page
     * values.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scroll events keep arriving during a fetch. Checking isLoading stops each of them
            // from starting another request before hideLoading runs.
            if (!isLoading && playerScoresAdapter != null) {
                int itemCount = playerScoresAdapter.getItemCount();

                //scroll to top
                if (dy < 0 && scoresLayoutManager.findFirstVisibleItemPosition() == 0){
                    loadMoreScores(25, 1);
                }
                //scroll to bottom
                else if (dy > 0 && scoresLayoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                    loadMoreScores(25, 0);
                }
            }
        }
    };

    private void onEmptyClick() {

    }

    /**
     * Fills the top-ten adapter from a loadTopScores result. When the board holds more than ten
     * scores it keeps the ten rows. If the player then ranks below ten, it fetches five entries
     * centred on the player and appends them, and otherwise it appends a footer. With ten or fewer
     * scores it only replaces the rows. A detached fragment just clears the loading state.
     */
    private void showTopScores(Leaderboards.LoadScoresResult scoresResult) {
        if (isAdded()) {
            Status status = scoresResult.getStatus();

            if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
                contentView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                // -1 means unknown when no variant matches. Both checks below then fall through,
                // to the replace branch and to the empty view.
                long userScores = -1;
                long userRank = -1;

                LeaderboardVariant mLeaderboardVariant = findVariant(scoresResult.getLeaderboard().getVariants());
                if (mLeaderboardVariant != null) {
                    userScores = mLeaderboardVariant.getNumScores();
                    userRank = mLeaderboardVariant.getPlayerRank();
                }
                // The highlight is set before the rows arrive, and the player-centred callback
                // below may set it again.
                topScoresAdapter.setHighlightRank(userRank);

                // Examples: a total of 40 with rank 23 keeps the top ten and loads five entries
                // around rank 23. A total of 40 with rank 4 adds a footer for 40. A total of 8
                // replaces the rows with those eight.
                if (userScores > 10) {
                    topScoresAdapter.setScores(scoresResult.getScores());
                    //if user has score and is not in top 10, load scores around the user
                    if (userRank > 0 && userRank > 10 ){
                        // This request runs after the top ten are set, so its rows are appended
                        // below them. On failure showError takes over and clears the loading
                        // state.
                        Games.Leaderboards.loadPlayerCenteredScores(gamesClient.getApiClient(), getLeaderboardId(), getTimeSpan(), getCollection(), 5, true)
                                .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                                    @Override
                                    public void onResult(Leaderboards.LoadScoresResult result) {
                                        if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
                                            LeaderboardVariant mLeaderboardVariant = findVariant(result.getLeaderboard().getVariants());
                                            if (mLeaderboardVariant != null){
                                                long userRank = mLeaderboardVariant.getPlayerRank();
                                                if (userRank > 0){
                                                    topScoresAdapter.setHighlightRank(userRank);
                                                }
                                            }

                                            // Passes the board total and the premium flag to the
                                            // adapter together with the appended rows.
                                            topScoresAdapter.appendScores(result.getScores(), findVariant(result.getLeaderboard().getVariants()).getNumScores(), isPremium);
                                            hideLoading();
                                        }
                                        else{
                                            showError(result.getStatus().getStatusCode());
                                        }
                                    }
                                }, timeoutSeconds, timeUnit);
                    }
                    else {
                        if (userScores > 10) {
                            topScoresAdapter.appendFooter(userScores, isPremium);
                        }
                        hideLoading();
                    }
                } else {
                    topScoresAdapter.replaceScores(scoresResult.getScores());
                    hideLoading();
                }

                // The label and the empty view depend on the total, not on the rows. A total of
                // zero, or the unknown -1, shows the empty view even after the rows were replaced.
                if (userScores > 0){
                    scoreCountLabel.setVisibility(View.VISIBLE);
                    scoreCountLabel.setText(getString(R.string.leaderboard_total_runs_text, "" + userScores));
                }
                else{
                    scoreCountLabel.setVisibility(View.INVISIBLE);
                    contentView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                showError(status.getStatusCode());
            }
        } else {
            hideLoading();
        }
    }

    /**
     * rank is the code from loadLeaderboard (0 ranked, 1 score with no positive rank, noRankValue
     * no score), and playerRank is the raw rank or -1. Premium players at 13 or better, or at -1,
     * move to the paged list. That list is centred on the player for code 0 and starts from the
     * top otherwise. Everyone else gets the top-ten list built below. In both cases the rank
     * dialog follows.
     */
    private void applyRankResult(int rank, long playerRank) {
        if (isAdded()) {
            if (isPremium && playerRank <= 13) {
                reloadScores(rank == 0 ? 1 : -1);
            } else {
                // The top-ten adapter is built only when none exists. Clearing playerScoresAdapter
                // at the same time makes pending scroll and page callbacks ignore the old paged
                // list.
                if (topScoresAdapter == null){
                    playerScoresAdapter = null;
                    topScoresAdapter = new ScoreListAdapter(scoreFormatter) {
                        // For non-premium users the retry hook opens the premium screen, and for
                        // premium users it does nothing.
                        @Override
                        public void onRetry() {
                            //call premium page
                            if (!isPremium) {
                                getActivity().startActivity(new Intent(getActivity(), PremiumActivity.class));
                            }
                        }

                        // Only premium users can switch from here to the player-centred paged
                        // list.
                        @Override
                        public void onLoadMore() {
                            if (isPremium){
                                reloadScores(1);
                            }

                        }
                    };
                    scoresList.setAdapter(topScoresAdapter);
                }

                // Clearing the adapter first stops rows from the previous board or span from
                // showing while the new top ten load.
                topScoresAdapter.clear();
                //load top scores fresh
                Games.Leaderboards.loadTopScores(gamesClient.getApiClient(), getLeaderboardId(), getTimeSpan(), getCollection(), 10, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadScoresResult scoresResult) {
                                showTopScores(scoresResult);
                            }
                        }, timeoutSeconds, timeUnit);
            }

            // Runs in both modes. Codes other than noRankValue and 1 show no dialog.
            showRankDialog(rank);
        } else {
            hideLoading();
        }
    }

    /**
     * Fills the paged adapter and scrolls so the highlighted row has up to three rows above it.
     * When the first page is short, it fetches more so that about twelve rows sit on each side of
     * the player.
     */
    private void showPlayerScores(Leaderboards.LoadScoresResult scoresResult) {
        if (isAdded()) {
            Status status = scoresResult.getStatus();

            if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
                contentView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                long userScores = -1;
                long userRank = -1;
                long resultCount = -1;

                LeaderboardVariant mLeaderboardVariant = findVariant(scoresResult.getLeaderboard().getVariants());
                if (mLeaderboardVariant != null) {
                    userScores = mLeaderboardVariant.getNumScores();
                    userRank = mLeaderboardVariant.getPlayerRank();
                    // Stays -1 when no variant matches, which skips the top-up below.
                    resultCount = scoresResult.getScores().getCount();
                }
                //center on current user if possible
                playerScoresAdapter.setHighlightRank(userRank);
                playerScoresAdapter.setScores(scoresResult.getScores());

                //scroll so that up to 3 rows are shown above the highlighted row. Will load 25 if scroll to the bottom of the list
                int highlightPosition = playerScoresAdapter.findHighlightPosition();
                // Example: a highlight at position 7 scrolls to 4, and a highlight at position 1
                // clamps to 0.
                int firstVisible = (highlightPosition - 3) < 0 ? 0 : (highlightPosition - 3);
                scoresList.scrollToPosition(firstVisible);

                //No need to load more if loaded all or more than half data
                //load extra page in case user scroll up or down
                if (userScores > 0) {
                    scoreCountLabel.setVisibility(View.VISIBLE);
                    scoreCountLabel.setText(getString(R.string.leaderboard_total_runs_text, "" + userScores));
                    //load more data cannot exceed 25 at a time. If total is loaded then no need
                    if (resultCount > 0 && resultCount < 25 && resultCount < userScores && userRank > 0) {
                        int mid = 12;//load 12 up and down in case they scroll up or down
                        // Examples: 9 rows give 12 - 4 = 8 more, 23 rows give 12 - 11 = 1 more,
                        // and 24 rows give 0, so nothing is loaded.
                        int toLoad = mid - (int) (resultCount / 2);

                        if (toLoad > 0) {
                            // A rank above 12 fetches the previous page (1) so rows appear above
                            // the player. Nearer the top it fetches the next page (0).
                            int start = userRank > mid ? 1 : 0;//load below if not at top so can scroll both ways
                            loadMoreScores(toLoad, start);
                            // Returns before the final hideLoading because loadMoreScores has
                            // shown loading again and its callback clears it.
                            return;
                        }
                    }
                } else {
                    scoreCountLabel.setVisibility(View.INVISIBLE);
                    contentView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                showError(status.getStatusCode());
            }
        }
        // Reached on every other path, including a detached fragment and an error status.
        hideLoading();
    }

    /**
     * Returns the first variant whose time span and collection equal the current selections. It
     * returns null for a null or empty list or when nothing matches, and callers treat null as an
     * unknown total and rank.
     */
    private LeaderboardVariant findVariant(ArrayList variants) {
        LeaderboardVariant mLeaderboardVariant = null;

        // get the variant corresponding to the timespan / collection requested
        if (variants != null && variants.size() > 0) {
            int timeSpan = getTimeSpan();
            int collection = getCollection();
            for (Object variant : variants) {
                if (timeSpan == ((LeaderboardVariant) variant).getTimeSpan() && collection == ((LeaderboardVariant) variant).getCollection()) {
                    mLeaderboardVariant = (LeaderboardVariant) variant;
                    break;
                }
            }
        }

        return mLeaderboardVariant;
    }

    /**
     * Every position other than collectionAlt maps to collection 0.
     */
    private int getCollection() {
        int collection = 0;
        if (collectionIndex == collectionAlt) {
            collection = 3;
        }

        return collection;
    }

    @NonNull
    private String getLeaderboardId() {
        String id = "";
        switch (typeIndex){
            case typeDefault:
                id = firstTypeName;
                break;
            case typeSecond:
                id = secondTypeName;
                break;
            default:
                id = thirdTypeName;
        }

        return id;
    }

    /**
     * Positions outside the three known ones keep the all-time default.
     */
    private int getTimeSpan() {
        int timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        switch (timeSpanIndex){
            case timeSpanDefault:
                timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
                break;
            case timeSpanSecond:
                timeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
                break;
            case timeSpanThird:
                timeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
                break;

        }
        return timeSpan;
    }

    /**
     * Clears loading and the count label, then shows either the empty view or the error view.
     * Status 4 is shown as an empty board, as in loadLeaderboard's rank query. Any other code gets
     * a message and button chosen in order: offline, games client present but not connected
     * (sign-in button), and any other failure (retry button).
     */
    private void showError(int statusCode) {
        if (isAdded() && getContext() != null) {
            hideLoading();
            scoreCountLabel.setVisibility(View.INVISIBLE);
            if (statusCode == 4) {
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            } else {
                // isSignedIn only checks that the fragment is attached and the device is online,
                // so this branch covers the offline case.
                if (!isSignedIn()) {
                    messageText.setText(getString(R.string.not_signed_into_games));
                    signInButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                } else if (gamesClient != null && !gamesClient.isConnected()) {
                    //sign in
                    messageText.setText(getString(R.string.click_to_sign_into_game_services));
                    signInButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                } else {
                    messageText.setText(getString(R.string.failed_to_load_scores));
                    signInButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the upsell image. It then removes ads when the user is premium or isTrackingAllowed
     * returns true, and otherwise loads a low banner into adLayout, if that container exists. It
     * needs getView, so it runs from onViewCreated after the view is inflated.
     */
    private void setupAd() {
        RelativeLayout adContainer = getView().findViewById(R.id.adLayout);
        upsellImage = getView().findViewById(R.id.leaderboardUpsellImage);
        if (upsellImage != null) {
            upsellImage.setVisibility(View.GONE);
        }

        if (AppSettings.isPremium(getContext()) || AppSettings.isTrackingAllowed(getContext())) {
            removeAd();
        } else {
            if (adContainer == null) {
                return;
            }

            adContainer.removeAllViews();
            // adManager is created only here, so pauseAd and loadAd do nothing until setupAd has
            // reached this step.
            adManager = new ActivityConfirmDialogs(getActivity());

            if (adManager.isAvailable()) {
                adManager.loadBanner(adContainer, getString(R.string.ad_low_id), new AdLoadListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdLoaded() {
                        // A loaded banner keeps the upsell image hidden.
                        if (upsellImage != null) {
                            upsellImage.setVisibility(View.GONE);
                        }
                    }
                });
            }

            if (upsellImage != null) {
                upsellImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The upsell click opens the link from a string resource when online and
                        // shows a no-internet dialog otherwise. Failures to start the viewer are
                        // swallowed.
                        MainActivity mActivity = (MainActivity) getActivity();
                        if (isAdded() && mActivity != null) {
                            if (AppUtils.isOnline(mActivity)) {
                                try {
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(R.string.activity_history_google_store_link)));
                                    mActivity.startActivity(myIntent);
                                } catch (Exception ex) {
                                    //fail silently
                                }
                            } else {
                                mActivity.showInfoDialog(mActivity.getString(R.string.no_internet_connection));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * True only when the fragment is attached and the device is online.
     */
    private boolean isSignedIn() {
        return isAdded() && getContext() != null && AppUtils.isOnline(getContext());
    }

    /**
     * Reads the three indices, each defaulting to the first position. While detached, the fields
     * keep their previous values.
     */
    private void loadPreferences() {
        if (isAdded() && getContext() != null) {
            collectionIndex = AppUtils.getPrefs(getContext()).getInt(prefCollectionKey, collectionDefault);
            timeSpanIndex = AppUtils.getPrefs(getContext()).getInt(prefTimeSpanKey, timeSpanDefault);
            typeIndex = AppUtils.getPrefs(getContext()).getInt(prefTypeKey, typeDefault);
        }
    }

    /**
     * Adds up to size rows to the paged adapter's buffer in the given direction. A size of zero or
     * less returns without touching the loading state. Without a connected client it only clears
     * loading. The callback drops the page when the status is not OK or playerScoresAdapter has
     * been cleared, and it clears loading either way.
     */
    private void loadMoreScores(int size, int start){
        if (size <= 0 ){
            return;
        }

        if (gamesClient != null && gamesClient.isConnected()) {
            showLoading();
            pendingStart = start;
            // The adapter's current buffer is the anchor the API pages from, so the new rows
            // continue from the rows already shown.
            Games.Leaderboards.loadMoreScores(gamesClient.getApiClient(), playerScoresAdapter.getScores(), size, start).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                @Override
                public void onResult(Leaderboards.LoadScoresResult scoresResult) {
                    if (playerScoresAdapter != null && scoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        playerScoresAdapter.updateScores(scoresResult.getScores(), pendingStart);
                    }
                    hideLoading();
                }
            }, timeoutSeconds, timeUnit);
        }
        else{
            hideLoading();
        }

    }

    /**
     * Entry point for every refresh. It hides all three panels, reloads the indices, shows loading
     * and asks for a single player-centred entry, only to learn the player's rank status. An OK
     * result and status 4 both go to applyRankResult. Other failures, and a missing or
     * disconnected client, go to showError.
     */
    private void loadLeaderboard() {
        if (isAdded() && getActivity() != null) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadPreferences();
            showLoading();

            if (gamesClient != null && gamesClient.isConnected()) {
                Games.Leaderboards.loadPlayerCenteredScores(gamesClient.getApiClient(), getLeaderboardId(), getTimeSpan(), getCollection(), 1, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadScoresResult scoresResult) {
                                // Codes: 0 ranked, 1 scored but with no positive rank, noRankValue
                                // no score. With no matching variant the code stays noRankValue.
                                int currentUserRank = noRankValue;
                                long playerRank = -1;
                                Status status = scoresResult.getStatus();
                                if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                    LeaderboardVariant mLeaderboardVariant = findVariant(scoresResult.getLeaderboard().getVariants());
                                    if (mLeaderboardVariant != null) {
                                        // The code treats a negative raw score as the player
                                        // having no score on this board.
                                        if (mLeaderboardVariant.getRawPlayerScore() >= 0) {
                                            playerRank = mLeaderboardVariant.getPlayerRank();
                                            //user has score and rank can be loaded
                                            if (playerRank > 0) {
                                                currentUserRank = 0;
                                            } else {
                                                //user has score but rank is hidden for some reasons
                                                currentUserRank = 1;
                                            }
                                        } else {
                                            currentUserRank = noRankValue;
                                        }
                                    }
                                    applyRankResult(currentUserRank, playerRank);
                                } else {
                                    if (status.getStatusCode() == 4) {
                                        //no rank available, still show the leaderboard
                                        applyRankResult(noRankValue, playerRank);
                                    } else {
                                        showError(status.getStatusCode());
                                    }
                                }
                            }
                        }, timeoutSeconds, timeUnit);
            } else {
                // -1 is not 4, so showError picks its message from connectivity and the client's
                // connection state.
                showError(-1);
            }
        }
    }

    /**
     * commit writes the value before returning, and loadLeaderboard then reads it back through
     * loadPreferences.
     */
    private void savePreference(String key, int value) {
        if (isAdded() && getContext() != null) {
            AppUtils.getPrefs(getContext()).edit().putInt(key, value).commit();
        }
    }

    /**
     * Only noRankValue and 1 show a dialog, each under its own key for the checkbox dialog. Code 0
     * shows nothing.
     */
    private void showRankDialog(int result) {
        if (isAdded()) {
            switch (result) {
                case noRankValue:
                    ((MainActivity) getActivity()).showCheckboxInfo(getString(R.string.no_scores_for_player_message), noScoreDialogKey);
                    break;
                case 1:
                    ((MainActivity) getActivity()).showCheckboxInfo(getString(R.string.private_profile_leaderboard_message), privateProfileDialogKey);
                    break;
            }
        }
    }

    /**
     * Switches to the paged mode. It drops the top-ten adapter, then loads 25 entries, centred on
     * the player when center is positive and from the top otherwise. Each callback installs a
     * fresh LeaderboardAdapter before calling showPlayerScores, even for a failed status, which
     * then shows the error. Without a connected client nothing is requested and the loading state
     * is left as it was.
     */
    private void reloadScores(int center) {
        if (gamesClient != null && gamesClient.isConnected()) {
            showLoading();
            if (topScoresAdapter != null) {
                topScoresAdapter.clear();
                topScoresAdapter = null;
            }

            if (center > 0) {
                Games.Leaderboards.loadPlayerCenteredScores(gamesClient.getApiClient(), getLeaderboardId(), getTimeSpan(), getCollection(), 25, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadScoresResult scoresResult) {
                                playerScoresAdapter = new LeaderboardAdapter(scoreFormatter);
                                scoresList.setAdapter(playerScoresAdapter);
                                // Clearing first keeps the scroll listener registered once,
                                // however often this mode is reloaded.
                                scoresList.clearOnScrollListeners();
                                scoresList.addOnScrollListener(scrollListener);
                                showPlayerScores(scoresResult);
                            }
                        }, timeoutSeconds, timeUnit);

            } else {
                Games.Leaderboards.loadTopScores(gamesClient.getApiClient(), getLeaderboardId(), getTimeSpan(), getCollection(), 25, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadScoresResult scoresResult) {
                                playerScoresAdapter = new LeaderboardAdapter(scoreFormatter);
                                scoresList.setAdapter(playerScoresAdapter);
                                scoresList.clearOnScrollListeners();
                                scoresList.addOnScrollListener(scrollListener);
                                showPlayerScores(scoresResult);
                            }
                        }, timeoutSeconds, timeUnit);
            }

        }
    }

    /**
     * Hides the progress view on the UI thread and reattaches the spinner listeners that
     * showLoading removed. The listener changes and the flag update run on the calling thread, and
     * only the visibility change is posted.
     */
    public void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressView.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        collectionSpinner.setOnItemSelectedListener(collectionListener);
        timeSpanSpinner.setOnItemSelectedListener(timeSpanListener);
        typeSpinner.setOnItemSelectedListener(typeListener);
        isLoading = false;
    }

    /**
     * Hides the upsell image, releases the ad manager and empties the ad container. It does
     * nothing unless the fragment is attached and has a view.
     */
    public void removeAd() {
        if (isAdded() && getActivity() != null && getView() != null) {
            RelativeLayout adContainer = getView().findViewById(R.id.adLayout);
            ImageView upsellImage = getView().findViewById(R.id.leaderboardUpsellImage);
            if (upsellImage != null) {
                upsellImage.setVisibility(View.GONE);
            }

            if (adManager != null) {
                adManager.release();
            }

            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }
    }

    void pauseAd() {
        if (adManager != null) {
            adManager.pause();
        }
    }

    /**
     * Called from onResume, so premium and tracking settings are checked again each time the
     * fragment returns.
     */
    void loadAd() {
        if (AppSettings.isPremium(getContext()) || (AppSettings.isTrackingAllowed(getContext()))) {
            removeAd();
        } else if (isAdded() && adManager != null) {
            adManager.load();
        }
    }

    public void refresh() {
        loadLeaderboard();
    }

    /**
     * Passes -1 so showError shows the error view with a message based on connectivity.
     */
    public void showConnectionError() {
        showError(-1);
    }

    /**
     * Detaches the spinner listeners and sets isLoading before the progress view appears. A
     * matching hideLoading call reattaches them.
     */
    public void showLoading() {
        isLoading = true;
        collectionSpinner.setOnItemSelectedListener(null);
        timeSpanSpinner.setOnItemSelectedListener(null);
        typeSpinner.setOnItemSelectedListener(null);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressView.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (isAdded()) {
            // Retry reloads the board. Sign-in shows loading and leaves clearing it to a later
            // load or error. Info opens a confirm dialog about where scores are tracked.
            switch (view.getId()) {
                case R.id.leaderboardRetryButton:
                    loadLeaderboard();
                    break;
                case R.id.leaderboardSignInButton:
                    showLoading();
                    gamesClient.signIn();
                    break;
                case R.id.leaderboardInfoButton:
                    String name = "";
                    try {
                        // Any failure while reading the current player leaves name empty.
                        name = Games.Players.getCurrentPlayer(gamesClient.getApiClient()).getDisplayName();
                    } catch (Exception ex) {
                        //fail silently
                    }

                    // A missing or one-character name leaves an empty string in both messages. Any
                    // longer name is first wrapped in the tracked-for-user text.
                    if (name == null || name.length() <= 1) {
                        name = "";
                    } else {
                        name = getString(R.string.leaderboard_scores_tracked_for_user, name);
                    }
                    String title = getString(R.string.leaderboard_move_score_title);
                    String message = getString(R.string.leaderboard_move_score_message, name);
                    String positiveText = getString(R.string.leaderboard_move_score_positive_button);
                    String negativeText =  getString(R.string.leaderboard_move_score_negative_button, name);
                    AppUtils.showConfirmDialog(getActivity(), title, message, positiveText, negativeText);
                    break;
            }
        }

    }

    /**
     * Formats a raw leaderboard score for the board that is currently selected. It reads the
     * enclosing fragment's typeIndex at call time, so the same instance changes its output when
     * the type spinner changes.
     */
    public class ScoreFormatter {
        private UnitFormatter formatter;

        ScoreFormatter(Context context) {
            formatter = new UnitFormatter(context);
        }

        /**
         * Each helper passes the score unchanged to one UnitFormatter method, and format decides
         * which helper and what scaling to use.
         */
        private SpannableStringBuilder formatRaw(float score) {
            return formatter.formatDistance(score);
        }

        private SpannableStringBuilder formatTime(float score) {
            return formatter.formatLongDistance(score);
        }

        private SpannableStringBuilder formatPercent(float score) {
            return formatter.formatSpeed(score);
        }

        /**
         * The type index chooses the formatter. The first type's raw score is in tenths, so 125 is
         * formatted as 12.5 by formatSpeed.
         */
        public SpannableStringBuilder format(long score) {
            // The second type and any unknown index both use formatTime on the unscaled score.
            SpannableStringBuilder result = null;
            switch (typeIndex) {
                case typeDefault:
                    result = formatPercent(score / (float) 10);
                    break;
                case typeSecond:
                    result = formatTime(score);
                    break;
                case typeThird:
                    result = formatRaw(score);
                    break;
                default:
                    result = formatTime(score);
                    break;
            }
            return result;
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.fragment_leaderboard, container, false);
        return fragmentView;
    }

    /**
     * The listeners stay detached while paused and are attached again at the end of onResume,
     * after the spinners have been set from preferences.
     */
    @Override
    public void onPause() {
        super.onPause();
        collectionSpinner.setOnItemSelectedListener(null);
        timeSpanSpinner.setOnItemSelectedListener(null);
        typeSpinner.setOnItemSelectedListener(null);
        pauseAd();
    }

    /**
     * Rebuilds the formatter and the premium flag, restores the spinner positions from preferences
     * and refreshes ads. It relies on the spinners assigned in onViewCreated, which the fragment
     * lifecycle runs first.
     */
    @Override
    public void onResume() {
        super.onResume();
        scoreFormatter = new ScoreFormatter(getContext());
        isPremium = AppSettings.isPremium(getContext());
        loadPreferences();
        //set display but don't fire
        collectionSpinner.setSelection(collectionIndex, false);
        timeSpanSpinner.setSelection(timeSpanIndex, false);
        typeSpinner.setSelection(typeIndex, false);

        loadAd();
        collectionSpinner.setOnItemSelectedListener(collectionListener);
        timeSpanSpinner.setOnItemSelectedListener(timeSpanListener);
        typeSpinner.setOnItemSelectedListener(typeListener);
    }

    /**
     * Binds the views, wires the spinners and buttons, sets up ads and starts the first load.
     * loadLeaderboard is called even without an activity, but it checks for one and does nothing
     * in that case.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            firstTypeName = getString(R.string.leaderboard_type_first);
            secondTypeName = getString(R.string.leaderboard_type_second);
            thirdTypeName = getString(R.string.leaderboard_type_third);
            scoreFormatter = new ScoreFormatter(getContext());
            scoresList = view.findViewById(R.id.playerScoreRecyclerView);
            scoresLayoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
            scoresList.setLayoutManager(scoresLayoutManager);
            collectionSpinner = view.findViewById(R.id.leaderboardCollectionSpinner);
            timeSpanSpinner = view.findViewById(R.id.leaderboardDateSpanSpinner);
            typeSpinner = view.findViewById(R.id.leaderboardTypeSpinner);

            // Each spinner's string array order must match the position constants above, since
            // positions are stored and mapped by index.
            collectionSpinner.setAdapter(new StringArrayAdapter(getContext(), R.array.leaderboard_collection));
            timeSpanSpinner.setAdapter(new StringArrayAdapter(getContext(), R.array.leaderboard_all_time_span));
            typeSpinner.setAdapter(new StringArrayAdapter(getContext(), R.array.leaderboard_type));

            scoreCountLabel = view.findViewById(R.id.leaderboardTotalTripsText);
            scoreCountLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEmptyClick();
                }
            });

            emptyView = view.findViewById(R.id.leaderboardPublicEmpty);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyClick();
                }
            });

            // The host is cast to MainActivity, which supplies the games client and the info and
            // checkbox dialogs used throughout.
            gamesClient = ((MainActivity) getActivity()).getGamesClientHelper();

            retryButton = view.findViewById(R.id.leaderboardRetryButton);
            signInButton = view.findViewById(R.id.leaderboardSignInButton);
            messageText = view.findViewById(R.id.leaderboardScoreMessageText);
            contentView = view.findViewById(R.id.leaderboardContentFrame);
            errorView = view.findViewById(R.id.leaderboardScoreError);
            retryButton.setOnClickListener(this);
            signInButton.setOnClickListener(this);
            view.findViewById(R.id.leaderboardInfoButton).setOnClickListener(this);
            progressView = view.findViewById(R.id.leaderboardLoadingLayout);

            // Shows an info dialog explaining private profiles, but only while the fragment is
            // attached.
            view.findViewById(R.id.leaderboardPrivateProfileLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded() && getActivity() != null) {
                        ((MainActivity) getActivity()).showInfoDialog(getString(R.string.leaderboard_private_profile_message));
                    }
                }
            });

            setupAd();
        }
        loadLeaderboard();
    }
    
}
