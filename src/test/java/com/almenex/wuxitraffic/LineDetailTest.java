/*
 * Tests for the line detail screen, which shows a line's stops and, when a stop is tapped, the
 * nearest buses from BusServer. open builds the screen from its four extras. tapStop clicks a row
 * and waits for the progress dialog to close. column reads one key from every row of arrivalData
 * so that whole lists can be compared.
 */
package com.almenex.wuxitraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineDetailTest extends AppFixture {

    @Before
    public void deployData() throws Exception {
        // Deploying first fills the database the screen reads; the main screen itself is not
        // needed afterwards.
        deploy().finish();
    }

    private static WuxiTrafficBusStationActivity open(String lineId, String station, String segment, String first) {
        // The tests pass empty strings for the extras they do not use, as for a line opened with
        // no stop chosen.
        Intent intent = new Intent().putExtra("lineid", lineId).putExtra("stationname", station)
                .putExtra("segmentname", segment).putExtra("first", first);
        return start(WuxiTrafficBusStationActivity.class, intent);
    }

    private static List<String> column(WuxiTrafficBusStationActivity detail, String key) {
        List<String> values = new ArrayList<>();
        for (Object row : detail.arrivalData) {
            values.add((String) ((Map<?, ?>) row).get(key));
        }
        return values;
    }

    private static void tapStop(WuxiTrafficBusStationActivity detail, int position) throws Exception {
        click(detail.stopListView, position);
        waitUntil(() -> !detail.progressDialog.isShowing());
    }

    @Test
    public void tappingAStopMarksTheTwoNearestBuses() throws Exception {
        WuxiTrafficBusStationActivity detail = open("1", "", "", "");
        assertEquals("K1 火车站-太湖广场", detail.titleView.getText().toString());
        assertEquals(Arrays.asList("火车站", "三阳广场", "南禅寺", "太湖广场"), column(detail, "busstop_name"));
        // Row 3 is 太湖广场, and distances count back from it. The bus at 火车站, row 0, is 3 stops away
        // and the one at 三阳广场, row 1, is 2. The row without a bus stays empty, and the tapped row
        // reads 当前站点.
        tapStop(detail, 3);
        assertEquals(Arrays.asList("到站时间：08:01:10，距离3站", "到站时间：08:05:30，距离2站", "", "当前站点"),
                column(detail, "arrival_info"));
        // The summary lists the nearer bus, 2 stops away, before the one 3 stops away.
        assertEquals("距离太湖广场最近的公交车\n\n"
                + "◆车辆苏B-10002 于 08:05:30 到达: 三阳广场，距离当前站点2站，此车次为末班车\n"
                + "◆车辆苏B-10001 于 08:01:10 到达: 火车站，距离当前站点3站", detail.arrivalInfoView.getText().toString());
    }

    @Test
    public void aStopWithNoBusAndNoNoticeHasNoInformation() throws Exception {
        WuxiTrafficBusStationActivity detail = open("2", "", "", "");
        tapStop(detail, 1);
        AlertDialog dialog = alert();
        assertEquals("没有查询到任何到站信息！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theServersNoticeIsShown() throws Exception {
        WuxiTrafficBusStationActivity detail = open("3", "", "", "");
        tapStop(detail, 1);
        // A notice from the server fills both the summary and the first row, while the tapped row
        // still reads 当前站点.
        assertEquals("最近一班车 08:30 从１号站发车", detail.arrivalInfoView.getText().toString());
        assertEquals(Arrays.asList("最近一班车 08:30 从１号站发车", "当前站点"), column(detail, "arrival_info"));
    }

    @Test
    public void noAnswerShowsTheFailureDialogThatClosesTheScreen() throws Throwable {
        WuxiTrafficBusStationActivity detail = open("1", "", "", "");
        // The screen opens while the server runs; only the tap happens with it down, and the
        // failure dialog's button closes the screen.
        withServerDown(() -> {
            tapStop(detail, 2);
            AlertDialog dialog = alert();
            assertEquals("无法获取数据", shadowOf(dialog).getTitle().toString());
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(detail.isFinishing());
        });
    }

    @Test
    public void theDirectionButtonSwitchesSegments() throws Exception {
        WuxiTrafficBusStationActivity detail = open("1", "", "", "");
        View direction = detail.findViewById(R.id.direction);
        assertEquals(View.VISIBLE, direction.getVisibility());
        direction.performClick();
        assertEquals("K1 太湖广场-火车站", detail.titleView.getText().toString());
        assertEquals(Arrays.asList("太湖广场", "南禅寺", "三阳广场", "火车站"), column(detail, "busstop_name"));
        direction.performClick();
        assertEquals("K1 火车站-太湖广场", detail.titleView.getText().toString());
        assertEquals(View.GONE, open("3", "", "", "").findViewById(R.id.direction).getVisibility());
    }

    @Test
    public void aStationThatOccursTwiceAsksWhichOne() throws Exception {
        WuxiTrafficBusStationActivity detail = open("2", "三阳广场", "", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认站点", shadowOf(dialog).getTitle().toString());
        assertEquals(2, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(2, detail.stopIndex);
        waitUntil(() -> !detail.progressDialog.isShowing());
    }

    @Test
    public void aStationFromTheExtrasIsAskedAtOnce() throws Exception {
        WuxiTrafficBusStationActivity detail = open("1", "三阳广场", "K1 火车站-太湖广场", "2");
        assertEquals(2, detail.stopIndex);
        waitUntil(() -> detail.arrivalInfoView.getText().toString().startsWith("距离三阳广场最近的公交车"));
        // With segment and first given, no dialog is shown and stopIndex is 2, yet the
        // current-stop mark is on row 1. So stopIndex counts from one while rows count from zero.
        assertEquals(Arrays.asList("到站时间：08:01:10，距离1站", "当前站点", "", ""), column(detail, "arrival_info"));
    }

    @Test
    public void stopMenuSendsTheSmsAndSavesTheStop() throws Exception {
        WuxiTrafficBusStationActivity detail = open("1", "", "", "");
        ListView stops = detail.stopListView;
        // Long-pressing row 1 selects that stop for the context menu. Item 2 sends the SMS after
        // its confirm dialog, and item 3 saves a favourite.
        stops.getOnItemLongClickListener().onItemLongClick(stops, null, 1, 1);
        detail.onContextItemSelected(new RoboMenuItem(2));
        AlertDialog confirm = alert();
        assertEquals("发送短信", shadowOf(confirm).getTitle().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106378909219", sms.getDestinationAddress());
        assertEquals("WZK1#10102", sms.getText());
        assertEquals("请求成功，请注意查收实时到站信息短信！", ShadowToast.getTextOfLatestToast());

        detail.onContextItemSelected(new RoboMenuItem(3));
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        WuxiTrafficBusCollectActivity collect = Robolectric.buildActivity(WuxiTrafficBusCollectActivity.class).setup().get();
        // The new favourite is the first row on the favourites screen, named from the station, the
        // segment name and a bracketed part.
        assertEquals("三阳广场K1 火车站-太湖广场(火车站-太湖广场)", ((Map<?, ?>) collect.listData.get(0)).get("name"));
    }
}
