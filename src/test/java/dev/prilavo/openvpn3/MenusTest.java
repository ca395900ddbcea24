/*
 * Drives the main screen's menus and guards under Robolectric and checks what each one opens or
 * does. Each test starts a Main through the AppHost field, clicks views or dialog buttons, then
 * inspects the shadows of dialogs, started intents, popups and toasts. Tests that replace a
 * JVM-wide hook (the security manager or the default uncaught exception handler) put the previous
 * one back in a finally block, so later tests see it unchanged. The dialog helpers clickButton and
 * find come from StartTest.
 */
package dev.prilavo.openvpn3;

import static dev.prilavo.openvpn3.StartTest.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.core.VpnStatus;
import dev.ekbal.hzvpn.udp.R;
import dev.prilavo.openvpn3.activities.LogWindow;
import unnamed.IntegrityCheck;
import unnamed.TunnelStatus;

/** Jobs 17, 18, 19, 21 and 22: exit dialog, log window, flip menu, crash handler and protections. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own host.
     */
    final AppHost host = new AppHost();

    /**
     * Takes the next started intent off the activity's shadow queue, so two calls check two
     * separate launches; true only when an intent exists and carries the home category.
     */
    static boolean wentHome(Main main) {
        Intent home = shadowOf(main).getNextStartedActivity();
        return home != null && home.hasCategory(Intent.CATEGORY_HOME);
    }

    /**
     * Removal warnings are silenced because SecurityManager is marked for removal in newer JDKs.
     */
    @Test
    @SuppressWarnings("removal")
    public void exitDialogExitsCancelsOrMinimizesAndBackGoesHome() {
        Main main = host.start();
        // The b_about button opens the exit dialog, whose Cancel, Minimize and Exit buttons are
        // pressed below.
        main.findViewById(R.id.b_about).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Cancel");
        // Cancel must close the dialog it was on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.b_about).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Minimize");
        // Minimize must launch the home screen.
        assertTrue(wentHome(main));
        // Back must also go home, as a second launch on the queue.
        main.onBackPressed();
        assertTrue(wentHome(main));

        main.findViewById(R.id.b_about).performClick();
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException that carries the status, so the test keeps
        // running and can read the code; every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            clickButton(ShadowDialog.getLatestDialog(), "Exit");
            // Reached only if clicking Exit returned without calling System.exit.
            throw new AssertionError("Exit did not exit");
        } catch (SecurityException e) {
            // Exit must call System.exit with status 1.
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restored even when an assertion fails; otherwise every later test in this JVM would
            // run under the throwing manager.
            System.setSecurityManager(previous);
        }
        // The activity is still up after the intercepted exit.
        assertTrue(main.connectButton.isShown());
    }

    @Test
    public void logWindowShowsTheLogLines() {
        Main main = host.start();
        // One entry goes in by resource id through TunnelStatus and one as plain text through
        // VpnStatus, so both paths must reach the log window.
        TunnelStatus.logError(R.string.no_vpn_support_image);
        VpnStatus.logInfo("injector line");
        main.findViewById(R.id.menu_logs).performClick();
        // menu_logs starts LogWindow by intent, and that same intent is then used to build the
        // window.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LogWindow.class.getName(), intent.getComponent().getClassName());
        LogWindow window = Robolectric.buildActivity(LogWindow.class, intent).setup().get();
        List<String> lines = new ArrayList<>();
        ListView list = window.list;
        // Reads every row of the window's list; the cast fails if a row is not a String.
        for (int i = 0; i < list.getCount(); i++)
            lines.add((String) list.getItemAtPosition(i));
        assertTrue(lines.contains("injector line"));
        // The resource entry must appear as its resolved text.
        assertTrue(lines.contains(main.getString(R.string.no_vpn_support_image)));
    }

    @Test
    public void flipMenuItemsOpenWhatMainSays() {
        Main main = host.start();
        // Text expected in the dialog each popup item opens, by item index 0 to 3.
        String[] opens = {"Please wait..", "Show", "Clear Data", "Exit"};
        for (int item = 0; item < 4; item++) {
            ((ViewGroup) main.findViewById(R.id.servertextVersion).getParent()).getChildAt(0).performClick();
            // Popup windows are tracked on the application's shadow.
            PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
            // Choosing an item must close the popup.
            assertFalse(popup.isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(opens[item], StartTest.find(dialog.getWindow().getDecorView(), opens[item]));
            // Dismissed so the next round starts with no dialog over the screen.
            dialog.dismiss();
        }
    }

    @Test
    public void crashHandlerKeepsTheTraceAndHandsItOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler set before start; the app's crash handler must hand throwables on to
        // it, which the last assertion checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            Main main = host.start();
            RuntimeException crash = new RuntimeException("boom");
            // Calls the default handler as set after start, directly on this thread, instead of
            // really crashing.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The handler must have written the trace to crash.txt in the app's files directory.
            String trace = new String(Files.readAllBytes(new File(main.getFilesDir(), "crash.txt").toPath()));
            assertTrue(trace.contains("java.lang.RuntimeException: boom"));
            // The same throwable must be handed on exactly once.
            assertEquals(List.of(crash), handedOn);
        } finally {
            // Restored so the app's handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void protectionsStayInForce() {
        Main main = host.start();
        // A normal start is not stopped by the protections.
        assertFalse(main.isFinishing());
        boolean[] failed = new boolean[1];
        // Wraps Main so the check sees a different package name, which it must report as a
        // failure.
        IntegrityCheck check = new IntegrityCheck(new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return "com.copy.hzvpn";
            }
        });
        // Records the flag and shows the fatal dialog with the check's message.
        check.setListener((f, message) -> {
            failed[0] = f;
            main.showFatalDialog(message);
        });
        check.check();
        assertTrue(failed[0]);
        Dialog fatal = ShadowDialog.getLatestDialog();
        assertNotNull(StartTest.find(fatal.getWindow().getDecorView(), "App Error"));
        // The fatal dialog cannot be cancelled.
        assertFalse(shadowOf(fatal).isCancelable());

        PackageInfo capture = new PackageInfo();
        capture.packageName = "com.guoshi.httpcanary";
        // Installs a package of this name in the shadow package manager; the next start must
        // finish at once and name it in a toast.
        shadowOf(host.app.getPackageManager()).installPackage(capture);
        Main guarded = host.start();
        assertTrue(guarded.isFinishing());
        assertEquals("Uninstall com.guoshi.httpcanary to use this app", ShadowToast.getTextOfLatestToast());
    }
}
