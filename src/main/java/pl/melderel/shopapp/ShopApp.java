/*
 * Application subclass that adds nothing to the default platform startup.
 */
package pl.melderel.shopapp;

import android.app.Application;

public class ShopApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
