package unnamed;

import android.content.Context;

/**
 * Checks that this is the genuine app: a copy repackaged under another package name fails.
 */
public class IntegrityCheck {
    public static final String GENUINE_PACKAGE = "dev.ekbal.hzvpn.udp";

    public interface Listener {
        void onResult(boolean failed, String message);
    }

    private final Context context;
    private Listener listener;

    public IntegrityCheck(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void check() {
        boolean failed = !GENUINE_PACKAGE.equals(context.getPackageName());
        listener.onResult(failed, failed ? "This copy of the app has been modified and can't run." : "");
    }
}
