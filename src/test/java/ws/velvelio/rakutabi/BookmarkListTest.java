package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ws.velvelio.rakutabi.classes.Bookmark;
import ws.velvelio.rakutabi.db.BookmarkDao;
import ws.velvelio.rakutabi.db.BookmarkDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        TestSupport.server();
        db = new BookmarkDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        BookmarkDao dao = new BookmarkDao(db);
        dao.insert(new Bookmark(-1, 10001, "A", "a", 5));
        dao.insert(new Bookmark(-1, 20002, "B", "b", 0));
        dao.insert(new Bookmark(-1, 40001, "C", "c", 2));
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static String names(List<Bookmark> bookmarks) {
        StringBuilder sb = new StringBuilder();
        for (Bookmark bookmark : bookmarks) {
            sb.append(bookmark.getName()).append(bookmark.getCount());
        }
        return sb.toString();
    }

    private static String rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.hotel_name)).getText())
                    .append(((TextView) row.findViewById(R.id.count)).getText());
        }
        return sb.toString();
    }

    private static void selectTab(MainActivity activity, int index) {
        activity.getSupportActionBar().getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarkTabListsOpensAndReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 2);
        assertEquals("C2B0A5", rows(activity));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode & 0xffff);
        assertEquals(HotelDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20002, started.intent.getIntExtra("hotelNo", 0));
        assertEquals("C2B1A5", names(new BookmarkDao(db, false).findAll()));

        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, started.intent).setup().get();
        TestSupport.waitUntil(() -> detail.findViewById(R.id.bookmark_icon) != null);
        detail.findViewById(R.id.bookmark_icon).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C2A5", rows(activity));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_key_bookmark_order), true).commit();
        selectTab(activity, 0);
        selectTab(activity, 2);
        assertEquals("A5C2", rows(activity));
    }

    @Test
    public void daoOrdersUpdatesFindsAndDeletes() {
        assertEquals("C2B0A5", names(new BookmarkDao(db, false).findAll()));
        assertEquals("A5C2B0", names(new BookmarkDao(db, true).findAll()));
        BookmarkDao dao = new BookmarkDao(db);
        Bookmark b = dao.findAll().get(2);
        assertEquals(2, b.getId());
        b.countUp();
        b.countUp();
        b.countUp();
        assertEquals(1, dao.update(b));
        assertEquals("A5B3C2", names(dao.findAll()));
        assertEquals(0, dao.update(new Bookmark(9, 1, "X", "x", 9)));
        assertTrue(dao.hasBookmark(20002));
        assertEquals(1, dao.delete(20002));
        assertFalse(dao.hasBookmark(20002));
        assertEquals(0, dao.delete(20002));
        assertEquals("A5C2", names(dao.findAll()));
    }
}
