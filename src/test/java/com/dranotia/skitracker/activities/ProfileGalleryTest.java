/*
 * One end-to-end test shows a photo taken from MainActivity appearing in MyProfileActivity's photo
 * list. A fake camera activity with an IMAGE_CAPTURE filter is registered, so the take-photo
 * button finds something to start. The test then writes a JPEG to the path stored under the
 * photo_uri preference, returns RESULT_OK, and opens the profile.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import com.dranotia.skitracker.services.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The tracker's photos reach the profile's gallery (through MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileGalleryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoTakenOnTheTrackerIsShownInTheGallery() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Robolectric's package manager knows no camera app. Without this activity and its filter,
        // the capture intent would not resolve.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit intent only matches a filter that includes CATEGORY_DEFAULT.
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        ServiceHost.attach();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.take_photo).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera writes the picture where the tracker asked.
        File photo = new File(PreferenceManager.getDefaultSharedPreferences(context).getString("photo_uri", null));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the tracker has to rely on the path it stored
        // before starting the camera.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView photos = profile.findViewById(R.id.my_profile_photo_list);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Exactly one item: the single photo written above.
        assertEquals(1, photos.getAdapter().getItemCount());
        assertTrue(photo.exists());
    }
}
