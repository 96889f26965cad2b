/*
 * Tests for the notice list, its detail page, and the settings screen's help, clean and hotline
 * actions. Notices come from BusServer over the network, so list checks first wait for the
 * adapter. Settings are opened through the main screen's about button after deployment.
 * Preferences are triggered by calling their click listeners directly.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoSettingsTest extends AppFixture {

    @Test
    public void noticesAreListedAndOpenTheirPage() throws Exception {
        WuxiTrafficInfoActivity info = Robolectric.buildActivity(WuxiTrafficInfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.listView);
        // The adapter appears after the notices arrive from the server, so the test polls for it.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second notice in the sample data, and its title and date views are read
        // from a freshly built row.
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.infotitle);
        TextView date = list.getAdapter().getView(1, null, list).findViewById(R.id.infodate);
        assertEquals("2路临时改道", title.getText().toString());
        assertEquals("2026-02-01", date.getText().toString());

        click(list, 1);
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals(WuxiTrafficInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        WuxiTrafficInfoDetailActivity page = start(WuxiTrafficInfoDetailActivity.class, detail);
        WebView web = page.findViewById(R.id.articlewebview);
        assertEquals("http://203.0.113.10:8080/Bus/notice2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noNoticesShowsNoInformation() throws Exception {
        // Without notices.txt in the served copy, the screen is expected to show the 没有信息 dialog.
        // Its button leaves the screen open, unlike the failure dialog in the next test.
        new File(data, "notices.txt").delete();
        WuxiTrafficInfoActivity info = Robolectric.buildActivity(WuxiTrafficInfoActivity.class).setup().get();
        AlertDialog dialog = alert();
        assertEquals("没有信息", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(!info.isFinishing());
    }

    @Test
    public void noAnswerShowsTheFailureDialogThatClosesTheScreen() throws Throwable {
        withServerDown(() -> {
            WuxiTrafficInfoActivity info = Robolectric.buildActivity(WuxiTrafficInfoActivity.class).setup().get();
            AlertDialog dialog = alert();
            assertEquals("无法获取数据", shadowOf(dialog).getTitle().toString());
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(info.isFinishing());
        });
    }

    /** The settings screen as the main screen's button opens it. */
    private static WuxiTrafficSettingActivity settings() throws Exception {
        WuxiTrafficMainActivity main = deploy();
        // Going through the main screen runs its setup first, and the settings screen is then
        // built from the intent the button started.
        main.findViewById(R.id.aboutbtn).performClick();
        return start(WuxiTrafficSettingActivity.class, nextStarted(main));
    }

    private static void choose(WuxiTrafficSettingActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Calling the listener directly runs the preference's action without a click on a
        // preference screen.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void helpOpensTheShippedPage() throws Exception {
        WuxiTrafficSettingActivity settings = settings();
        choose(settings, "Help3");
        Intent help = shadowOf(settings).getNextStartedActivity();
        WuxiTrafficHelpActivity page = start(WuxiTrafficHelpActivity.class, help);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) page.findViewById(R.id.articlewebview)).getLastLoadedUrl());
        // Opening and closing the asset fails with an IOException if help.html is not shipped, so
        // the loaded URL points at a real file.
        RuntimeEnvironment.getApplication().getAssets().open("help.html").close();
    }

    @Test
    public void cleanEmptiesTheSearchHistoryButKeepsFavourites() throws Exception {
        setPref("History", "1,101;");
        setPref("History2", "火车站,101;");
        // History and History2 hold searched lines and stations, while History3 holds favourites,
        // which Clean must leave alone.
        setPref("History3", "1,三阳广场,2,K1 火车站-太湖广场,101,101;");
        WuxiTrafficSettingActivity settings = settings();
        choose(settings, "Clean");
        assertEquals("", pref("History"));
        assertEquals("", pref("History2"));
        assertEquals("1,三阳广场,2,K1 火车站-太湖广场,101,101;", pref("History3"));
        assertEquals("成功清空搜索线路和站点的历史记录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRestoredWithoutTheMainScreenStillClean() throws Exception {
        // Nulling the static sharedPrefs and prefsEditor fields imitates the settings screen being
        // created without the main screen having filled them; Clean must still empty History.
        for (String name : new String[] {"sharedPrefs", "prefsEditor"}) {
            Field field = WuxiTrafficSettingActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        setPref("History", "1,101;");
        WuxiTrafficSettingActivity settings = Robolectric.buildActivity(WuxiTrafficSettingActivity.class).setup().get();
        choose(settings, "Clean");
        assertEquals("", pref("History"));
    }

    @Test
    public void telCallsTheHotline() throws Exception {
        WuxiTrafficSettingActivity settings = settings();
        choose(settings, "Tel");
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent uses ACTION_CALL, which dials at once, and the number is asserted verbatim.
        assertEquals("tel:051000000000", call.getDataString());
    }
}
