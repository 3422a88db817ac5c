package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * ContextCompat.registerReceiver(Context, BroadcastReceiver, IntentFilter, int) of androidx.core
 * 1.9, which this build cannot use (it stays at core 1.6.0 for aapt1): the export flag is passed
 * from API 33 on, where Android requires it, and dropped before.
 */
public class ReceiverCompat {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
