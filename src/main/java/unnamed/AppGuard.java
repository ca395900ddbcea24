package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Refuses to run while a packet-capture app is installed.
 */
public final class AppGuard {
    static final String[] CAPTURE_APPS = {
            "app.greyshirts.sslcapture",
            "com.minhui.networkcapture",
            "com.minhui.networkcapture.pro",
            "jp.co.taosoftware.android.packetcapture",
            "com.emanuelef.remote_capture",
            "com.egorovandreyrm.pcapremote",
            "com.evbadroid.proxymon",
            "com.guoshi.httpcanary",
            "com.guoshi.httpcanary.premium"};

    private AppGuard() {
    }

    public static String findCaptureApp(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : CAPTURE_APPS) {
            try {
                pm.getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public static void init(Activity activity) {
        String found = findCaptureApp(activity);
        if (found != null) {
            Toast.makeText(activity, "Uninstall " + found + " to use this app", Toast.LENGTH_LONG).show();
            activity.finishAffinity();
        }
    }
}
