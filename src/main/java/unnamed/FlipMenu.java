package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of items anchored at a view; a click on an item tells its listener and closes the popup.
 */
public class FlipMenu {
    public interface OnFlipClickListener {
        void onItemClick(int position);

        void dismiss();
    }

    private PopupWindow popup;
    private OnFlipClickListener listener;

    FlipMenu(Builder b) {
        LinearLayout list = new LinearLayout(b.activity);
        list.setOrientation(b.orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int n = 0; n < b.items.size(); n++) {
            FlipMenuItem item = b.items.get(n);
            LinearLayout row = new LinearLayout(b.activity);
            row.setBackgroundColor(item.backgroundColor);
            ImageView icon = new ImageView(b.activity);
            icon.setImageBitmap(item.icon);
            TextView title = new TextView(b.activity);
            title.setText(item.title);
            title.setTextColor(item.textColor);
            row.addView(icon);
            row.addView(title);
            final int position = n;
            row.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(position);
                popup.dismiss();
            });
            list.addView(row);
        }
        popup = new PopupWindow(list, b.width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(b.backgroundColor));
        popup.setOnDismissListener(() -> {
            if (listener != null)
                listener.dismiss();
        });
        popup.showAsDropDown(b.anchor, 0, 0, Gravity.START);
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        final Activity activity;
        final View anchor;
        final List<FlipMenuItem> items = new ArrayList<>();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT, backgroundColor, orientation;

        public Builder(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        public Builder addItem(FlipMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public FlipMenu build() {
            return new FlipMenu(this);
        }
    }
}
