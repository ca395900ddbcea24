/*
 * Drives the custom tweak panel: showing and hiding it, adding tweaks in each mode, the validation
 * toasts, editing, deleting and the payload generator. startWithPanel shows the panel through the
 * Tweaks dialog and turns its switch on; each test then opens the add or edit dialog, fills its
 * fields by id and presses save. Results are read from main.networks and the selected JSONObject
 * of the networks spinner. The generator test runs an Upstream on port 18090 as the host that
 * answers.
 */
package dev.prilavo.openvpn3;

import static dev.prilavo.openvpn3.StartTest.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dev.ekbal.hzvpn.udp.R;

/** Jobs 7 to 11: the custom tweaks panel, adding, editing, deleting and generating. */
@RunWith(RobolectricTestRunner.class)
public class TweaksTest {
    /**
     * JUnit makes a new instance per test, so each test has its own host.
     */
    AppHost host = new AppHost();

    /** Starts, shows the tweak panel from the Tweaks button's dialog and turns the switch on. */
    Main startWithPanel() {
        Main main = host.start();
        main.findViewById(R.id.b_tweaks).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Show");
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_network_layout).getVisibility());
        main.customTweaksSwitch.setChecked(true);
        return main;
    }

    /**
     * The add button opens a dialog; it is returned as the latest one.
     */
    Dialog openAdd(Main main) {
        main.addTweakButton.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the text of the field with this id; the cast fails if it is not an EditText.
     */
    static void fill(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
    }

    /**
     * Idles the main looper so work posted by the selection change has run before the next field
     * is filled or save is pressed.
     */
    static void mode(Dialog d, int mode) {
        ((Spinner) d.findViewById(R.id.custom_tweak_mode)).setSelection(mode);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Saving a tweak makes it the spinner's selection, so this returns the last saved one.
     */
    JSONObject selected(Main main) {
        return (JSONObject) main.networksSpinner.getSelectedItem();
    }

    @Test
    public void tweakPanelShowsAndHidesAndIsRemembered() {
        Main main = startWithPanel();
        // A full teardown and new start must keep the panel shown.
        host.controller.pause().stop().destroy();
        main = host.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_network_layout).getVisibility());
        main.findViewById(R.id.b_tweaks).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Hide");
        assertEquals(View.GONE, main.findViewById(R.id.custom_network_layout).getVisibility());
        // Hide must store both flags false; reading with a default of true means a missing key
        // would fail.
        assertFalse(main.prefs.getBoolean("showTweaks", true));
        assertFalse(main.prefs.getBoolean("useTweak", true));
    }

    @Test
    public void addsATweakInEachModeAndSelectsIt() throws Exception {
        Main main = startWithPanel();
        // Stored tunnelType for each mode position: 0 gives 0, 1 gives 3, 2 gives 2, 3 gives 4 and
        // 4 gives 5.
        int[] types = {0, 3, 2, 4, 5};
        for (int m = 0; m < 5; m++) {
            Dialog d = openAdd(main);
            fill(d, R.id.custom_tweak_name, "Tweak " + m);
            mode(d, m);
            // Every field is filled in every mode, so no mode fails validation.
            fill(d, R.id.custom_tweak_edit, "GET / HTTP/1.1[crlf][crlf]");
            fill(d, R.id.custom_tweak_sni, "front.example.test");
            d.findViewById(R.id.custok_tweak_save).performClick();
            assertEquals("Tweak saved successfully!", ShadowToast.getTextOfLatestToast());
            assertEquals("Tweak " + m, selected(main).getString("name"));
            assertEquals(types[m], selected(main).getInt("tunnelType"));
        }
        // The last saved tweak keeps its SNI host.
        assertEquals("front.example.test", selected(main).getString("sniHost"));
    }

    @Test
    public void missingNameOrFieldGivesItsToastAndSavesNothing() {
        Main main = startWithPanel();
        // Size before, so any failed save that still adds a tweak shows up.
        int before = main.networks.size();
        Dialog d = openAdd(main);
        // The empty name is reported first.
        d.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        fill(d, R.id.custom_tweak_name, "Broken");
        // In mode 2 the empty payload fails the check; in mode 1 the empty SNI field does.
        mode(d, 2);
        d.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals("Please fill all the fields!", ShadowToast.getTextOfLatestToast());
        mode(d, 1);
        d.findViewById(R.id.custok_tweak_save).performClick();
        assertEquals("Please enter the SNI field!", ShadowToast.getTextOfLatestToast());
        // None of the refused saves added a tweak.
        assertEquals(before, main.networks.size());
    }

    @Test
    public void editsAndDeletesTheSelectedTweak() throws Exception {
        Main main = startWithPanel();
        Dialog d = openAdd(main);
        fill(d, R.id.custom_tweak_name, "Mine");
        mode(d, 3);
        fill(d, R.id.custom_tweak_edit, "GET / HTTP/1.1[crlf][crlf]");
        fill(d, R.id.custom_tweak_sni, "a.example.test");
        d.findViewById(R.id.custok_tweak_save).performClick();
        // Size after the add; editing must not change it.
        int count = main.networks.size();

        // Edit opens with the selected tweak's name, mode and SNI loaded.
        main.editTweakButton.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Mine", ((EditText) edit.findViewById(R.id.custom_tweak_name)).getText().toString());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.custom_tweak_mode)).getSelectedItemPosition());
        assertEquals("a.example.test", ((EditText) edit.findViewById(R.id.custom_tweak_sni)).getText().toString());
        fill(edit, R.id.custom_tweak_sni, "b.example.test");
        edit.findViewById(R.id.custok_tweak_save).performClick();
        // Saving an edit replaces the tweak in place.
        assertEquals(count, main.networks.size());
        assertEquals("b.example.test", selected(main).getString("sniHost"));

        main.deleteTweakButton.performClick();
        // Delete asks for confirmation first.
        clickButton(ShadowDialog.getLatestDialog(), "Yes");
        assertEquals("Tweak deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(count - 1, main.networks.size());
        // No tweak named Mine may remain.
        for (JSONObject tweak : main.networks)
            assertFalse("Mine".equals(tweak.getString("name")));
    }

    @Test
    public void generateFillsThePayloadWithTheFirstHostThatAnswers() throws Exception {
        Main main = startWithPanel();
        Dialog d = openAdd(main);
        mode(d, 2);
        EditText payload = d.findViewById(R.id.custom_tweak_edit);
        payload.setText("before");
        // Generate opens a scan dialog; cancelling must leave the payload as it was.
        d.findViewById(R.id.custom_tweak_generate).performClick();
        Dialog scan = ShadowDialog.getLatestDialog();
        clickButton(scan, "Cancel");
        assertEquals("before", payload.getText().toString());
        // The upstream replies with an HTTP 200 once it sees the end of a header;
        // try-with-resources closes it after the wait.
        try (Upstream web = new Upstream(18090, false, "HTTP/1.1 200 OK\r\n\r\n")) {
            d.findViewById(R.id.custom_tweak_generate).performClick();
            scan = ShadowDialog.getLatestDialog();
            // The first EditText in the scan dialog takes the host list, one per line.
            EditText hosts = (EditText) find(scan.getWindow().getDecorView());
            // The first two lines are not expected to answer, so the payload must become the
            // third, the first host that does.
            hosts.setText("localhost:\nlocalhost:18091\nlocalhost:18090");
            clickButton(scan, "Scan");
            assertTrue(host.await(() -> payload.getText().toString().equals("localhost:18090")));
        }
    }

    /**
     * Depth-first search returning the first EditText, or null.
     */
    static View find(View v) {
        if (v instanceof EditText)
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
    }
}
