/*
 * Stand-in for the maker's app library config update task (ads.AdConfigTask), which is not
 * available. The maker's config server can't be reached, so the stored runtime features
 * ("Feat") stay as they are; the task then tells the open screens that the config check is done
 * with the "a4u_config_updated" broadcast, as the library does after an update.
 */
package ads;

import android.content.Context;
import android.content.Intent;

public class AdConfigTask {
    private static volatile boolean running;

    /** adState is the library's ad mode, which the config request would send. */
    public AdConfigTask(byte adState) {
    }

    public static boolean isRunning() {
        return running;
    }

    public void execute(Context... contexts) {
        final Context context = contexts[0].getApplicationContext();
        running = true;
        new Thread(() -> {
            try {
                context.sendBroadcast(new Intent("a4u_config_updated").setPackage(context.getPackageName()));
            } finally {
                running = false;
            }
        }).start();
    }
}
