/*
 * Drives the room search form of the hotel detail screen under Robolectric and checks what the
 * form sends and shows. form opens the detail activity for a hotel number, waits for its drawer to
 * load and picks the third entry to show the form. pick then works a button's DatePickerDialog,
 * and text formats a Calendar the way the date buttons are asserted to read. The tests cover the
 * default and adjusted stay dates, the RoomSearchParam handed to RoomActivity, the rooms the local
 * server then lists, and a picker dialog kept across activity recreation.
 */
package ws.velvelio.rakutabi;

import static java.util.Calendar.DATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ws.velvelio.rakutabi.classes.RoomSearchParam;

@RunWith(RobolectricTestRunner.class)
public class RoomSearchTest {

    @Before
    public void setUp() {
        // TestSupport.server starts the HTTP server only on its first call and sets the system
        // properties that point the app at it, so it must run before any activity here is built.
        TestSupport.server();
    }

    /** Hotel detail, then "空室検索" in its drawer: the room search form. */
    static HotelDetailActivity openForm(int hotelNo) {
        return form(hotelNo).get();
    }

    /**
     * Returns the controller rather than the activity so datePickerOutlivesRotation can recreate
     * it; setup takes the activity through create, start and resume.
     */
    private static ActivityController<HotelDetailActivity> form(int hotelNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.hotel_no), hotelNo);
        ActivityController<HotelDetailActivity> controller = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup();
        HotelDetailActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // The drawer fills from a background load, so waitUntil idles the main looper for up to 20
        // seconds until a third row exists, then fails with "timed out".
        TestSupport.waitUntil(() -> drawer.getCount() > 2);
        // Index 2 is the third drawer row, the entry that brings up the room search form.
        drawer.performItemClick(null, 2, drawer.getItemIdAtPosition(2));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_room_search) != null);
        return controller;
    }

    static Calendar day(int fromToday) {
        // Keeps the current time of day, so callers compare only formatted dates, never Calendar
        // instances.
        Calendar day = Calendar.getInstance();
        day.add(DATE, fromToday);
        return day;
    }

    private static String text(Calendar day) {
        // The Japanese locale puts the weekday in parentheses, matching the text the check-in and
        // check-out buttons are asserted to show.
        return new SimpleDateFormat("yyyy年M月d日(E)", Locale.JAPAN).format(day.getTime());
    }

    private static String dates(HotelDetailActivity a) {
        return ((Button) a.findViewById(R.id.check_in_button)).getText() + " - "
                + ((Button) a.findViewById(R.id.check_out_button)).getText();
    }

    /** Picks the day in the button's date picker; gives the day the picker opened at. */
    private static String pick(HotelDetailActivity a, int buttonId, Calendar day) {
        // The click only posts the dialog; idling the main looper shows it, so getLatestDialog can
        // return it.
        a.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // Reads the picker's starting date before changing it, so the caller can assert where the
        // dialog opened, e.g. today for a fresh check-in button.
        Calendar shown = day(0);
        shown.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        // Calendar.MONTH is zero-based like the picker's month, so the fields pass through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the activity's listener; the idle after it lets
        // the button labels update before the caller reads them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(shown);
    }

    @Test
    public void formSearchesRoomsOfTheHotel() {
        HotelDetailActivity a = openForm(10001);
        // A fresh form defaults to one night starting today.
        assertEquals(text(day(0)) + " - " + text(day(1)), dates(a));
        // Moving check-in ten days ahead also moves check-out to the day after it, keeping one
        // night: today+10 to today+11.
        assertEquals(text(day(0)), pick(a, R.id.check_in_button, day(10)));
        assertEquals(text(day(10)) + " - " + text(day(11)), dates(a));
        ((Spinner) a.findViewById(R.id.adult_num)).setSelection(1);
        ((Spinner) a.findViewById(R.id.number_of_rooms)).setSelection(1);
        ((Spinner) a.findViewById(R.id.low_class_num)).setSelection(2);
        ((EditText) a.findViewById(R.id.min_charge)).setText("1万");
        ((EditText) a.findViewById(R.id.max_charge)).setText("20000");
        for (int box : new int[] {R.id.no_smoking, R.id.internet, R.id.breakfast}) {
            ((CheckBox) a.findViewById(box)).setChecked(true);
        }
        a.findViewById(R.id.btn_room_search).performClick();

        // Robolectric records the started activity instead of launching it, so the intent can be
        // inspected and then used to build RoomActivity by hand.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        RoomSearchParam param = (RoomSearchParam) intent.getSerializableExtra(RoomActivity.KEY_ROOM_PARAMS);
        // Formatting to yyyy-MM-dd compares the day alone, ignoring the time of day each Calendar
        // carries.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(iso.format(day(10).getTime()), iso.format(param.getCheckInDate().getTime()));
        assertEquals(iso.format(day(11).getTime()), iso.format(param.getCheckOutDate().getTime()));
        // The third entry of low_class_num (index 2) is asserted to send two children of that
        // class.
        assertEquals(2, param.getLowClassNum());
        // Building RoomActivity from the same intent makes it query the server's vacancy search
        // with these settings; there a plan's total is charge × nights × rooms, also multiplied by
        // adults when its chargeFlag is 0.
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        assertEquals("ホテル銀座みゆき通り の空室", rooms.getSupportActionBar().getTitle());
        // 2 adults, 2 rooms, 1 night, breakfast, at most 20000: per room 16600 × 2, per person 19800 × 2 × 2
        assertEquals("100104:33200 100107:79200 ", RoomListTest.plans(rooms));
    }

    @Test
    public void checkInAndCheckOutKeepAtLeastOneNight() {
        HotelDetailActivity a = openForm(10001);
        Calendar yearEnd = day(0);
        // December 31 of the current year, so one night later crosses into the next year.
        yearEnd.set(yearEnd.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        pick(a, R.id.check_in_button, yearEnd);
        assertEquals(text(yearEnd) + " - " + text(day(yearEnd, 1)), dates(a));
        // The check-out picker opens at the current check-out, January 1; moving it to yearEnd+3
        // leaves check-in in place.
        assertEquals(text(day(yearEnd, 1)), pick(a, R.id.check_out_button, day(yearEnd, 3)));
        assertEquals(text(yearEnd) + " - " + text(day(yearEnd, 3)), dates(a));
        // A check-out on the check-in day pulls check-in back one day, giving December 30 to 31.
        pick(a, R.id.check_out_button, yearEnd);
        assertEquals(text(day(yearEnd, -1)) + " - " + text(yearEnd), dates(a));
        // A check-out before check-in sets check-in to the day before the new check-out:
        // yearEnd−11 to yearEnd−10.
        pick(a, R.id.check_out_button, day(yearEnd, -10));
        assertEquals(text(day(yearEnd, -11)) + " - " + text(day(yearEnd, -10)), dates(a));
    }

    @Test
    public void datePickerOutlivesRotation() {
        ActivityController<HotelDetailActivity> controller = form(10001);
        controller.get().findViewById(R.id.check_out_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one as a configuration change does; the
        // open picker is expected to come back with it.
        controller.recreate();
        HotelDetailActivity a = controller.get();
        // The new instance reloads its drawer, so this waits the same way form does before the
        // activity is used.
        TestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.drawer_list)).getCount() > 2);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = day(5);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing today+5 in the restored dialog updates the new activity's check-out, while
        // check-in stays today.
        assertEquals(text(day(0)) + " - " + text(day), dates(a));
    }

    private static Calendar day(Calendar from, int days) {
        // Clones so the repeated calls with yearEnd never move it.
        Calendar day = (Calendar) from.clone();
        day.add(DATE, days);
        return day;
    }

    @Test
    public void zeroChargesAreLeftOutAndEverySqueezeConditionIsSent() {
        // If maxCharge 0 reached the server, it would keep only plans charging at most 0 and
        // answer not_found, so getting the 21000 plan shows zero charges are left out; the server
        // also keeps a plan only if its features, listed ones plus meal flags, include every
        // squeeze code it receives.
        RoomSearchParam param = RoomListTest.param(10010, 1, 1);
        param.setSqueezeNoSmoking(true);
        param.setSqueezeInternet(true);
        param.setSqueezeLargeBath(true);
        param.setSqueezeSpa(true);
        param.setSqueezeBreakfast(true);
        param.setSqueezeDinner(true);
        param.setMinCharge(0);
        param.setMaxCharge(0);
        assertEquals("101002:21000 ", RoomListTest.plans(RoomListTest.rooms(param)));
    }
}
