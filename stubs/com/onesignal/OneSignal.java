/* Stand-in for the OneSignal push SDK, whose dependencies are not served: it keeps what it is given. */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public static LOG_LEVEL logLevel = LOG_LEVEL.WARN, visualLevel = LOG_LEVEL.NONE;
    public static Context context;
    public static String appId;

    public static void setLogLevel(LOG_LEVEL log, LOG_LEVEL visual) {
        logLevel = log;
        visualLevel = visual;
    }

    public static void initWithContext(Context c) {
        context = c.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
