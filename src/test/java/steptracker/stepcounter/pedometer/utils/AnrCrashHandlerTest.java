/*
 * Checks AnrCrashHandler as an uncaught-exception handler: it appends the crash to crash.log in
 * CrashLogger's crash directory and passes the throwable on to the default handler that was set
 * when it was made. setUp installs a recording default handler before each test builds an
 * AnrCrashHandler, so passedOn shows whether the crash was passed on, and tearDown restores the
 * previous default. The tests also check that the stored id survives a second handler and that a
 * Play Services task-result error is only logged when it comes from a thread other than the one
 * that made the handler.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class AnrCrashHandlerTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Thread.UncaughtExceptionHandler saved;
    private Throwable passedOn;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The default handler is JVM-wide, so it is saved here and restored in tearDown to keep
        // the recording handler from leaking into other tests.
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn = e;
            }
        });
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private String crashLog() throws Exception {
        // Reads crash.log in full with the platform default charset; it throws if the handler
        // never created the file.
        File f = new File(CrashLogger.getCrashDir(context), "crash.log");
        return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
    }

    @Test
    public void crashIsWrittenToCrashLogAndPassedOn() throws Exception {
        AnrCrashHandler handler = new AnrCrashHandler(context);
        // getAnrUuid must already return a non-empty id right after the handler is built.
        String uuid = AnrCrashHandler.getAnrUuid(context);
        assertFalse(uuid.isEmpty());
        RuntimeException crash = new RuntimeException("walk crashed here");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn);
        String log = crashLog();
        assertTrue(log.contains("Exception:uncatched"));
        assertTrue(log.contains("walk crashed here"));
        // the trace is written once
        assertEquals(log.indexOf("walk crashed here"), log.lastIndexOf("walk crashed here"));
        // a second handler keeps the id of the first
        new AnrCrashHandler(context);
        assertEquals(uuid, AnrCrashHandler.getAnrUuid(context));
    }

    @Test
    public void playServicesResultErrorOffTheStartThreadIsOnlyLogged() throws Exception {
        AnrCrashHandler handler = new AnrCrashHandler(context);
        IllegalStateException gms = new IllegalStateException("Results have already been set");
        // The stack trace is set to one frame in TaskCompletionSource.setResult, so together with
        // the message the error matches a Play Services task failure.
        gms.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.google.android.gms.tasks.TaskCompletionSource", "setResult", "T.java", 1)});

        // A new, never-started Thread is not the thread that made the handler, so the error is
        // written to the log and passedOn stays null.
        handler.uncaughtException(new Thread(), gms);
        assertNull(passedOn);
        assertTrue(crashLog().contains("Results have already been set"));

        // the same error on the thread that made the handler is passed on
        handler.uncaughtException(Thread.currentThread(), gms);
        assertSame(gms, passedOn);
    }
}
