/*
 * Builds dialogs in code from a vertical layout holding a title, a message and two buttons,
 * configured through chained setters. The self type parameter lets each setter return the concrete
 * subclass, so calls on Animated and Simple can chain into their own setters. Subclasses insert
 * their extra view into the same root at index 0, above the title.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialogs: a title, a message and two buttons, built in code.
 * Each button runs its listener, then closes the dialog.
 */
public class StyledDialog<T extends StyledDialog<T>> extends Dialog {
    protected final LinearLayout root;
    protected final TextView titleView, messageView;
    protected final Button positive, negative;

    protected StyledDialog(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(context);
        messageView = new TextView(context);
        positive = new Button(context);
        negative = new Button(context);
        // Buttons stay hidden until button() gives them text and a listener, so a dialog shows
        // only the buttons it configures.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(positive);
        root.addView(negative);
        setContentView(root);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast is unchecked, but it holds as long as each subclass passes itself as T, as
        // Animated and Simple do.
        return (T) this;
    }

    public T title(String title) {
        titleView.setText(title);
        // Sets both the title view inside the layout and the window title.
        setTitle(title);
        return self();
    }

    public T cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return self();
    }

    public T message(String message) {
        messageView.setText(message);
        return self();
    }

    /**
     * The listener must not be null, since the click calls it. It runs before dismiss, so it still
     * sees the dialog open.
     */
    private T button(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return self();
    }

    public T positiveButton(String text, View.OnClickListener listener) {
        return button(positive, text, listener);
    }

    public T negativeButton(String text, View.OnClickListener listener) {
        return button(negative, text, listener);
    }

    /** A dialog that opens with an animation (a raw resource) and a close button. */
    public static class Animated extends StyledDialog<Animated> {
        public int animationRes;
        private final TextView close;

        public Animated(Context context) {
            super(context);
            close = new TextView(context);
            // Stays hidden until closeListener sets a listener, and is added at index 0 so it sits
            // above the title.
            close.setText("\u2715");
            close.setVisibility(View.GONE);
            root.addView(close, 0);
        }

        public Animated animation(int rawRes) {
            animationRes = rawRes;
            return this;
        }

        public Animated closeListener(View.OnClickListener listener) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
            return this;
        }

        public Animated titleColor(int colorRes) {
            // colorRes is a resource id, resolved through the context's resources, not a color
            // value.
            titleView.setTextColor(getContext().getResources().getColor(colorRes));
            return this;
        }

        public Animated buttonColor(int colorRes) {
            // One resolved color is applied to both buttons, whether or not they are shown.
            int color = getContext().getResources().getColor(colorRes);
            positive.setTextColor(color);
            negative.setTextColor(color);
            return this;
        }
    }

    /** A dialog with an icon. */
    public static class Simple extends StyledDialog<Simple> {
        private final ImageView iconView;

        public Simple(Context context) {
            super(context);
            iconView = new ImageView(context);
            // Index 0 puts the icon above the title.
            root.addView(iconView, 0);
        }

        public Simple icon(int drawableRes) {
            iconView.setImageResource(drawableRes);
            return this;
        }
    }
}
