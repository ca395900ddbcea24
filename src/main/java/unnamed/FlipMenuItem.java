package unnamed;

import android.graphics.Bitmap;

/**
 * An item of a FlipMenu.
 */
public class FlipMenuItem {
    public final String title;
    public final int textColor, backgroundColor;
    public final Bitmap icon;

    public FlipMenuItem(String title, int textColor, int backgroundColor, Bitmap icon) {
        this.title = title;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.icon = icon;
    }
}
