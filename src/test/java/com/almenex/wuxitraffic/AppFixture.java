/*
 * Base class for the Robolectric tests. Before each test it copies the files in the folder named
 * by the stub.data property into a temporary folder and serves them with BusServer. It also marks
 * external storage as mounted and clears the static appDir in AppUtils. Tests change what the app
 * receives by rewriting files in that copy. They drive screens with the static helpers, which pump
 * the main looper while background threads work. The server is stopped after each test.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.almenex.wuxitraffic.data.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BusServer;

/** Each test: a copy of the sample data served by the stand-in server, an SD card and a fresh app folder. */
public abstract class AppFixture {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File data;
    BusServer server;

    @Before
    public void startServer() throws Exception {
        data = temp.newFolder("data");
        // When stub.data is unset or names no folder, setup fails with a NullPointerException.
        for (File file : new File(System.getProperty("stub.data")).listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = BusServer.start(data);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field appDir = AppUtils.class.getDeclaredField("appDir");
        appDir.setAccessible(true);
        // Setting the static field to null by reflection keeps a value stored by an earlier test
        // in the same process from carrying over.
        appDir.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the steps with the stand-in server down, so that the app gets no answer. */
    void withServerDown(ThrowingRunnable steps) throws Throwable {
        server.stop();
        try {
            steps.run();
        } finally {
            // The restart is in finally and reuses the same data folder, so stopServer after the
            // test still has a running server to stop, even when the steps fail.
            server = BusServer.start(data);
        }
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void setVersion(int versionCode, boolean force) throws Exception {
        String xml = new String(Files.readAllBytes(new File(data, "update.xml").toPath()), StandardCharsets.UTF_8);
        // Each replace matches only the exact sample text, a version of 10 and a force flag of 0,
        // so a second call on an already changed file leaves it as it is.
        write("update.xml", xml.replace("<appVersionCode>10<", "<appVersionCode>" + versionCode + "<")
                .replace("<appForceUpdate>0<", "<appForceUpdate>" + (force ? 1 : 0) + "<"));
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // There are at most 1000 rounds, each sleeping 10 ms of real time for worker threads and
        // advancing the looper by 100 ms, so a failing wait takes a little over 10 seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // found and the short-circuit stops polling once it is set.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The main screen as the launcher starts it, once its data deployment has finished. */
    static WuxiTrafficMainActivity deploy() throws InterruptedException {
        WuxiTrafficMainActivity main = Robolectric.buildActivity(WuxiTrafficMainActivity.class).setup().get();
        waitUntil(() -> !main.progressDialog.isShowing());
        return main;
    }

    /** The latest alert dialog that is not a progress dialog, once one shows. */
    static AlertDialog alert() throws InterruptedException {
        // ProgressDialog is an AlertDialog too, so it is excluded to skip loading spinners.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    static void setPref(String key, String value) {
        // commit writes synchronously, so the value is there before the next activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    static void click(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }
}
