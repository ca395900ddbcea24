package unnamed;

import androidx.core.content.ContextCompat;

/**
 * androidx.core's ContextCompat under the name the app uses (checkSelfPermission).
 */
public class PermissionUtil extends ContextCompat {
    protected PermissionUtil() {
    }
}
