package com.dranotia.skitracker;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.osmdroid.config.Configuration;

import app.altimeter.AppSettings;

/**
 * The application as the tests run it (robolectric.properties): osmdroid's tile downloads go to a
 * closed port on the loopback interface, so no map page reaches a tile server, even when a
 * download thread outlives its test's offline network. The special offer's period comes from the
 * real date, so the tests start with the offer off in the settings (the offer's own test turns it
 * on): no launch opens it on some days only.
 */
public class TestSkiApp extends SkiApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Configuration.getInstance().setHttpProxy(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
        AppSettings.setSpecialOffer(this, false);
    }
}
