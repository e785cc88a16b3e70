package com.valdedex.masjidku;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server: starts the server once, launches
 * activities as Android would and waits for the server's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Starts the stand-in server in a JVM of its own (Android's security providers in this one
     * don't serve TLS), once, unless one already answers.
     */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // Each stand-in host is looked up once here and kept (sun.net.inetaddr.ttl=-1). The JVM
        // reads the hosts file through an interruptible channel, so a lookup on a request thread
        // that a cancel interrupts fails, and so does every lookup of that host at the same time.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            if (!line.startsWith("#")) {
                InetAddress.getByName(line.split(" ")[1]);
            }
        }
        String address = System.getProperty("standin.address", "127.0.0.1");
        if (answers(address)) {
            return;
        }
        File log = new File("target/standin.log");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("standin.classpath"),
                "-Dstandin.address=" + address,
                "-Dstandin.password=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "server.StandInServer")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!answers(address)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("the stand-in server did not start; see " + log);
            }
            sleep(100);
        }
    }

    /**
     * The drawer's badge thread and the requests still running outlive a test whose screens are
     * never destroyed: stop the one and let the others end now, while what they post still goes
     * to this test's main looper, which is then cleared, and not to the next test's.
     */
    @After
    public void endBackgroundWork() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MenuSampingActivity.RefreshBadge) {
                thread.interrupt();
                thread.join(1000);
            }
        }
        long end = System.currentTimeMillis() + 10000;
        while (!requestsEnded() && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    /** True while none of the requests that the app runs as AsyncTasks is running or waiting. */
    protected static boolean requestsEnded() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
    }

    private static boolean answers(String address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run what the app's background work posts to it, for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Idles the main looper until the condition holds, failing after 60 seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * waitFor that runs the main looper's due tasks one at a time: a screen whose countdown
     * reposts itself keeps the looper from ever going idle.
     */
    protected static void stepUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts an activity as Android would: one that finishes in onCreate goes no further. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** Waits for the app to start an activity, checks that it is the expected one and starts it. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return launch(expected, started[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Signs in from the app's start as a user would: launcher, sign-in screen, e-mail and password,
     * then waits for the screen the app opens next and starts it.
     */
    protected static <T extends Activity> T signIn(String email, String password, Class<T> next) {
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.input_username, email);
        type(login, R.id.input_password, password);
        click(login, R.id.button_login);
        return follow(next);
    }

    /** The texts that the activity's window shows. */
    protected static List<String> texts(Activity activity) {
        return AppLauncher.visibleTexts(activity.getWindow().getDecorView());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An e-mail address no other test has used against this server run. */
    protected static String newEmail() {
        return "member" + System.nanoTime() + "-" + counter.incrementAndGet() + "@example.com";
    }
}
