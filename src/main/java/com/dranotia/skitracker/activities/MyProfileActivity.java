/*
 * Builds a profile screen that shows the stored user's name, location, club and avatar, a single
 * horizontal row of image files from the app's pictures folder, per-sport workout statistics and a
 * monthly distance goal. onCreate binds the views and starts a background task that reads all
 * sessions from the database and splits them into three lists by sport type code 0, 1 and 2.
 * Selecting a tab, whether by click, when loading finishes or in onResume, highlights it and
 * rebuilds the week, year and all-time sections for that sport. That rebuild also sets the shared
 * monthDistance field, which the goal progress code then reads, so the statistics must be built
 * before the progress is computed. Goals are kept in default shared preferences in km, and the
 * dialog converts to and from miles when the "units" setting is 1.
 */
package com.dranotia.skitracker.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import app.altimeter.UnitFormatter;
import app.db.SkiDatabase;
import app.filter.PhotoAdapter;
import app.filter.SectionAdapter;
import app.model.ExportItem;
import app.model.ExportSection;
import app.model.Session;
import app.model.UserProfile;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.ProfileGoalChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One onClick dispatches by view id for the avatar, the three sport tabs, the set-goal button and
 * the goal layout, all registered in setupViews.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener{

    // my profile screen. Show personal data, statistics and photos

    private ArrayList skiWorkouts = new ArrayList();
    /**
     * Together with skiWorkouts, these hold the sessions with sport type 0, 1 and 2; splitWorkouts
     * replaces all three at once, and until loading finishes they are the empty initial lists.
     */
    private ArrayList snowboardWorkouts = new ArrayList();
    private ArrayList crossCountryWorkouts = new ArrayList();

    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView locationView;
    private TextView clubView;

    private RecyclerView photoList;
    private PhotoAdapter photoAdapter;
    /**
     * Filled by loadPhotos with only the files whose names end in png, jpg, jpeg or bmp; it is
     * handed to PhotoAdapter as is.
     */
    private List photoFiles;

    private ProgressBar loadingBar;

    private RecyclerView sectionList;
    private SectionAdapter sectionAdapter;

    private RelativeLayout skiTab;
    private RelativeLayout snowboardTab;
    private RelativeLayout crossCountryTab;

    private ImageView skiIcon;
    private ImageView snowboardIcon;
    private ImageView crossCountryIcon;

    private View skiContent;
    private View snowboardContent;
    private View crossCountryContent;

    /**
     * 0 is ski, 1 snowboard and 2 cross-country, matching the sport type codes in splitWorkouts;
     * as an int field it starts at 0, so the ski tab is the first one drawn. It also picks which
     * goal preference key the dialog edits.
     */
    private int selectedSport;

    private ProgressBar goalProgress;
    private TextView goalPercentText;
    private RelativeLayout goalLayout;
    private TextView goalLabel;
    private Button setGoalButton;
    private ProfileGoalChartView goalChart;
    private LinearLayout goalProgressLayout;

    /**
     * Sum of getTotalDistance over the selected sport's sessions in the current calendar month of
     * the current year; the select methods divide it by 1000 to compare it with a goal kept in km.
     */
    private float monthDistance;

    /**
     * Buckets sessions by getSportType; any code other than 0, 1 or 2 is dropped. New lists are
     * filled first and assigned to the fields only at the end, so the fields are swapped whole
     * rather than filled in place. An empty input leaves all three lists empty. It is called from
     * LoadWorkoutsTask on its background thread.
     */
    private void splitWorkouts(ArrayList sessions){
        ArrayList ski = new ArrayList();
        ArrayList snowboard = new ArrayList();
        ArrayList crossCountry = new ArrayList();
        Iterator<Session> it = sessions.iterator();
        while(it.hasNext()) {
            Session session = it.next();
            if(session.getSportType() == 0){
                ski.add(session);
            }else if(session.getSportType() == 1){
                snowboard.add(session);
            }else if(session.getSportType() == 2){
                crossCountry.add(session);
            }
        }
        // All three fields are replaced together so the tabs never mix lists from two different
        // loads.
        skiWorkouts = ski;
        snowboardWorkouts = snowboard;
        crossCountryWorkouts = crossCountry;
    }

    // find back button for dynamic theme support
    private ImageButton findNavigationButton(Toolbar toolbar){
        ImageButton imageButton = null;
        for(int i = 0; i < toolbar.getChildCount(); i++){
            if(toolbar.getChildAt(i) instanceof  ImageButton){
                imageButton = (ImageButton) toolbar.getChildAt(i);
                break;
            }
        }
        return imageButton;
    }

    /**
     * Gives the largest power of two not above the scale factor, the kind of value BitmapFactory
     * uses for subsampling. Example: factor 6.67 floors to 6, whose highest one bit is 4; factor
     * 3.7 gives 2; factor 1 gives 1.
     */
    private int calculateSampleSize(double factor){

        int sampleSize = Integer.highestOneBit((int) Math.floor(factor));
        // A factor below 1 floors to 0, and highestOneBit(0) is 0, so the sample size is raised to
        // 1, meaning no subsampling.
        if(sampleSize == 0){
            sampleSize = 1;
        }

        return sampleSize;
    }

    /**
     * Decodes the image at uri in two passes, first reading only its dimensions and then decoding
     * pixels subsampled to roughly the view's width. Returns null when the first pass cannot read
     * a size, and lets IOException from opening or closing the stream reach the caller.
     */
    private Bitmap decodeScaledBitmap(Uri uri, ImageView imageView) throws IOException {

        Bitmap result = null;

        Log.d("SkiTrackerProfile" , "Get bitmap from uri1 ");
        // A new stream is opened for each pass, because the bounds pass consumes the first one.
        InputStream input = getContentResolver().openInputStream(uri);
        Log.d("SkiTrackerProfile" , "Get bitmap from uri 2");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        // The longer side is compared with the view width, so portrait and landscape images are
        // scaled by the same rule.
        int originalSize = (options.outHeight > options.outWidth) ? options.outHeight
                : options.outWidth;

        // BitmapFactory reports -1 for the size when it could not read the image header; in that
        // case no second pass is made and null is returned.
        if(options.outWidth != -1 && options.outHeight != -1) {
            double factor = 1;
            // Only images larger than the view are scaled. Example: a 2000 px longest side in a
            // 300 px wide view gives factor 6.67, sample size 4 and a decoded side of 500 px. A
            // 200 px image keeps factor 1.
            if (originalSize > imageView.getWidth()) {
                factor = ((double) originalSize) / ((double) (imageView.getWidth() * 1));
            }

            BitmapFactory.Options optionsExact = new BitmapFactory.Options();
            optionsExact.inSampleSize = calculateSampleSize(factor);

            optionsExact.inDither = true;
            optionsExact.inPreferredConfig = Bitmap.Config.ARGB_8888;
            input = getContentResolver().openInputStream(uri);
            Log.d("SkiTrackerProfile" , "Get bitmap from uri");
            result = BitmapFactory.decodeStream(input, null, optionsExact);
            input.close();
        }

        return result;

    }

    /**
     * setupViews must run before loadPhotos, because loadPhotos uses photoList, which setupViews
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492897);
        setupViews();
        loadPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623942, menu);
        return true;
    }

    /**
     * The edit item opens the profile data screen; the item is still passed on to the superclass,
     * and its result is what gets returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.edit) {
            Intent intent = new Intent(this, MyProfileDataActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    // load all photos from the pictures folder and show them in the list
    private void loadPhotos(){
        photoFiles = new ArrayList();
        // Photos come from a subfolder of the app-specific external pictures directory, named by a
        // string resource; if the folder does not exist the list stays empty.
        File photoDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(2131886463));
        if(photoDir.exists()){
            File [] files = photoDir.listFiles();
            for(File photoFile : files){
                // endsWith is case-sensitive, and lowercasing these literals leaves them as they
                // are, so a name such as IMG.JPG is not listed.
                if(photoFile.getName().endsWith(".png".toLowerCase()) || photoFile.getName().endsWith(".jpg".toLowerCase()) || photoFile.getName().endsWith(".jpeg".toLowerCase()) || photoFile.getName().endsWith(".bmp".toLowerCase())){
                    photoFiles.add(photoFile);
                }
            }
        }


        if(photoFiles.size() > 0){
            // A grid with span count 1 laid out horizontally shows the photos as one row that
            // scrolls sideways.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            photoList.setLayoutManager(linearLayoutManager);
            photoList.setHasFixedSize(false);
            photoAdapter = new PhotoAdapter(this, photoFiles);
            photoList.setAdapter(photoAdapter);
        }else{
            // With no photos, the row is removed from the layout rather than shown empty.
            photoList.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view, applies theme colours, registers click listeners and starts the workout
     * load. The load task is started last, because its onPreExecute and onPostExecute touch
     * loadingBar, the tabs and the section list, which must already be bound.
     */
    private void setupViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it below.
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(2131231008);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        loadingBar = (ProgressBar) findViewById(R.id.content_progress);
        rootLayout = (LinearLayout) findViewById(R.id.my_profile_root_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(2131886795));
        }

        // A "theme" value of 0 counts as the daylight theme; any other value takes the dark
        // branches below.
        boolean daylightTheme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0) == 0 ? true : false;
        rootLayout.setBackgroundColor(daylightTheme ? ContextCompat.getColor(this, 2131099759) : ContextCompat.getColor(this, 2131099758));

        // dynamic icons for toolbar
        if(!daylightTheme) {
            // Inside the dark branch, value 1 gets its own toolbar colours only when this boolean
            // resource is true; every other case uses the second colour set.
            if (getResources().getBoolean(2131034118)) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0) == 1) {
                    toolbar.setBackgroundColor(getResources().getColor(2131099753));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100523));
                    findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, 2131100524));
                } else {
                    toolbar.setBackgroundColor(getResources().getColor(2131099752));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                    findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));
                }
            } else {
                toolbar.setBackgroundColor(getResources().getColor(2131099752));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));
            }
        }

        goalLabel = (TextView) findViewById(R.id.my_profile_goal_label);
        loadingBar = (ProgressBar) findViewById(R.id.content_progress);
        avatarView = (CircleImageView) findViewById(R.id.my_profile_avatar);
        avatarView.setImageResource(2131230955);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.my_profile_name);
        locationView = (TextView) findViewById(R.id.my_profile_location);
        clubView = (TextView) findViewById(R.id.my_profile_club);
        photoList = (RecyclerView) findViewById(R.id.my_profile_photo_list);
        // The spinner is tinted to contrast with the root background chosen above: black on the
        // daylight background, white otherwise.
        if(daylightTheme){
            loadingBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else{
            loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        sectionList = (RecyclerView) findViewById(R.id.content_list);

        skiTab = (RelativeLayout) findViewById(R.id.stats_ski_tab);
        snowboardTab = (RelativeLayout)findViewById(R.id.stats_snowboard_tab);
        crossCountryTab = (RelativeLayout)findViewById(R.id.stats_cross_country_ski_tab);

        skiIcon = (ImageView) findViewById(R.id.stats_ski_icon);
        snowboardIcon = (ImageView) findViewById(R.id.stats_snowboard_icon);
        crossCountryIcon = (ImageView) findViewById(R.id.stats_cross_country_ski_icon);

        skiTab.setOnClickListener(this);
        snowboardTab.setOnClickListener(this);
        crossCountryTab.setOnClickListener(this);

        skiContent = findViewById(R.id.stats_ski_content);
        snowboardContent = findViewById(R.id.stats_snowboard_content);
        crossCountryContent = findViewById(R.id.stats_cross_country_ski_content);

        setGoalButton = (Button) findViewById((R.id.set_goal_button));
        setGoalButton.setOnClickListener(this);

        goalChart = (ProfileGoalChartView) findViewById(R.id.my_profile_goal_chart);
        goalProgressLayout = (LinearLayout) findViewById(R.id.my_profile_goal_progress_layout);
        goalProgress = (ProgressBar) findViewById(R.id.my_profile_goal_progress);
        goalPercentText = (TextView) findViewById(R.id.my_profile_goal_progress_done_text);

        goalLayout = (RelativeLayout) findViewById(R.id.my_profile_goal_layout);
        goalLayout.setOnClickListener(this);

        // The task sets the three workout lists off the main thread and then redraws the selected
        // tab.
        LoadWorkoutsTask loadWorkoutsTask = new LoadWorkoutsTask();
        loadWorkoutsTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_profile_avatar) {
            Intent intent = new Intent(this, MyProfileDataActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.stats_ski_tab){
            selectSki();
        }else if (v.getId() == R.id.stats_snowboard_tab){
            selectSnowboard();
        }else if (v.getId() == R.id.stats_cross_country_ski_tab){
            selectCrossCountry();
        }else if(v.getId() == R.id.set_goal_button){
            showGoalDialog(selectedSport);
        }else if(v.getId() == R.id.my_profile_goal_layout){
            showGoalDialog(selectedSport);
        }
    }

    /**
     * Creates a new layout manager and adapter on each call, so the previous sport's sections are
     * replaced whole. It also makes the list visible again after a sport with no sessions hid it.
     */
    private void showSections(ArrayList<ExportSection> sections){
        sectionList.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyProfileActivity.this);
        sectionList.setLayoutManager(linearLayoutManager);

        sectionAdapter = new SectionAdapter( MyProfileActivity.this, sections);
        sectionList.setAdapter(sectionAdapter);
    }

    /**
     * The order matters: showStatistics recomputes monthDistance for this sport before the goal
     * block reads it. The tab highlight, icon tints and visible content panel are switched first,
     * in the same pattern as selectSki and selectSnowboard.
     */
    private void selectCrossCountry(){
        selectedSport = 2;
        skiTab.setBackgroundColor(Color.TRANSPARENT);
        snowboardTab.setBackgroundColor(Color.TRANSPARENT);
        crossCountryTab.setBackgroundResource(2131231286);
        skiIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);
        snowboardIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);
        crossCountryIcon.setColorFilter(ContextCompat.getColor(this, 2131099776), android.graphics.PorterDuff.Mode.SRC_ATOP);

        skiContent.setVisibility(View.GONE);
        snowboardContent.setVisibility(View.GONE);
        crossCountryContent.setVisibility(View.VISIBLE);
        // With no cross-country sessions, monthDistance is reset to 0 so the previous sport's
        // month total does not feed this sport's goal progress.
        if(crossCountryWorkouts != null) {
            if (crossCountryWorkouts.size() > 0) {
                showStatistics(crossCountryWorkouts);
            } else {
                sectionList.setVisibility(View.GONE);
                monthDistance = 0;
            }
        }

        // A goal of 0, including a missing key, means no goal is set: only the set-goal button is
        // shown.
        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("crosscountry_goal", 0);
        if(goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChart.setVisibility(View.GONE);
            goalProgressLayout.setVisibility(View.GONE);
            goalLabel.setVisibility(View.GONE);
        }else {
            goalLabel.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChart.setVisibility(View.VISIBLE);
            goalProgressLayout.setVisibility(View.VISIBLE);
            // Example: goal 100 km and monthDistance 25000 give 25 / 100 = 0.25, shown as 25%. A
            // month total above the goal is capped at 1, so the bar stops at 100%.
            float goalFraction = (goal * 1f);
            float monthFraction = monthDistance / 1000f;
            float done = monthFraction / goalFraction;

            done = done > 1 ? 1 : done;

            // The cast truncates, so 0.999 shows as 99% rather than 100%.
            int progress = (int) (done * 100);
            goalProgress.setProgress(progress);
            goalPercentText.setText("" + progress + "% " + getString(2131886337));
        }
    }

    /**
     * Same steps as selectCrossCountry for sport 0, using skiWorkouts and the "ski_goal"
     * preference key.
     */
    private void selectSki(){
        selectedSport = 0;
        skiTab.setBackgroundResource(2131231286);
        snowboardTab.setBackgroundColor(Color.TRANSPARENT);
        crossCountryTab.setBackgroundColor(Color.TRANSPARENT);
        skiIcon.setColorFilter(ContextCompat.getColor(this, 2131099776), android.graphics.PorterDuff.Mode.SRC_ATOP);
        snowboardIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);
        crossCountryIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);


        skiContent.setVisibility(View.VISIBLE);
        snowboardContent.setVisibility(View.GONE);
        crossCountryContent.setVisibility(View.GONE);
        // An empty ski list hides the sections and clears monthDistance, so the goal progress
        // below reads 0%.
        if(skiWorkouts != null) {
            if (skiWorkouts.size() > 0) {
                showStatistics(skiWorkouts);
            } else {
                sectionList.setVisibility(View.GONE);
                monthDistance = 0;
            }
        }

        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("ski_goal", 0);
        if(goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChart.setVisibility(View.GONE);
            goalProgressLayout.setVisibility(View.GONE);
            goalLabel.setVisibility(View.GONE);
        }else {
            goalLabel.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChart.setVisibility(View.VISIBLE);
            goalProgressLayout.setVisibility(View.VISIBLE);
            float goalFraction = (goal * 1f);
            float monthFraction = monthDistance / 1000f;
            float done = monthFraction / goalFraction;

            done = done > 1 ? 1 : done;

            int progress = (int) (done * 100);
            goalProgress.setProgress(progress);
            goalPercentText.setText("" + progress + "% " + getString(2131886337));
        }
    }

    /**
     * Same steps as selectCrossCountry for sport 1, using snowboardWorkouts and the
     * "snowboard_goal" preference key.
     */
    private void selectSnowboard(){
        selectedSport = 1;
        skiTab.setBackgroundColor(Color.TRANSPARENT);
        snowboardTab.setBackgroundResource(2131231286);
        crossCountryTab.setBackgroundColor(Color.TRANSPARENT);
        skiIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);
        snowboardIcon.setColorFilter(ContextCompat.getColor(this, 2131099776), android.graphics.PorterDuff.Mode.SRC_ATOP);
        crossCountryIcon.setColorFilter(ContextCompat.getColor(this, 2131099669), android.graphics.PorterDuff.Mode.SRC_ATOP);

        skiContent.setVisibility(View.GONE);
        snowboardContent.setVisibility(View.VISIBLE);
        crossCountryContent.setVisibility(View.GONE);
        // An empty snowboard list hides the sections and clears monthDistance, so the goal
        // progress below reads 0%.
        if(snowboardWorkouts != null) {
            if (snowboardWorkouts.size() > 0) {
                showStatistics(snowboardWorkouts);
            } else {
                sectionList.setVisibility(View.GONE);
                monthDistance = 0;
            }
        }


        int goal = PreferenceManager.getDefaultSharedPreferences(this).getInt("snowboard_goal", 0);
        if(goal == 0){
            setGoalButton.setVisibility(View.VISIBLE);
            goalChart.setVisibility(View.GONE);
            goalProgressLayout.setVisibility(View.GONE);
            goalLabel.setVisibility(View.GONE);
        }else {
            goalLabel.setVisibility(View.VISIBLE);
            setGoalButton.setVisibility(View.GONE);
            goalChart.setVisibility(View.VISIBLE);

            goalProgressLayout.setVisibility(View.VISIBLE);
            float goalFraction = (goal * 1f);
            float monthFraction = monthDistance / 1000f;
            float done = monthFraction / goalFraction;

            done = done > 1 ? 1 : done;

            int progress = (int) (done * 100);
            goalProgress.setProgress(progress);
            goalPercentText.setText("" + progress + "% " + getString(2131886337));
        }
    }

    /**
     * Formats milliseconds as hours, minutes and seconds; hours are not wrapped at 24. Example:
     * 3723000 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so "01:02:03".
     */
    private String formatDuration(long time){
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Builds three sections in display order, this week, this year and all time, each holding the
     * count, total activity time, total distance and highest max speed of its sessions. It also
     * resets and recomputes monthDistance as a side effect, which the goal code in the select
     * methods depends on.
     */
    private void showStatistics(ArrayList sessions){
        // statistics for current week

        ArrayList<ExportSection> yearly = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        // Sessions are grouped by matching the current month and week number of the current year.
        int month = now.get(Calendar.MONTH);
        int week = now.get((Calendar.WEEK_OF_YEAR));
        int currentYear = now.get(Calendar.YEAR);

        ArrayList thisWeekSessions = new ArrayList();
        ArrayList thisYearSessions = new ArrayList();

        monthDistance = 0;
        Iterator<Session> sessionIterator = sessions.iterator();

        while(sessionIterator.hasNext()){
            Session session  = sessionIterator.next();
            Calendar sessionDate = Calendar.getInstance();
            // The session id is read as the session's timestamp in epoch milliseconds and placed
            // in the device's default calendar.
            sessionDate.setTimeInMillis(session.getSessionId());
            int sessionWeek = sessionDate.get((Calendar.WEEK_OF_YEAR));
            int sessionMonth = sessionDate.get(Calendar.MONTH);
            boolean sameYear = currentYear == sessionDate.get(Calendar.YEAR);
            if(sameYear) {
                thisYearSessions.add(session);
            }
            // The month total requires the same year too, so March of last year does not count
            // toward this March.
            if(sameYear && month == sessionMonth) {
                monthDistance += session.getTotalDistance();
            }

            // The same week number less than 7 days apart is this week, not that week of another year.
            if(week == sessionWeek && Math.abs(now.getTimeInMillis() - sessionDate.getTimeInMillis()) < TimeUnit.DAYS.toMillis(7)){
                thisWeekSessions.add(session);
            }
        }

        // The totals start at 0, so a week with no sessions shows count 0, "00:00:00" and zero
        // distance and speed.
        long time = 0;
        float distance = 0;
        float maxSpeed = 0;
        Iterator weekSessionIterator = thisWeekSessions.iterator();
        while(weekSessionIterator.hasNext()){
            Session nextSession = (Session) weekSessionIterator.next();
            time += nextSession.getActivityTime();
            distance += nextSession.getTotalDistance();
            if(nextSession.getMaxSpeed() > maxSpeed){
                maxSpeed = nextSession.getMaxSpeed();
            }
        }

        // One formatter turns distance and speed into display strings for all three sections.
        UnitFormatter unitFormatter = new UnitFormatter(this);

        ExportItem countItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131887009), "" + thisWeekSessions.size());
        ExportItem timeItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886798), formatDuration(time));
        ExportItem distanceItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886797), unitFormatter.formatLongDistance(distance).toString());
        ExportItem maxSpeedItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886799), unitFormatter.formatSpeed(maxSpeed).toString());


        ArrayList dataArray = new ArrayList();
        dataArray.add(countItem);
        dataArray.add(timeItem);
        dataArray.add(distanceItem);
        dataArray.add(maxSpeedItem);

        // The section is a SEPARATOR kind holding DATA items; its title comes from a string
        // resource.
        yearly.add(new ExportSection(ExportSection.ItemKind.SEPARATOR, getString(2131886800), dataArray, true));

        // statistics for year

        time = 0;
        // The totals are reset before they are reused for the year.
        distance = 0;
        maxSpeed = 0;

        Iterator yearSessionIterator = thisYearSessions.iterator();

        while(yearSessionIterator.hasNext()){
            Session nextSession = (Session) yearSessionIterator.next();
            time += nextSession.getActivityTime();
            distance += nextSession.getTotalDistance();
            if(nextSession.getMaxSpeed() > maxSpeed){
                maxSpeed = nextSession.getMaxSpeed();
            }
        }

        countItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131887009), "" + thisYearSessions.size());
        timeItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886798), formatDuration(time));
        distanceItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886797), unitFormatter.formatLongDistance(distance).toString());
        maxSpeedItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886799), unitFormatter.formatSpeed(maxSpeed).toString());

        ArrayList yearDataArray = new ArrayList();
        yearDataArray.add(countItem);
        yearDataArray.add(timeItem);
        yearDataArray.add(distanceItem);
        yearDataArray.add(maxSpeedItem);

        yearly.add(new ExportSection(ExportSection.ItemKind.SEPARATOR, getString(2131886801), yearDataArray, true));

        // statistics for all time

        time = 0;
        distance = 0;
        maxSpeed = 0;

        // The all-time totals use the whole list passed in, not a filtered one.
        Iterator allTimeSessionIterator = sessions.iterator();

        while(allTimeSessionIterator.hasNext()){
            Session nextSession = (Session) allTimeSessionIterator.next();
            time += nextSession.getActivityTime();
            distance += nextSession.getTotalDistance();
            if(nextSession.getMaxSpeed() > maxSpeed){
                maxSpeed = nextSession.getMaxSpeed();
            }
        }

        countItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131887009), "" + sessions.size());
        timeItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886798), formatDuration(time));
        distanceItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886797), unitFormatter.formatLongDistance(distance).toString());
        maxSpeedItem = new ExportItem(ExportSection.ItemKind.DATA, getString(2131886799), unitFormatter.formatSpeed(maxSpeed).toString());

        ArrayList allTimeDataArray = new ArrayList();
        allTimeDataArray.add(countItem);
        allTimeDataArray.add(timeItem);
        allTimeDataArray.add(distanceItem);
        allTimeDataArray.add(maxSpeedItem);

        yearly.add(new ExportSection(ExportSection.ItemKind.SEPARATOR, getString(2131886796), allTimeDataArray, true));

        showSections(yearly);
    }

    /**
     * Reads the stored km goal for the given sport and shows it in the user's unit. On confirm, a
     * changed value is converted back to km and saved, and the selected tab is redrawn so the
     * progress bar uses the new goal.
     */
    private void showGoalDialog(int sport){

        // show input dialog to set the monthly goal, stored in km

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View editLapView = inflater.inflate(2131492988, null);
        final EditText goalEdit = (EditText) editLapView.findViewById(R.id.goal_value_edit);

        int originalGoal = 0;

        switch (sport) {
            case 2: {
                originalGoal = PreferenceManager.getDefaultSharedPreferences(this).getInt("crosscountry_goal", 0);
                break;
            }
            case 1: {
                originalGoal = PreferenceManager.getDefaultSharedPreferences(this).getInt("snowboard_goal", 0);
                break;
            }
            case 0: {
                originalGoal = PreferenceManager.getDefaultSharedPreferences(this).getInt("ski_goal", 0);
                break;
            }
        }

        // With "units" set to 1, the km value is shown in miles and truncated. Example: 100 km
        // gives 62.1 and shows 62.
        if(originalGoal != 0 && PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 1) {
            originalGoal = (int)((double)originalGoal * 0.621371192d);
        }

        // The anonymous listener below needs these values as final copies.
        final int finalOriginalGoal = originalGoal;
        final int finalSport = sport;
        String goalText = getString(2131886967);
        // The title gets a unit suffix from a string resource chosen by the same "units" setting
        // that governs the conversion.
        if(PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0){
            goalText += " (" + getString(2131886601) + ")";
        }else{
            goalText += " (" + getString(2131886714) + ")";
        }

        if(originalGoal != 0){
            goalEdit.setText("" + originalGoal);
        }

        AlertDialog.Builder dialog = alertDialogBuilder.setView(editLapView).setTitle(goalText).setPositiveButton(getString(2131886864), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Empty input saves nothing. Text that fails to parse throws, is caught below, is
                // printed and saves nothing. An entry of 0 is stored and makes the tab show the
                // set-goal button again.
                if (!goalEdit.getText().toString().isEmpty()) {
                    try {
                        int goal = Integer.parseInt(goalEdit.getText().toString());
                        // An unchanged value is not saved again. Without this check, confirming 62
                        // miles unchanged would store 62 / 0.621371192 = 99.78, truncated to 99
                        // km, in place of 100.
                        if(goal != finalOriginalGoal) {
                            // finalSport is the tab that was selected when the dialog opened, and
                            // it picks which preference key is written.
                            switch (finalSport) {
                                case 0: {
                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                        // km
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("ski_goal", goal).commit();
                                    } else {
                                        // miles
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("ski_goal", (int) ((double) goal / 0.621371192d)).commit();
                                    }
                                    break;
                                }
                                case 1: {
                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                        // km
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("snowboard_goal", goal).commit();
                                    } else {
                                        // miles
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("snowboard_goal", (int) ((double) goal / 0.621371192d)).commit();
                                    }
                                    break;
                                }
                                case 2: {

                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("units", 0) == 0) {
                                        // km
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("crosscountry_goal", goal).commit();
                                    } else {
                                        // miles
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("crosscountry_goal", (int) ((double) goal / 0.621371192d)).commit();
                                    }
                                    break;
                                }
                            }

                            // reselect current tab
                            if (selectedSport == 0) {
                                selectSki();
                            } else if (selectedSport == 1) {
                                selectSnowboard();
                            } else if (selectedSport == 2) {
                                selectCrossCountry();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).setNegativeButton(getString(2131886304), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        // The dialog cannot be dismissed by back or by an outside touch, so it closes through one
        // of its two buttons.
        Dialog resetDialog = dialog.create();
        resetDialog.setCancelable(false);
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.show();
    }

    /**
     * Runs the database read on AsyncTask's background thread and then, on the main thread, hides
     * the spinner and redraws the selected tab. doInBackground and onPostExecute just delegate to
     * loadWorkouts and applyWorkouts.
     */
    private class LoadWorkoutsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            return loadWorkouts(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyWorkouts(result);
        }

        protected Void loadWorkouts(Void... args) {
            // The full session list is split here, off the main thread, so the three workout
            // fields are set before onPostExecute redraws a tab.
            ArrayList sessions = SkiDatabase.getInstance(MyProfileActivity.this).getSessions();
            splitWorkouts(sessions);

            return null;
        }

        protected void applyWorkouts(Void result) {
            super.onPostExecute(result);

            // If onResume already drew the tab from the empty initial lists, the call below
            // redraws it with the loaded sessions.
            loadingBar.setVisibility(View.GONE);
            // Statistics and goal progress are built only for the tab that is selected when loading
            // finishes. The other tabs build theirs when they are selected.
            if(selectedSport == 0){
                selectSki();
            }else if(selectedSport == 1){
                selectSnowboard();
            }else if(selectedSport == 2){
                selectCrossCountry();
            }

        }
    }

    /**
     * Decoding waits for the first global layout so avatarView has a real width to scale against.
     * The listener removes itself first, so it runs once per call. If decoding fails, the error is
     * printed and the default image set in setupViews stays.
     */
    private void loadAvatar(){

        // loadProfile calls this only after checking that the profile image path is not null.
        Uri avatarUri = Uri.fromFile(new File(SkiDatabase.getInstance(this).getProfile().getProfileImagePath()));

        try {
            avatarView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            try {
                                avatarView.setImageBitmap(decodeScaledBitmap(avatarUri, avatarView));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (Exception e){
        }
    }

    /**
     * Fills the name, location and club text from the stored profile and loads the avatar when a
     * path is set; nothing changes when no profile is stored. Each field falls back to a string
     * resource when its data is missing or empty.
     */
    private void loadProfile(){
        UserProfile userProfile = SkiDatabase.getInstance(this).getProfile();
        if(userProfile != null){
            if(userProfile.getProfileImagePath() != null){
                loadAvatar();
            }

            // Both names are joined with a space. Example: first name "Ann" with an empty last
            // name shows "Ann", and both missing shows the resource fallback.
            if(userProfile.getFirstName() != null && !userProfile.getFirstName().isEmpty() && userProfile.getLastName() != null && !userProfile.getLastName().isEmpty()){
                nameView.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
            }else if(userProfile.getFirstName() != null && !userProfile.getFirstName().isEmpty()){
                nameView.setText(userProfile.getFirstName());
            }else if(userProfile.getLastName() != null && !userProfile.getLastName().isEmpty()){
                nameView.setText(userProfile.getLastName());
            }else {
                nameView.setText(getString(2131886803));
            }

            // Location needs both city and state; a city without a state shows the fallback
            // string.
            if(userProfile.getCity() != null && !userProfile.getCity().isEmpty() && userProfile.getState() != null && !userProfile.getState().isEmpty()){
                locationView.setText(userProfile.getCity() + ", " + userProfile.getState());
            }else{
                locationView.setText(getString(2131886150));
            }

            // A club name is shown after a prefix string; with no club, a separate fallback string
            // is shown instead.
            if(userProfile.getClub() != null && !userProfile.getClub().isEmpty()){
                clubView.setText(getString(2131886563) + " " + userProfile.getClub());
            }else {
                clubView.setText(getString(2131886564));
            }
        }
    }

    /**
     * The profile is reloaded and the selected tab redrawn each time the screen returns to the
     * front, so edits made in the profile data screen or the goal preferences show here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
        if(selectedSport == 0){
            selectSki();
        }else if(selectedSport == 1){
            selectSnowboard();
        }else if(selectedSport == 2){
            selectCrossCountry();
        }
    }
}
