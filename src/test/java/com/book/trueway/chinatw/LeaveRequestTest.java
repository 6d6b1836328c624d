/*
 * Robolectric tests of the leave-request screens: the list with the child's header, adding a
 * request, refusing bad input, leaving before the reply arrives, and editing an existing request.
 * Each test starts from a restarted TestServer and opens the list through MoreAppEntries. It
 * drives the screen by clicks, picker wheels and typed text, then checks both the views and the
 * JSON the server keeps under "leaves". The server's data starts with one request, which is why
 * the list is opened with one row and a new entry is read at index 1.
 */
package com.book.trueway.chinatw;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.book.quarelor.chinatw.ApiUtil;
import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static com.book.trueway.chinatw.MoreAppEntries.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestTest {

    private FragmentContainerActivity list;
    private GridView grid;

    @Before
    public void freshServer() throws Exception {
        // Tests add to and change the server's leaves, so a restart gives each test the same
        // starting data.
        TestServer.restart();
    }

    /**
     * The grid holds a header plus one view per request. The wait therefore needs both the adapter
     * count and the child count to reach rows + 1, because the adapter count alone can be right
     * before the row views exist.
     */
    private void openLeaveList(final int rows) throws Exception {
        list = MoreAppEntries.open(":absence");
        grid = (GridView) list.findViewById(R.id.listView);
        TestServer.waitUntil(() -> grid.getCount() == 1 + rows && grid.getChildCount() == 1 + rows);
    }

    private static String day(Calendar c) {
        // Dates are compared as yyyy-MM-dd text, the form used for timeFrom and timeTo.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static int icon(View row) {
        // Robolectric's shadow gives the resource id the row's type icon was created from, so the
        // test can tell which drawable was set.
        return shadowOf(((ImageView) row.findViewById(R.id.type)).getDrawable()).getCreatedFromResId();
    }

    private JsonArray leaves() {
        // Reads the server's array anew on each call, so it includes whatever requests the app has
        // sent by then.
        return TestServer.server.getData().getAsJsonArray("leaves");
    }

    @Test
    public void listShowsTheChildsRequestsUnderItsHeader() throws Exception {
        openLeaveList(1);
        View header = grid.getChildAt(0);
        assertEquals("林小安", text(header, R.id.nickname));
        assertEquals("向日葵班", text(header, R.id.classname));
        assertEquals(ApiUtil.ImgUrl + "/upload/student/101.png", MoreAppEntries.imageUri(header, R.id.person_img));
        View row = grid.getChildAt(1);
        assertEquals(R.drawable.bingjia, icon(row));
        assertEquals("感冒發燒，在家休息", text(row, R.id.name));
        assertEquals("2024-10-08~2024-10-09", text(row, R.id.content));
    }

    @Test
    public void newRequestIsSentKeptAndListed() throws Exception {
        openLeaveList(1);
        list.findViewById(R.id.add_leave).performClick();
        FragmentContainerActivity add = MoreAppEntries.next(list);
        MoreAppEntries.pick(MoreAppEntries.openPicker(add.findViewById(R.id.starttime)), MoreAppEntries.daysFromToday(2));
        // The picker is opened a second time to check that it shows the date chosen before; that
        // date is then picked again.
        List<NumberPicker> again = MoreAppEntries.openPicker(add.findViewById(R.id.starttime));
        assertEquals(day(MoreAppEntries.daysFromToday(2)), String.format("%d-%02d-%02d",
                again.get(0).getValue(), again.get(1).getValue(), again.get(2).getValue()));
        MoreAppEntries.pick(again, MoreAppEntries.daysFromToday(2));
        MoreAppEntries.pick(MoreAppEntries.openPicker(add.findViewById(R.id.endtime)), MoreAppEntries.daysFromToday(3));
        // Tapping btn_bingjia is what makes the stored type "1".
        add.findViewById(R.id.btn_bingjia).performClick();
        ((EditText) add.findViewById(R.id.add_reason)).setText("看牙醫");
        add.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> add.isFinishing());
        assertEquals("申請成功！", ShadowToast.getTextOfLatestToast());
        // The new request is the second entry, after the one the server starts with.
        JsonObject kept = leaves().get(1).getAsJsonObject();
        assertEquals("101", kept.get("studentId").getAsString());
        assertEquals("1", kept.get("type").getAsString());
        assertEquals("看牙醫", kept.get("reason").getAsString());
        assertEquals(day(MoreAppEntries.daysFromToday(2)), kept.get("timeFrom").getAsString());
        assertEquals(day(MoreAppEntries.daysFromToday(3)), kept.get("timeTo").getAsString());
        // Three children means the header, the new request and the first one; the new request is
        // expected directly under the header.
        TestServer.waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("看牙醫", text(grid.getChildAt(1), R.id.name));
    }

    @Test
    public void emptyReasonOrEndBeforeStartShowsTipAndSendsNothing() throws Exception {
        openLeaveList(1);
        list.findViewById(R.id.add_leave).performClick();
        FragmentContainerActivity add = MoreAppEntries.next(list);
        MoreAppEntries.countRequests();
        add.findViewById(R.id.btn_right).performClick();
        // The first tap comes with the reason still empty, so the reason tip is expected.
        assertEquals(add.getString(R.string.leave_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_reason)).setText("家中有事");
        // The start is moved one day ahead while the end is left alone, and the test then expects
        // the end-before-start tip.
        MoreAppEntries.pick(MoreAppEntries.openPicker(add.findViewById(R.id.starttime)), MoreAppEntries.daysFromToday(1));
        add.findViewById(R.id.btn_right).performClick();
        assertEquals(add.getString(R.string.timebijiao), ShadowToast.getTextOfLatestToast());
        assertTrue(MoreAppEntries.nothingSent());
    }

    @Test
    public void requestLeftBeforeTheReplyIsKeptWithoutACrash() throws Exception {
        openLeaveList(1);
        list.findViewById(R.id.add_leave).performClick();
        FragmentContainerActivity add = MoreAppEntries.next(list);
        ((EditText) add.findViewById(R.id.add_reason)).setText("看牙醫");
        // The screen is left while the request is still being sent. The test passes when nothing
        // crashes and the server has still stored the request.
        MoreAppEntries.sendAndLeave(add.findViewById(R.id.btn_right), MoreAppEntries.screens.get(add));
        assertEquals("看牙醫", leaves().get(1).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void tappedRequestOpensFilledAndIsUpdated() throws Exception {
        // A second request, dated five and six days ahead, is added straight to the server data
        // before the list opens, so the list shows two rows.
        JsonObject later = new JsonObject();
        later.addProperty("leaveId", "7");
        later.addProperty("studentId", "101");
        later.addProperty("parentsId", "1");
        later.addProperty("type", "1");
        later.addProperty("reason", "回診");
        later.addProperty("timeFrom", day(MoreAppEntries.daysFromToday(5)));
        later.addProperty("timeTo", day(MoreAppEntries.daysFromToday(6)));
        leaves().add(later);
        openLeaveList(2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final FragmentContainerActivity edit = MoreAppEntries.next(list);
        assertEquals("回診", ((EditText) edit.findViewById(R.id.add_reason)).getText().toString());
        assertEquals(day(MoreAppEntries.daysFromToday(5)), text(edit.getWindow().getDecorView(), R.id.starttime));
        assertEquals(day(MoreAppEntries.daysFromToday(6)), text(edit.getWindow().getDecorView(), R.id.endtime));
        // The test takes a white text colour on btn_bingjia to mean that the stored type "1" is
        // preselected.
        assertEquals(edit.getResources().getColor(R.color.white), ((TextView) edit.findViewById(R.id.btn_bingjia)).getCurrentTextColor());
        List<NumberPicker> wheels = MoreAppEntries.openPicker(edit.findViewById(R.id.endtime));
        assertEquals(day(MoreAppEntries.daysFromToday(6)), String.format("%d-%02d-%02d",
                wheels.get(0).getValue(), wheels.get(1).getValue(), wheels.get(2).getValue()));
        MoreAppEntries.pick(wheels, MoreAppEntries.daysFromToday(7));
        // Tapping btn_shijia changes the type to "0", and the row's icon to shijia, as the checks
        // below expect.
        edit.findViewById(R.id.btn_shijia).performClick();
        ((EditText) edit.findViewById(R.id.add_reason)).setText("回診改期");
        edit.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> edit.isFinishing());
        // There are still two entries because the edit changes the existing object in place, which
        // is why the assertions read later itself.
        assertEquals(2, leaves().size());
        assertEquals("回診改期", later.get("reason").getAsString());
        assertEquals("0", later.get("type").getAsString());
        assertEquals(day(MoreAppEntries.daysFromToday(7)), later.get("timeTo").getAsString());
        TestServer.waitUntil(() -> "回診改期".equals(text(grid.getChildAt(1), R.id.name)));
        assertEquals(R.drawable.shijia, icon(grid.getChildAt(1)));
    }
}
