/*
 * Tests for start-up: the loading screen handing over to the main screen, first and later database
 * deployment from the served SQL, unzipping, behaviour without an SD card, the main buttons and
 * the double back press. deploy from AppFixture waits until the main screen's progress dialog
 * closes, so each database check sees finished work. User counting is read from BusServer.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.almenex.wuxitraffic.data.AppUtils;
import com.almenex.wuxitraffic.database.TrafficDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppFixture {

    @Test
    public void launchWithCurrentVersionStartsTheMainScreen() throws Exception {
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        // nextStarted keeps pumping the looper and worker threads until the main screen has been
        // started.
        assertEquals(WuxiTrafficMainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void launchWithoutNetworkStartsTheMainScreenAtOnce() throws Exception {
        WuxiTrafficLoadingActivity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) loading.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test only advances 300 ms of looper time without sleeping
        // for worker threads, and the main screen must already be started by then.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(WuxiTrafficMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartDeploysTheDatabaseAndCountsTheUser() throws Exception {
        WuxiTrafficMainActivity main = deploy();
        assertTrue(new File(AppUtils.getAppDir(), "wuxitraffic.zip").exists());
        TrafficDatabase db = new TrafficDatabase(main);
        db.open();
        assertEquals("K1", db.getLine("1").lineName);
        // The stored update time must equal the sample's lastupdatetime, parsed by the app's own
        // parseDate.
        assertEquals(AppUtils.parseDate("2026-01-01 08:00:00"), db.getLastUpdateTime());
        db.close();
        assertEquals(2000, WuxiTrafficSettingActivity.getUserData());
        // The first start counts exactly one user on BusServer and then clears the first-start
        // flag.
        assertEquals(1, server.countedUsers().size());
        assertFalse(WuxiTrafficSettingActivity.isFirstStart());
    }

    @Test
    public void secondStartRunsTheSameSqlNoMore() throws Exception {
        deploy().finish();
        // A second deployment on the same database keeps three lines and counts no new user, so
        // neither the SQL nor the count is repeated.
        WuxiTrafficMainActivity main = deploy();
        TrafficDatabase db = new TrafficDatabase(main);
        db.open();
        assertEquals(3, db.getAllLines().size());
        db.close();
        assertEquals(1, server.countedUsers().size());
    }

    @Test
    public void newerServedSqlIsAppliedOnTheNextStart() throws Exception {
        deploy().finish();
        // A later lastupdatetime with one insert makes the next start apply it, so the three
        // sample lines plus 9路 give four.
        write("dbresource1.xml", "<dbresource><lastupdatetime>2026-06-01 08:00:00</lastupdatetime><sqls>"
                + "<sql>insert into bus_line (line_id,line_name,line_info) values ('9','9路','')</sql></sqls></dbresource>");
        WuxiTrafficMainActivity main = deploy();
        TrafficDatabase db = new TrafficDatabase(main);
        db.open();
        assertEquals(4, db.getAllLines().size());
        db.close();
    }

    @Test
    public void unzipMakesTheFoldersThatTheArchiveLists() throws Exception {
        File zip = temp.newFile("folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive lists the directory entry maps/ before its file, and the target path is
            // passed ending in a separator.
            out.putNextEntry(new ZipEntry("maps/"));
            out.putNextEntry(new ZipEntry("maps/line.txt"));
            out.write("K1".getBytes(StandardCharsets.UTF_8));
        }
        File target = temp.newFolder("unzipped");
        AppUtils.unzip(zip.getPath(), target.getPath() + File.separator);
        assertEquals("K1", new String(Files.readAllBytes(new File(target, "maps/line.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutSdCardTheMainScreenWarnsAndDeploysNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WuxiTrafficMainActivity main = Robolectric.buildActivity(WuxiTrafficMainActivity.class).setup().get();
        assertEquals("本软件需要存储卡的支持，您的手机没有存储卡，可能影响您的使用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.progressDialog.isShowing());
        // The short real sleep gives any background thread time to reach BusServer, and none must
        // count a user.
        Thread.sleep(200);
        assertTrue(server.countedUsers().isEmpty());
        main.findViewById(R.id.linebtn).performClick();
        // Without deployment, the line button starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theFiveButtonsOpenTheirScreens() throws Exception {
        WuxiTrafficMainActivity main = deploy();
        int[] buttons = {R.id.linebtn, R.id.stationbtn, R.id.collectbtn, R.id.infobtn, R.id.aboutbtn};
        Class<?>[] screens = {WuxiTrafficBusQLineActivity.class, WuxiTrafficBusQStationActivity.class,
                WuxiTrafficBusCollectActivity.class, WuxiTrafficInfoActivity.class, WuxiTrafficSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes each intent it returns, so every round sees only the
            // screen its own button started; the two arrays are matched by index.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        WuxiTrafficMainActivity main = deploy();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("2秒内再按一次退出无锡公交", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Both presses come at once in the test, well inside the two-second window, so the second
        // one finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
