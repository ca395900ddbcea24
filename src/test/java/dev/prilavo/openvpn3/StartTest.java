/*
 * Starts the app on its main screen, checks the lists, version and stored values it shows, and
 * holds the view helpers other tests import. find walks a view tree depth-first for a shown
 * TextView with a given text, and clickButton uses it to press dialog buttons by their labels.
 * collect and show turn a view tree into printed text and a 480 by 1400 PNG in target. The first
 * test runs with the local panel server; the others run without it and see only stored data.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import dev.ekbal.hzvpn.udp.R;
import panel.PanelServer;
import unnamed.StyledDialog;

/**
 * Job 1: the app starts on its main screen. Run alone it is the start command: with the panel stand-in
 * up, it prints the main screen's texts and the dialog on top, and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsTheMainScreen() throws Exception {
        PanelServer panel = new PanelServer(new File("stubs/panel"));
        try {
            AppHost host = new AppHost();
            Main main = host.start();
            Spinner servers = main.findViewById(R.id.server_spin);
            Spinner payloads = main.findViewById(R.id.payload_spin);
            // List items are JSONObjects; the automatic entry comes first, then the first server.
            assertEquals("Random Server Auto", ((JSONObject) servers.getItemAtPosition(0)).getString("name"));
            assertEquals("Singapore 1", ((JSONObject) servers.getItemAtPosition(1)).getString("name"));
            assertEquals(6, payloads.getCount());
            assertEquals("HTTP Inject", ((JSONObject) payloads.getItemAtPosition(0)).getString("name"));
            assertEquals(View.GONE, main.findViewById(R.id.custom_network_layout).getVisibility());
            // Waits until a dialog is up and the panel's version 1.0.1 is shown.
            assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null
                    && "1.0.1".contentEquals(((TextView) main.findViewById(R.id.servertextVersion)).getText())));
            // The panel's config leaves four servers in the list.
            assertEquals(4, servers.getCount());
            show(main.getWindow().getDecorView());
            StringBuilder dialog = new StringBuilder();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
            System.out.println("Dialog:" + dialog);
        } finally {
            // Stopped even when an assertion fails.
            panel.stop();
        }
    }

    @Test
    public void savedCredentialsAndWelcomeDialogComeBackOnTheNextStart() throws Exception {
        AppHost host = new AppHost();
        // The stored flag makes the start show the welcome dialog.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("showWelcome", true).apply();
        Main main = host.start();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof StyledDialog.Simple && welcome.isShowing());
        clickButton(welcome, "Okay");
        // Okay must store the flag as false.
        assertFalse(main.prefs.getBoolean("showWelcome", true));
        main.username.setText("alice");
        main.password.setText("secret");
        main.saveCredentials();
        // Tears the first activity fully down before a second start, so the credentials must come
        // back from storage.
        host.controller.pause().stop().destroy();
        Main again = host.start();
        // With no panel running the version shown is 1.0.0.
        assertEquals("1.0.0", ((TextView) again.findViewById(R.id.servertextVersion)).getText().toString());
        assertEquals("alice", again.username.getText().toString());
        assertEquals("secret", again.password.getText().toString());
    }

    @Test
    public void corruptStoredConfigStillStarts() throws Exception {
        AppHost host = new AppHost();
        // Writes text that is not a config into config.hzc; the start must still succeed and show
        // version 0.
        try (FileOutputStream out = new FileOutputStream(new File(host.app.getFilesDir(), "config.hzc"))) {
            out.write("not a config".getBytes());
        }
        Main main = host.start();
        assertEquals("0", ((TextView) main.findViewById(R.id.servertextVersion)).getText().toString());
    }

    /**
     * Fails with the label as message when no shown view has that text; idling the main looper
     * runs what the click posted before the caller asserts.
     */
    static void clickButton(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, first match wins; the match ignores case and needs isShown, so hidden views
     * with the same text are skipped. Null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void show(View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Main screen:" + texts);
        // An exact measure and layout give the root a fixed 480 by 1400 size before it draws into
        // the bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1400);
        Bitmap bitmap = Bitmap.createBitmap(480, 1400, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Fails the test if the PNG cannot be written.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    static void collect(View v, StringBuilder out) {
        // A view that is not visible is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Each non-empty text goes on its own indented line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
