/*
 * Starts a bare BaseActivity subclass under Robolectric and checks the shell it builds. The tests
 * cover the navigation drawer with its store and mail items, the banner slot with and without
 * premium, and the back-button exit paths. They also cover the config-updated and finish
 * broadcasts, and the chosen language surviving a configuration change. ShellActivity's static
 * fields carry each test's settings into onCreate, since Robolectric constructs the activity
 * itself. tearDown clears premium ownership and the toast switch so they do not leak into later
 * tests.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.SkiApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen on the shell, with the code flags the test sets. */
    public static class ShellActivity extends BaseActivity {
        /**
         * Static because start() cannot hand arguments to the activity Robolectric builds; every
         * call to start() sets it first, so tearDown has nothing to reset here.
         */
        static int flags;
        static boolean exitToast;

        @Override
        protected void onCreate(Bundle inState) {
            setTheme(R.style.AppTheme_NoActionBar);
            // The tests show what these flags do: with 1024 the drawer is unlocked, and with 32
            // back asks before exit once the Feat preference is 2.
            initWithFlags(inState, flags);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected boolean shouldShowExitToast() {
            return exitToast;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppUtils.setPremiumOwned(app, false);
        ShellActivity.exitToast = false;
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs whatever the
     * activity posted during them, so the views are in their final state.
     */
    private static ShellActivity start(int flags) {
        ShellActivity.flags = flags;
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks every adapter row whose item id matches and returns the next activity the shell
     * started, or null if there is none; each call takes that intent off Robolectric's queue, so
     * two calls in a row see separate intents.
     */
    private static Intent clickMenuItem(ShellActivity activity, int itemId) {
        ListView list = activity.findViewById(R.id.drawer_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                // A fresh row view is built and clicked, so the row's own click listener handles
                // it rather than a ListView item click.
                adapter.getView(i, null, list).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensAndItsItemsOpenTheStoreAndTheFeedbackMail() {
        ShellActivity activity = start(1024);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        Intent rate = clickMenuItem(activity, 1200);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dranotia.skitracker", rate.getDataString());

        Intent contact = clickMenuItem(activity, 1300);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto", contact.getData().getScheme());
    }

    @Test
    public void noAdLoadsSoTheLogoShowsAndPremiumHidesTheSlot() {
        // With no ad loaded the slot is GONE and the logo takes its place.
        ShellActivity activity = start(1);
        ImageView logo = activity.findViewById(R.id.banner_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_layout).getVisibility());

        AppUtils.setPremiumOwned(app, true);
        // A new activity is built so the shell starts with premium owned; this time the slot is
        // collapsed to height 0 and the logo is hidden.
        activity = start(1);
        assertEquals(View.GONE, activity.findViewById(R.id.banner_logo).getVisibility());
        assertEquals(0, activity.findViewById(R.id.banner_layout).getLayoutParams().height);
    }

    @Test
    public void backAsksBeforeExitOnlyWhenBothFlagsAreSet() {
        // With flag 32 alone, back finishes at once.
        ShellActivity activity = start(32);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Feat set to 2 turns the exit dialog on for the next activity, which stays open until the
        // dialog's positive button, button1, is pressed.
        AppUtils.getPreferences(app).edit().putInt("Feat", 2).commit();
        activity = start(32);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        dialogs.ConfirmDialog dialog = (dialogs.ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapAgainToastComesBeforeExit() {
        ShellActivity.exitToast = true;
        ShellActivity activity = start(1);
        // The first back only shows the tap-again toast; the second one finishes.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.applib_tapToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionBroadcastsReloadFeaturesAndFinish() {
        ShellActivity activity = start(1);
        assertFalse(activity.isExitDialogEnabled());
        // The new preference value is checked only after the config-updated broadcast, limited to
        // the app's package, has been delivered by idling the main looper.
        AppUtils.getPreferences(app).edit().putInt("Feat", 2).commit();
        app.sendBroadcast(new Intent("a4u_config_updated").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isExitDialogEnabled());

        // The finish-request broadcast closes the activity once the looper delivers it.
        app.sendBroadcast(new Intent("com.examobile.applib.activity.AlertActivity.FINISH_REQUEST").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenLanguageOutlastsAConfigurationChange() {
        ShellActivity activity = start(1);
        AppUtils.setLanguage(app, "de");
        // A copy of the current configuration is passed in, and afterwards the application's
        // resources still report German.
        activity.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());

        // Choosing the phone's own language again brings it back at once.
        AppUtils.setLanguage(app, "");
        ((SkiApp) app).updateLocale();
        // Resources.getSystem() carries the device configuration, not the app's, so it gives the
        // phone's own language to compare against.
        assertEquals(Resources.getSystem().getConfiguration().locale.getLanguage(),
                app.getResources().getConfiguration().locale.getLanguage());
    }
}
