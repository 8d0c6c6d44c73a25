/*
 * Captures the device manufacturer, model and API level from android.os.Build with the app's
 * package name, and prints them as one line for error details.
 */
package app.cdn.player.core;

import android.content.Context;
import android.os.Build;

/**
 * The device and app a failure happened on.
 */
public class DeviceInfo {

    private final String manufacturer;
    private final String model;
    private final int sdk;
    private final String packageName;

    private DeviceInfo(String manufacturer, String model, int sdk, String packageName) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.sdk = sdk;
        this.packageName = packageName;
    }

    public static DeviceInfo fromContext(Context context) {
        // The Build fields are fixed for the device, so only the package name comes from the given
        // context.
        return new DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, context.getPackageName());
    }

    @Override
    public String toString() {
        // For example, maker M, model X, API 23 and package p print as "M X, API 23, p".
        return manufacturer + " " + model + ", API " + sdk + ", " + packageName;
    }
}
