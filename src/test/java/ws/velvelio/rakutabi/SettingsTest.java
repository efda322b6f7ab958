/*
 * Checks the settings screens and their effect on the rest of the app, with the local server
 * started before each test. launcherMenuOpensPreferences reaches the fragment-based Preferences
 * from the main menu, while preferencesApi11 builds PreferencesApi11 directly. Both pass a
 * findPreference function to checkItems, which exercises the clear-suggestions, help and version
 * items. changedSettingsReachTheNextRequests changes list settings through their dialogs and
 * follows them into an area search, a nearby search, a room search and the bookmark tab.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;


import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ws.velvelio.rakutabi.classes.Bookmark;
import ws.velvelio.rakutabi.classes.RoomSearchParam;
import ws.velvelio.rakutabi.db.BookmarkDao;
import ws.velvelio.rakutabi.db.BookmarkDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used for string resources, the content resolver and the
     * bookmark database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherMenuOpensPreferences() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RoboMenu gives onCreateOptionsMenu a menu to fill without a real action bar, so the
        // settings item can be looked up and selected.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        // The started activity is recorded, not launched, so the test builds Preferences itself
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        Preferences activity = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        PreferenceFragment fragment = fragment(activity);
        checkItems(activity, fragment::findPreference, fragment.getPreferenceScreen());
    }

    @Test
    public void preferencesApi11() {
        PreferencesApi11 activity = Robolectric.buildActivity(PreferencesApi11.class).setup().get();
        // Here findPreference and the screen belong to the activity itself rather than to a
        // fragment, so the same checks receive them through a method reference.
        checkItems(activity, activity::findPreference, activity.getPreferenceScreen());
    }

    private void checkItems(Activity activity, Function<CharSequence, Preference> find, PreferenceScreen screen) {
        // A search intent carrying a query makes MainActivity save it as a recent suggestion,
        // which the provider then counts as one row.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "温泉")).setup();
        assertEquals(1, suggestions());
        // performClick with the screen runs the item's click as if the user had chosen it there.
        find.apply(context.getString(R.string.pref_key_clear_search_recent_suggestions)).performClick(screen);
        assertEquals(0, suggestions());
        assertEquals(context.getString(R.string.cleared_search_recent_suggestions), ShadowToast.getTextOfLatestToast());
        find.apply(context.getString(R.string.pref_key_help)).performClick(screen);
        // The help item starts an activity whose data is the help_url string.
        assertEquals(context.getString(R.string.help_url), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("1.0", find.apply(context.getString(R.string.pref_key_app_version)).getSummary());
    }

    @Test
    public void changedSettingsReachTheNextRequests() {
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        PreferenceFragment fragment = fragment(preferences);
        // Index 0 of hits is the choice that sends hits=10, as the room search assertion below
        // confirms; thumbnail index 0 and radius index 1 are checked through the requests they
        // change.
        choose(fragment, R.string.pref_key_hits, 0);
        choose(fragment, R.string.pref_key_thumbnail_size, 0);
        choose(fragment, R.string.pref_key_radius, 1);
        // Clicking the bookmark order item once changes it from its default; its effect is the
        // order checked at the end.
        fragment.findPreference(context.getString(R.string.pref_key_bookmark_order)).performClick(fragment.getPreferenceScreen());

        HotelListActivity list = hotelList("largeClassCode", "japan", "middleClassCode", "tokyo", "smallClassCode", "tokyo");
        // With hits=10 the server's first page covers records 1 to 10 out of a recordCount of 12,
        // the figures the subtitle is waited for.
        TestSupport.waitUntil(() -> "10 / 12".equals(String.valueOf(list.getSupportActionBar().getSubtitle())));
        ImageView thumbnail = (ImageView) ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.thumbnail);
        // The server builds thumbnail addresses as /img/thumb/{hotelNo}_{size}.png, so the _1
        // suffix shows that hotelThumbnailSize=1 came from thumbnail index 0; the row keeps the
        // address as its content description.
        assertEquals(TestSupport.server().getBaseUrl() + "/img/thumb/10001_1.png", thumbnail.getContentDescription());

        // The radius chosen at index 1 is expected to go out as searchRadius, and the server
        // counts only hotels within that many kilometres of the point; the wait expects five.
        HotelListActivity near = hotelList("latitude", "35.6717", "longitude", "139.7650");
        TestSupport.waitUntil(() -> "5 / 5".equals(String.valueOf(near.getSupportActionBar().getSubtitle())));

        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class,
                new Intent().putExtra(context.getString(R.string.hotel_no), 10001)).setup().get();
        ListView drawer = (ListView) detail.findViewById(R.id.drawer_list);
        TestSupport.waitUntil(() -> drawer.getCount() == 3);
        // Passes id 2 directly for the third row, the room search form.
        drawer.performItemClick(null, 2, 2);
        TestSupport.waitUntil(() -> detail.findViewById(R.id.btn_room_search) != null);
        detail.findViewById(R.id.btn_room_search).performClick();
        Intent room = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The room search parameters are expected to carry the same hits setting, 10.
        assertEquals(10, ((RoomSearchParam) room.getSerializableExtra("key_room_params")).getHits());

        // Bookmarks are written straight into the app's database, and the connection is closed
        // before MainActivity opens it.
        SQLiteDatabase db = new BookmarkDatabaseHelper(context).getWritableDatabase();
        new BookmarkDao(db).insert(new Bookmark(0, 10001, "a", "a", 5));
        new BookmarkDao(db).insert(new Bookmark(0, 10002, "b", "b", 0));
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
        // The wait covers both the list view not existing yet and its rows still loading.
        TestSupport.waitUntil(() -> main.findViewById(android.R.id.list) instanceof ListView
                && ((ListView) main.findViewById(android.R.id.list)).getCount() == 2);
        // Hotel 10001 at the top is the order the changed bookmark setting is expected to give.
        assertEquals(10001, ((Bookmark) ((ListView) main.findViewById(android.R.id.list)).getItemAtPosition(0)).getHotelId());
    }

    private HotelListActivity hotelList(String... extras) {
        Intent intent = new Intent();
        // Extras come as key, value pairs, each stored as a String; an odd count would overrun the
        // array on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(HotelListActivity.class, intent).setup().get();
    }

    private void choose(PreferenceFragment fragment, int key, int index) {
        // Clicking a list preference opens an AlertDialog; idling shows it, the row click picks
        // the index, and the second idle lets the choice be stored before the next step.
        fragment.findPreference(context.getString(key)).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(items.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Preferences is expected to place its PreferenceFragment in the content view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private int suggestions() {
        // Counts the rows the app's recent-suggestions provider returns; try-with-resources closes
        // the cursor.
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://rakutabikeywordsearchauthority/suggestions"), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
