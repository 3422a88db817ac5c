/*
 * Tests that the constraint controllers report a work spec as constrained only while the tracked
 * state fails that spec's requirement. setUp makes the task executor run work inline on the
 * calling thread and clears the shared Trackers singleton, so each test's controllers get a fresh
 * tracker. Battery state changes through battery broadcasts, while network state is set directly
 * on the network tracker. The main looper is idled after every change so the listeners receive the
 * new state before the assertions run.
 */
package constraint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintControllerTest {

    private Context context;
    private WorkManagerTaskExecutor executor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runnable::run makes the executor's background work run synchronously on the calling
        // thread.
        executor = new WorkManagerTaskExecutor(Runnable::run);
        Trackers.setInstance(null);
    }

    private static WorkSpec spec(Constraints constraints) {
        // The id and worker class name are fixed; the controllers read only the constraints.
        WorkSpec spec = new WorkSpec("id", "Worker");
        spec.constraints = constraints;
        return spec;
    }

    @Test
    public void batteryNotLowFollowsTheBatteryBroadcasts() {
        BatteryNotLowController controller = new BatteryNotLowController(context, executor);
        WorkSpec needsBattery = spec(new Constraints.Builder().setRequiresBatteryNotLow(true).build());
        WorkSpec plain = spec(Constraints.NONE);

        // After a battery-low broadcast, a spec that requires battery not low is constrained. A
        // spec with no constraints is not.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isWorkSpecConstrained(needsBattery));
        assertFalse(controller.isWorkSpecConstrained(plain));

        // The battery-okay broadcast lifts the constraint again.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isWorkSpecConstrained(needsBattery));
    }

    @Test
    public void networkControllersFollowTheNetworkState() {
        NetworkUnmeteredController unmetered = new NetworkUnmeteredController(context, executor);
        NetworkMeteredController metered = new NetworkMeteredController(context, executor);
        WorkSpec needsUnmetered = spec(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED).build());
        WorkSpec needsMetered = spec(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.METERED).build());

        Trackers.getInstance(context, executor).getNetworkStateTracker()
                .setState(new NetworkState(true, true, true, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unmetered.isWorkSpecConstrained(needsUnmetered));
        assertFalse(metered.isWorkSpecConstrained(needsMetered));
        assertFalse(unmetered.isWorkSpecConstrained(needsMetered));

        Trackers.getInstance(context, executor).getNetworkStateTracker()
                .setState(new NetworkState(true, true, false, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unmetered.isWorkSpecConstrained(needsUnmetered));
        assertTrue(metered.isWorkSpecConstrained(needsMetered));

        Trackers.getInstance(context, executor).getNetworkStateTracker()
                .setState(new NetworkState(false, false, false, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unmetered.isWorkSpecConstrained(needsUnmetered));
    }
}
