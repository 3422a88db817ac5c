package com.dranotia.skitracker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The goal area of the profile screen. MyProfileActivity only shows and hides it and passes it no
 * data; the progress itself is the ProgressBar and text beside it.
 */
public class ProfileGoalChartView extends View {

    public ProfileGoalChartView(Context context) {
        super(context);
    }

    public ProfileGoalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
