package unnamed;

import androidx.core.app.ActivityCompat;

/**
 * androidx.core's ActivityCompat under the name the app uses (requestPermissions).
 */
public class PermissionRequester extends ActivityCompat {
    protected PermissionRequester() {
    }
}
