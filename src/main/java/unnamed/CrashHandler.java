package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps an uncaught exception's stack trace in the app's files (crash.txt), then hands it on.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String FILE = "crash.txt";
    private final File file;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        file = new File(context.getFilesDir(), FILE);
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("Thread: " + thread.getName());
            e.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (previous != null)
            previous.uncaughtException(thread, e);
    }
}
