/*
 * Test helper that hosts SkiService under Robolectric the way Android would. attach first gives
 * the shadow connectivity manager Wi-Fi and mobile networks that carry type names. It then builds
 * and creates one service instance and registers that instance's binder, so a bindService call for
 * SkiService's component receives it. deliverStarts drains the startService intents that
 * Robolectric queued on the application and passes each one to that same instance's
 * onStartCommand. A test therefore calls attach before the activity binds, and deliverStarts after
 * the activity has started the service.
 */
package com.dranotia.skitracker.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric hosts SkiService as Android would: one created instance answers MainActivity's
 * bind, and the intents the activity starts it with reach its onStartCommand.
 */
public final class ServiceHost {

    private ServiceHost() {
    }

    /** Robolectric's default networks have no type names, which SkiService reads. */
    public static void nameNetworks(Application app) {
        ShadowConnectivityManager networks = shadowOf(app.getSystemService(ConnectivityManager.class));
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
    }

    private static NetworkInfo network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the name is written into the
        // private field by reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    public static SkiService attach() {
        Application app = RuntimeEnvironment.getApplication();
        nameNetworks(app);
        SkiService service = Robolectric.buildService(SkiService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SkiService.class), service.onBind(null));
        return service;
    }

    public static void deliverStarts(SkiService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each drained intent is passed with flags 0 and start id 1. The loop ends when the
            // queue returns null, so intents started during delivery are handled too.
            service.onStartCommand(intent, 0, 1);
        }
    }
}
