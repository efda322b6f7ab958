/*
 * Robolectric tests that start HotelListActivity with area codes, a keyword, a search URI or
 * coordinates, and check the hotel numbers, row texts, action bar title and subtitle, and empty
 * text that its list fragment shows. Each test calls open to start the activity, then list, which
 * waits for the fragment in R.id.container to get an adapter, and then reads the result through
 * hotels, empty or text. The area helper fixes the large class and takes the middle and small
 * codes, and tests add more extras to it to see which search wins.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import ws.velvelio.rakutabi.classes.Hotel;

@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    /**
     * Robolectric's application context, used to build intents and to reach the default shared
     * preferences and the content resolver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before every test; the hotel numbers, counts and texts asserted below are what
        // the lists show after this setup.
        TestSupport.server();
    }

    /**
     * Tests add latitude, longitude or keyword extras to this intent to check how they combine
     * with the area codes.
     */
    private Intent area(String middle, String small) {
        return new Intent(mContext, HotelListActivity.class).putExtra("largeClassCode", "japan")
                .putExtra("middleClassCode", middle).putExtra("smallClassCode", small);
    }

    /** Waits for the shown list fragment's result and returns its list. */
    private static ListView list(HotelListActivity activity) {
        // Commits the fragment transaction the activity queued during setup, so the lookup on the
        // next line can find the fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The fragment in R.id.container is expected to be a ListFragment; any other fragment
        // there makes this cast throw ClassCastException.
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The adapter is set only once the fragment has a result, so after this wait the rows or
        // the empty view can be read.
        TestSupport.waitUntil(() -> fragment.getListAdapter() != null);
        return fragment.getListView();
    }

    /**
     * Keeps only Hotel items, in list order, so the row at the end that loads the next page is
     * skipped: a list of 11 rows with 10 hotels gives 10 numbers.
     */
    private static List<Integer> hotels(ListView list) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Hotel) {
                numbers.add(((Hotel) list.getItemAtPosition(i)).getHotelNo());
            }
        }
        return numbers;
    }

    /**
     * Asserts the empty view is shown before reading it, so calling this on a list with items
     * fails the test.
     */
    private static String empty(ListView list) {
        TextView empty = (TextView) list.getEmptyView();
        assertTrue(empty.isShown());
        return empty.getText().toString();
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragment transaction is
     * already queued when list() runs.
     */
    private static HotelListActivity open(Intent intent) {
        return Robolectric.buildActivity(HotelListActivity.class, intent).setup().get();
    }

    @Test
    public void listsHotelsAndPagesOn() throws InterruptedException {
        // With 10 hits per page and 12 hotels in the area, the first page holds 10 hotels plus one
        // row for loading more: a count of 11 and a subtitle of "10 / 12" (shown / total).
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("pref_hits", "10").commit();
        HotelListActivity activity = open(area("tokyo", "tokyo"));
        ListView list = list(activity);
        assertEquals("10 / 12", activity.getSupportActionBar().getSubtitle());
        assertEquals(11, list.getCount());
        // The first laid-out row is hotel 10001; it shows the name, special text and address, the
        // review both as text and as a rating, and the minimum charge with a yen suffix.
        View row = list.getChildAt(0);
        assertEquals("ホテル銀座みゆき通り", text(row, R.id.hotel_name));
        assertEquals("銀座駅徒歩2分。ショッピングにもビジネスにも便利な好立地。大浴場付きスパフロアあり。", text(row, R.id.hotel_special));
        assertEquals("中央区銀座5-8-1", text(row, R.id.hotel_address));
        assertEquals("4.25", text(row, R.id.hotel_review_value));
        assertEquals(4.25f, ((RatingBar) row.findViewById(R.id.hotel_review)).getRating(), 0.01f);
        assertEquals("7600円〜", text(row, R.id.hotel_min_charge));
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        // The thumbnail arrives after the row is bound, so the test polls until it holds a bitmap
        // instead of checking it at once.
        TestSupport.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        // Scrolls so that the row at position 10 is laid out; waiting on a condition that is
        // already true gives pending work one pass before the last child is read.
        list.setSelection(10);
        TestSupport.waitUntil(() -> true);
        View more = list.getChildAt(list.getChildCount() - 1);
        // The same row is clicked twice while tasks are held, then the held tasks run, so a second
        // click during a pending load must not load the page twice or add rows twice.
        List<Runnable> tasks = TestSupport.holdTasks();
        list.performItemClick(more, 10, 10);
        list.performItemClick(more, 10, 10);
        TestSupport.runHeld(tasks);
        // the shown list grows only on the main thread, with the next page loaded once
        assertEquals(11, list.getAdapter().getCount());
        // After the second page the loading row is gone because all 12 of 12 hotels are shown, so
        // the count is 12 and the numbers run from 10001 to 10012.
        TestSupport.waitUntil(() -> list.getCount() == 12);
        assertEquals("12 / 12", activity.getSupportActionBar().getSubtitle());
        assertEquals(List.of(10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010, 10011, 10012), hotels(list));
    }

    /**
     * Picking a sort item reloads the list; list() then waits for an adapter and the new hotel
     * numbers are returned.
     */
    private static List<Integer> sort(HotelListActivity activity, Menu menu, int id) {
        activity.onOptionsItemSelected(menu.findItem(id));
        return hotels(list(activity));
    }

    @Test
    public void sortMenuReloadsTheListInThatOrder() {
        HotelListActivity activity = open(area("tokyo", "tokyo"));
        // onCreateOptionsMenu fills this RoboMenu, so findItem can return the sort items by id.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Low price first starts 10005, 10008, 10012, 10001. High price first puts 10010 at index
        // 0 and 10005 last at index 11, which fits 10005 being cheapest. Standard order starts
        // again with 10001, 10002, 10003.
        assertEquals(List.of(10005, 10008, 10012, 10001), sort(activity, menu, R.id.action_order_price_low).subList(0, 4));
        List<Integer> high = sort(activity, menu, R.id.action_order_price_high);
        assertEquals(List.of(10010, 10005), List.of(high.get(0), high.get(11)));
        assertEquals(List.of(10001, 10002, 10003), sort(activity, menu, R.id.action_order_standard).subList(0, 3));
    }

    @Test
    public void keywordSearchIsSavedAndListed() {
        // A search intent given to MainActivity through newIntent makes it start
        // HotelListActivity, and the intent it started is opened here, so the keyword arrives
        // exactly as MainActivity set it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "祇園"));
        HotelListActivity activity = open(shadowOf(main.get()).getNextStartedActivity());
        // The keyword becomes the action bar title, and only hotel 20002 matches it.
        assertEquals("祇園", activity.getSupportActionBar().getTitle());
        assertEquals(List.of(20002), hotels(list(activity)));
        // The keyword is also saved as a search suggestion. That save may finish after the list
        // shows, so the test polls the provider until the query column of the first row holds the
        // keyword.
        Uri suggestions = Uri.parse("content://rakutabikeywordsearchauthority/suggestions");
        TestSupport.waitUntil(() -> {
            try (Cursor cursor = mContext.getContentResolver().query(suggestions, null, null, null, null)) {
                return cursor.moveToFirst() && "祇園".equals(cursor.getString(cursor.getColumnIndex("query")));
            }
        });
    }

    @Test
    public void searchUriListsHotelsAroundItsPoint() {
        // Latitude and longitude in the data URI of an ACTION_SEARCH intent start a search around
        // that point, which lists five hotels here.
        Intent intent = new Intent(Intent.ACTION_SEARCH, Uri.parse("rakutabi://search?latitude=35.6717&longitude=139.7650"));
        assertEquals(List.of(10001, 10003, 10004, 10007, 10008), hotels(list(open(intent))));
    }

    @Test
    public void keywordWinsOverCoordinatesAndCoordinatesNeedBoth() {
        // Both coordinates as extras, with no keyword and no area codes; the next two assertions
        // reuse this intent.
        Intent around = new Intent(mContext, HotelListActivity.class).putExtra("latitude", "35.6717").putExtra("longitude", "139.7650");
        // Adding a keyword to the coordinates gives just 20002, the keyword's match, so the
        // keyword takes precedence over the point.
        assertEquals(List.of(20002), hotels(list(open(new Intent(around).putExtra("keyword", "祇園").putExtra("largeClassCode", "japan")))));
        // The coordinates on their own give eight hotels around the point.
        assertEquals(List.of(10001, 10002, 10003, 10004, 10006, 10007, 10008, 10009), hotels(list(open(around))));
        // A latitude without a longitude is not enough for a point search, so the kyoto area
        // search runs instead; 3 rows for 3 hotels means no loading row.
        ListView list = list(open(area("kyoto", "shi").putExtra("latitude", "35.6717")));
        assertEquals(List.of(20001, 20002, 20003), hotels(list));
        assertEquals(3, list.getCount());
    }

    @Test
    public void shortKeywordShowsTheErrorDescriptionAlsoAfterRotation() {
        // A one-character keyword makes the search fail: the list stays empty and the error
        // description from the answer becomes the empty text.
        ActivityController<HotelListActivity> controller = Robolectric.buildActivity(HotelListActivity.class,
                new Intent(mContext, HotelListActivity.class).putExtra("keyword", "銀")).setup();
        ListView list = list(controller.get());
        assertEquals(0, list.getCount());
        assertEquals("keyword must be at least 2 characters", empty(list));
        // recreate() rebuilds the activity as a rotation would; the same description must show
        // again, and the progress container must end up invisible.
        controller.recreate();
        assertEquals("keyword must be at least 2 characters", empty(list(controller.get())));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.progress_container).getVisibility());
    }

    /**
     * Reads the text of a TextView found by id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
