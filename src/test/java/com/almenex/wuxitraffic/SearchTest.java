/*
 * Tests for the line search, station search, lines-through-a-station and favourites screens, all
 * reading the deployed sample database. Search boxes filter as text is set, and picks start the
 * line detail screen with extras. The searched line or station is written to the History or
 * History2 preference as the screen goes away. Favourites live in History3 as semicolon-ended
 * records.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppFixture {

    @Before
    public void deployData() throws Exception {
        deploy().finish();
    }

    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            names.add((String) ((Map<?, ?>) row).get("name"));
        }
        return names;
    }

    @Test
    public void lineSearchFiltersPicksAndKeepsHistory() throws Exception {
        ActivityController<WuxiTrafficBusQLineActivity> controller = Robolectric.buildActivity(WuxiTrafficBusQLineActivity.class).setup();
        WuxiTrafficBusQLineActivity lines = controller.get();
        ListView list = lines.findViewById(R.id.listView_lines);
        // The result list starts hidden.
        assertEquals(View.GONE, list.getVisibility());

        lines.searchBox.setText("k1");
        // Matching ignores case, so k1 finds K1, while 1 finds every name containing it, K1 and
        // 11路.
        assertEquals(Arrays.asList("K1"), names(lines.listData));
        lines.searchBox.setText("1");
        assertEquals(Arrays.asList("K1", "11路"), names(lines.listData));

        lines.searchBox.setText("");
        lines.findViewById(R.id.button_query).performClick();
        // An empty box with the query button lists every line under 所有线路.
        assertEquals("所有线路", lines.headerText.getText().toString());
        assertEquals(Arrays.asList("K1", "2路", "11路"), names(lines.listData));

        // Positions run one ahead of listData, so position 2 is its second entry, 2路, and the
        // lineid extra is 2.
        click(list, 2);
        Intent detail = shadowOf(lines).getNextStartedActivity();
        assertEquals(WuxiTrafficBusStationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("lineid"));
        controller.pause().stop().destroy();
        // The picked line is saved to History once the screen is torn down, and a new screen lists
        // it under the history header.
        assertEquals("2,101;", pref("History"));

        WuxiTrafficBusQLineActivity again = Robolectric.buildActivity(WuxiTrafficBusQLineActivity.class).setup().get();
        assertEquals("搜索线路的历史记录:", again.headerText.getText().toString());
        assertEquals(Arrays.asList("2路"), names(again.listData));
    }

    @Test
    public void stationSearchMatchesFullWidthDigitsAndLeavesOutDirections() throws Exception {
        ActivityController<WuxiTrafficBusQStationActivity> controller = Robolectric.buildActivity(WuxiTrafficBusQStationActivity.class).setup();
        WuxiTrafficBusQStationActivity stations = controller.get();
        stations.searchBox.setText("1");
        // The half-width 1 matches the full-width １ in １号站.
        assertEquals(Arrays.asList("１号站"), names(stations.stationData));
        stations.searchBox.setText("火车");
        assertEquals(Arrays.asList("火车站"), names(stations.stationData));

        // Position 1 is the only result, 火车站, given the same one-row offset.
        click(stations.findViewById(R.id.listView_stations), 1);
        Intent through = shadowOf(stations).getNextStartedActivity();
        assertEquals(WuxiTrafficBusQLineByStationActivity.class.getName(), through.getComponent().getClassName());
        assertEquals("火车站", through.getStringExtra("stationname"));
        controller.pause();
        // Pausing alone is enough for History2 to hold the picked station.
        assertEquals("火车站,101;", pref("History2"));
    }

    @Test
    public void withoutSdCardTheSearchScreensOpenAndKeepTheirHistory() throws Exception {
        setPref("History", "2,101;");
        setPref("History2", "火车站,101;");
        // The SD card goes away after the history is stored, and opening and closing all three
        // screens must leave both preferences unchanged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(WuxiTrafficBusQLineActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(WuxiTrafficBusQStationActivity.class).setup().pause().stop().destroy();
        Intent intent = new Intent().putExtra("stationname", "三阳广场");
        Robolectric.buildActivity(WuxiTrafficBusQLineByStationActivity.class, intent).setup().pause().stop().destroy();
        assertEquals("2,101;", pref("History"));
        assertEquals("火车站,101;", pref("History2"));
    }

    @Test
    public void stationSearchButtonWithEmptyBoxToasts() throws Exception {
        WuxiTrafficBusQStationActivity stations = Robolectric.buildActivity(WuxiTrafficBusQStationActivity.class).setup().get();
        // The query button with an empty box shows the missing-name toast.
        stations.findViewById(R.id.button_query).performClick();
        assertEquals("没有输入要查询的站点名称！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linesThroughAStationAreCountedAndPicked() throws Exception {
        Intent intent = new Intent().putExtra("stationname", "三阳广场");
        WuxiTrafficBusQLineByStationActivity through = start(WuxiTrafficBusQLineByStationActivity.class, intent);
        assertEquals(Arrays.asList("K1", "2路", "11路"), names(through.listData));
        // All three sample lines pass 三阳广场, and the header states the count.
        assertEquals("有 3条线路经过这里", ((TextView) through.findViewById(R.id.stationinfo)).getText().toString());

        click(through.findViewById(R.id.listView_slines), 3);
        Intent detail = shadowOf(through).getNextStartedActivity();
        // Position 3 is the third entry, 11路, whose lineid is 3, and the station goes along as an
        // extra.
        assertEquals("3", detail.getStringExtra("lineid"));
        assertEquals("三阳广场", detail.getStringExtra("stationname"));
    }

    @Test
    public void favouritesAreListedPickedAndDeleted() throws Exception {
        // Each record has six comma fields ended by a semicolon. The first four give lineid,
        // stationname, first and segmentname, as the extras below show.
        setPref("History3", "1,三阳广场,2,K1 火车站-太湖广场,101,101;2,南禅寺,3,2路 环线,201,102;");
        WuxiTrafficBusCollectActivity collect = Robolectric.buildActivity(WuxiTrafficBusCollectActivity.class).setup().get();
        assertEquals(Arrays.asList("三阳广场K1 火车站-太湖广场(火车站-太湖广场)", "南禅寺2路 环线(南禅寺-火车站)"),
                names(collect.listData));

        ListView list = collect.findViewById(R.id.listView_collect);
        click(list, 1);
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra("lineid"));
        assertEquals("三阳广场", detail.getStringExtra("stationname"));
        assertEquals("K1 火车站-太湖广场", detail.getStringExtra("segmentname"));
        assertEquals("2", detail.getStringExtra("first"));

        // Long-pressing position 1 marks the first favourite, and menu item 4 deletes it both from
        // the list and from History3.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        collect.onContextItemSelected(new RoboMenuItem(4));
        assertEquals(Arrays.asList("南禅寺2路 环线(南禅寺-火车站)"), names(collect.listData));
        assertEquals("2,南禅寺,3,2路 环线,201,102;", pref("History3"));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }
}
