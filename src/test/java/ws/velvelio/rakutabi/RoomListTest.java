/*
 * Tests RoomActivity's list of room plans and the Rooms parser behind it. RoomActivity is opened
 * with a RoomSearchParam extra, either built by param or taken from the intent that
 * HotelDetailActivity's form starts. plans() then waits for the adapter and writes each Room as
 * planId:total. The tests page the list, sort it through the options menu, open a plan's detail by
 * tapping its row, and go back. They also recreate the activity to check the empty message. The
 * parser test feeds Rooms both API answers and hand-written strings.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import ws.velvelio.rakutabi.classes.Room;
import ws.velvelio.rakutabi.classes.RoomSearchParam;
import ws.velvelio.rakutabi.classes.Rooms;
import ws.velvelio.rakutabi.net.ApiRequest;

@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * One adult and 30 hits per page, checking in on RoomSearchTest.day(1) and out after the given
     * number of nights: 2 nights means check-out on day(3).
     */
    static RoomSearchParam param(int hotelNo, int rooms, int nights) {
        RoomSearchParam param = new RoomSearchParam(hotelNo);
        param.setHits(30);
        param.setAdultNum(1);
        param.setRoomNum(rooms);
        param.setCheckInDate(RoomSearchTest.day(1));
        param.setCheckOutDate(RoomSearchTest.day(1 + nights));
        return param;
    }

    static RoomActivity rooms(RoomSearchParam param) {
        return roomsController(param).get();
    }

    private static ActivityController<RoomActivity> roomsController(RoomSearchParam param) {
        // The parameter object travels as an extra under KEY_ROOM_PARAMS, along with a fixed hotel
        // name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)
                .putExtra(RoomActivity.KEY_ROOM_PARAMS, param).putExtra("hotelName", "H");
        return Robolectric.buildActivity(RoomActivity.class, intent).setup();
    }

    private static ListView list(RoomActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Waits for the list, then gives "planId:total " per listed plan. */
    static String plans(RoomActivity activity) {
        // Idles the main looper so that posted work runs, then waits for the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
        ListAdapter adapter = list(activity).getAdapter();
        StringBuilder plans = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not a Room, such as the loading row, are skipped. Ten plans give ten
            // entries, each ending in a space, and split(" ") drops the trailing empty string, so
            // it yields 10.
            if (adapter.getItem(i) instanceof Room) {
                Room room = (Room) adapter.getItem(i);
                plans.append(room.getRoomBasicInfo().getPlanId()).append(':')
                        .append(room.getDailyCharge().getTotal()).append(' ');
            }
        }
        return plans.toString();
    }

    /**
     * Adds a | after each text, so a mismatch in the joined string shows which field is wrong by
     * its position.
     */
    private static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(((TextView) view.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private static String subtitle(RoomActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    /**
     * Each call builds and fills a new RoboMenu, so the item can be found by id.
     */
    private static void sort(RoomActivity activity, int itemId) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    private static void tap(RoomActivity activity, int position) {
        // A null view is passed, so only the position and id reach the item click listener; idling
        // then runs whatever the click posts.
        list(activity).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listPagesSortsAndShowsTheDetail() throws InterruptedException {
        // 10 hits against 12 plans: the first page shows 10 plans plus a loading row, and the
        // subtitle reads 10 / 12.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_hits), "10").commit();
        // The search starts from HotelDetailActivity's form, and the intent it starts opens
        // RoomActivity, so the parameters arrive exactly as the form built them.
        HotelDetailActivity form = RoomSearchTest.openForm(10001);
        form.findViewById(R.id.btn_room_search).performClick();
        RoomActivity a = Robolectric.buildActivity(RoomActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(10, plans(a).split(" ").length);
        assertEquals("10 / 12", subtitle(a));
        // getView(0) binds row 0 directly: room name, plan name, price with 円, and the total.
        assertEquals("シングル（禁煙）|【素泊まり】スタンダードプラン|9800円|合計 9800円|",
                texts(list(a).getAdapter().getView(0, null, list(a)), R.id.room_name, R.id.plan_name, R.id.price, R.id.total));
        // One click is sent directly and one through tap, which also idles the looper, before the
        // held tasks run; the next page must still be requested only once.
        List<Runnable> tasks = TestSupport.holdTasks();
        list(a).performItemClick(null, 10, 10);
        tap(a, 10);
        TestSupport.runHeld(tasks);
        // the shown list grows only on the main thread, with the next page loaded once
        assertEquals(11, list(a).getAdapter().getCount());
        // The subtitle reaches 12 / 12 when the second page is in, with 12 plans and no loading
        // row.
        TestSupport.waitUntil(() -> "12 / 12".equals(subtitle(a)));
        assertEquals(12, plans(a).split(" ").length);

        // Low charge first starts 7600, 8200, 8900, and high first starts 58000, 26000; standard
        // order goes back to plan id order. Each sort reloads only the first page, so the subtitle
        // is back to 10 / 12.
        sort(a, R.id.action_room_search_sort_low);
        assertTrue(plans(a).startsWith("100106:7600 100110:8200 100105:8900 "));
        sort(a, R.id.action_room_search_sort_high);
        assertTrue(plans(a).startsWith("100112:58000 100109:26000 "));
        sort(a, R.id.action_room_search_sort_standard);
        assertTrue(plans(a).startsWith("100101:9800 100102:11300 "));
        assertEquals("10 / 12", subtitle(a));

        // Row 1 is plan 100102; tapping it opens the plan's detail, and the subtitle becomes the
        // room name.
        tap(a, 1);
        assertEquals("シングル（禁煙）", subtitle(a));
        View detail = a.findViewById(R.id.btn_move_to_reservation_site).getRootView();
        // Plan contents keep their line break as the platform line separator. The four flags at
        // the end are breakfast, breakfast choice, dinner and dinner choice, and for this plan
        // only breakfast reads ○.
        assertEquals("シングル（禁煙）|【朝食付き】和洋バイキング朝食プラン|朝食は1階レストランにて和洋バイキング。"
                + System.lineSeparator() + "6:30～10:00（L.O. 9:30）|"
                + new SimpleDateFormat("yyyy-MM-dd").format(RoomSearchTest.day(0).getTime())
                + "|11300円|11300円|1名あたり|カード・現地決済|○|×|×|×|",
                texts(detail, R.id.room_name, R.id.room_plan, R.id.plan_contents, R.id.stay_date, R.id.rakuten_charge,
                        R.id.total_charge, R.id.charge_unit, R.id.payment, R.id.breakfast, R.id.can_select_breakfast,
                        R.id.dinner, R.id.can_select_dinner));
        // The reservation button starts a view intent to the server's base URL under
        // /reserve/hotelNo/planId, here 10001/100102.
        a.findViewById(R.id.btn_move_to_reservation_site).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(TestSupport.server().getBaseUrl() + "/reserve/10001/100102?"));

        // Going back from the detail returns to the list as it was: ten plans, and the subtitle
        // changes from the room name back to 10 / 12.
        a.onBackPressed();
        assertEquals(10, plans(a).split(" ").length);
        assertEquals("10 / 12", subtitle(a));
    }

    /**
     * Opens the detail at that position, reads its charge fields, goes back and waits for the list
     * again, so that it can be called several times in a row.
     */
    private static String detail(RoomActivity activity, int position) {
        tap(activity, position);
        String texts = texts(activity.findViewById(R.id.btn_move_to_reservation_site).getRootView(),
                R.id.rakuten_charge, R.id.total_charge, R.id.charge_unit, R.id.payment,
                R.id.breakfast, R.id.can_select_breakfast, R.id.dinner, R.id.can_select_dinner);
        activity.onBackPressed();
        plans(activity);
        return texts;
    }

    @Test
    public void detailShowsChargeUnitPaymentAndTotal() {
        // 1 adult, 2 rooms, 2 nights: the suite (1 room only) drops out
        RoomActivity a = rooms(param(10001, 2, 2));
        // With 30 hits per page, all 11 remaining plans fit on one page.
        assertEquals(11, plans(a).split(" ").length);
        // Totals are charge × 2 rooms × 2 nights: 7600 × 4 = 30400 and 9200 × 4 = 36800 for a
        // per-person charge, and 26000 × 4 = 104000 for a per-room charge.
        assertEquals("7600円|30400円|1名あたり|カード決済|×|×|×|×|", detail(a, 5));
        assertEquals("26000円|104000円|1室あたり|カード・現地決済|○|×|×|○|", detail(a, 8));
        assertEquals("9200円|36800円|1名あたり|現地決済|×|×|×|×|", detail(a, 10));
    }

    @Test
    public void nothingVacantSaysSoAlsoAfterRotation() {
        RoomSearchParam param = param(10001, 1, 1);
        // A minimum charge of 60000 is above every plan, the most expensive being 58000, so
        // nothing is vacant.
        param.setMinCharge(60000);
        ActivityController<RoomActivity> controller = roomsController(param);
        // The check runs twice, once as opened and once after recreate, so the no-rooms message
        // must survive rotation.
        for (int i = 0; i < 2; i++) {
            RoomActivity a = controller.get();
            assertEquals("", plans(a));
            assertEquals(a.getString(R.string.msg_no_rooms), ((TextView) a.findViewById(android.R.id.empty)).getText());
            controller.recreate();
        }
    }

    @Test
    public void roomsParsesPagesErrorsAndEmptyAnswers() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        // 10 hits and one night from day(1), so the first page holds 10 of the 12 records.
        Map<String, String> query = new HashMap<String, String>(Map.of("hotelNo", "10001", "hits", "10",
                "checkinDate", iso.format(RoomSearchTest.day(1).getTime()),
                "checkoutDate", iso.format(RoomSearchTest.day(2).getTime())));
        Rooms rooms = new Rooms();
        rooms.set(ApiRequest.getJson(ApiRequest.REQ_ROOM_LIST, query));
        assertEquals(Rooms.STATUS_SUCCESS, rooms.getStatus());
        assertEquals(10, rooms.get().size());
        assertEquals(12, rooms.getPagingInfo().getRecordCount());
        assertTrue(rooms.getPagingInfo().hasNextPage());
        // Plan 100107, the seventh, includes both meals but dinner cannot be chosen; its plan
        // contents span two lines joined by the line separator.
        Room room = rooms.get().get(6);
        assertEquals(100107, room.getRoomBasicInfo().getPlanId());
        assertTrue(room.getRoomBasicInfo().withDinner() && room.getRoomBasicInfo().withBreakfast());
        assertFalse(room.getRoomBasicInfo().canSelectDinner());
        assertEquals(2, room.getRoomBasicInfo().getPlanContents().split(System.lineSeparator()).length);
        assertEquals(iso.format(RoomSearchTest.day(1).getTime()), room.getDailyCharge().getStayDate());

        query.put("page", "2");
        rooms.add(ApiRequest.getJson(ApiRequest.REQ_ROOM_LIST, query));
        assertEquals(12, rooms.get().size());
        assertFalse(rooms.getPagingInfo().hasNextPage());

        // Page 3 is past the 12 records, and the answer is an error with wrong_parameter, which
        // leaves the object empty and not accessible.
        query.put("page", "3");
        Rooms error = new Rooms();
        error.set(ApiRequest.getJson(ApiRequest.REQ_ROOM_LIST, query));
        assertEquals(Rooms.STATUS_ERROR, error.getStatus());
        assertEquals("wrong_parameter", error.getErrorValues().get(Rooms.KEY_ERROR));
        assertTrue(error.isEmpty() && !error.isAccessible());
        Rooms none = new Rooms();
        // A null answer is recorded as the error json_null instead of throwing.
        none.set(null);
        assertEquals("json_null", none.getErrorValues().get(Rooms.KEY_ERROR));
        Rooms unknown = new Rooms();
        // An empty object is neither an error nor a list of rooms, so the status is
        // STATUS_UNKNOWN.
        unknown.set("{}");
        assertEquals(Rooms.STATUS_UNKNOWN, unknown.getStatus());
        Rooms broken = new Rooms();
        // Hotels whose entries are empty objects cause a JSON exception, and no rooms are kept.
        broken.set("{\"hotels\": [[{}]], \"pagingInfo\": {}}");
        assertEquals(Rooms.STATUS_JSON_EXCEPTION, broken.getStatus());
        assertTrue(broken.isEmpty());
    }

    @Test
    public void aRowOfARoomWithoutANameShowsTheNextRoomsName() {
        RoomActivity a = rooms(param(10002, 1, 1));
        plans(a);
        ((Room) list(a).getItemAtPosition(0)).getRoomBasicInfo().setRoomName("");
        // Row 0's room name was emptied above, and row 0's view is then reused as convertView for
        // row 1. A view that was bound to a nameless room must still show the room name once it is
        // rebound to a room that has one.
        View row = list(a).getAdapter().getView(1, list(a).getAdapter().getView(0, null, list(a)), list(a));
        assertEquals(View.VISIBLE, row.findViewById(R.id.room_name).getVisibility());
    }
}
