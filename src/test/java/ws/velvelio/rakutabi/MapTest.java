/*
 * Drives the map tab of MainActivity. showMap selects tab 1, finds the MapView inside the R.id.map
 * frame and fills a RoboMenu through onCreatePanelMenu. Tests call showMap again after the
 * activity is recreated or the tabs are switched. Place searches arrive as ACTION_SEARCH intents
 * through newIntent, and menu items are picked through onMenuItemSelected. The MapView's children
 * are read by position: child 0 is clicked as the my-location button, child 2 holds one TextView
 * per marker title, and child 1 holds the view that appears after a marker is clicked.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Shared by the helpers and replaced after recreate, so activity, map and menu must be
     * refreshed through showMap whenever the activity changes.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapView map;
    private Menu menu;

    @Before
    public void setUp() {
        TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        showMap();
    }

    private void showMap() {
        activity.getSupportActionBar().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The map fragment sits in R.id.container, and the MapView is the first child of its
        // R.id.map frame.
        ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.map);
        map = (MapView) frame.getChildAt(0);
        menu = new RoboMenu(activity);
        // Filling the menu through the options panel feature lets select find items by id.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    }

    /**
     * Clears earlier toasts so the wait ends only on a toast raised by this action, then returns
     * that toast's text.
     */
    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void select(int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    private void search(String place) {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, place));
    }

    private List<String> markers() {
        ViewGroup rows = (ViewGroup) map.getChildAt(2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * The camera target must match within 1e-9 degrees, which in practice means the exact geocoded
     * or fixed point.
     */
    private void assertCentre(double latitude, double longitude) {
        LatLng target = map.getMap().getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-9);
        assertEquals(longitude, target.longitude, 1e-9);
    }

    @Test
    public void searchesAroundCentreAndOpensHotels() {
        // Searching around the current centre puts nine hotels on the map, one marker each.
        assertEquals("9件のホテルが見つかりました", toastAfter(() -> select(R.id.action_search_hotel_for_map)));
        assertEquals(9, markers().size());

        // A place search moves the camera to the place and replaces the markers with the eight
        // hotels found there, in answer order.
        assertEquals("8件のホテルが見つかりました", toastAfter(() -> search("銀座")));
        assertCentre(35.6717, 139.765);
        assertEquals(Arrays.asList("ホテル銀座みゆき通り", "東京ステーションイン八重洲", "ホテル京橋ガーデン", "有楽町スクエアホテル",
                "人形町旅館 ことぶき", "ホテル東銀座築地", "新橋ビジネスホテル汐留", "浜松町ベイホテル"), markers());

        ((ViewGroup) map.getChildAt(2)).getChildAt(3).performClick();
        ((ViewGroup) map.getChildAt(1)).getChildAt(0).performClick();
        // Above, the fourth marker row is clicked and then the first child of map child 1; this
        // starts HotelDetailActivity for a result with hotelNo 10004, the hotel of the fourth
        // marker.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10004, detail.getIntExtra("hotelNo", 0));

        // The list search passes the camera centre on as latitude and longitude string extras to
        // HotelListActivity.
        select(R.id.action_search_hotel_for_list);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HotelListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("35.6717", list.getStringExtra("latitude"));
        assertEquals("139.765", list.getStringExtra("longitude"));

        // A place the geocoder cannot find gives a toast that names the query.
        assertEquals("「パリ」は見つかりませんでした", toastAfter(() -> search("パリ")));
    }

    @Test
    public void choiceOutlivesRotationSearchesAgainAndNoHitDropsMarkers() {
        toastAfter(() -> search("銀座"));
        // 府中 has more than one match, so a dialog asks which one to use; the test waits for it
        // before rotating.
        search("府中");
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After recreate the same choice dialog is still the latest one and still lists two
        // entries, so the choice survives rotation.
        controller.recreate();
        activity = controller.get();
        showMap();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("広島県府中市", dialog.getListView().getItemAtPosition(1));

        // Choosing the second entry moves the camera to 34.5684, 133.2366 and searches there. No
        // hotel is found, so the eight markers from 銀座 are dropped.
        assertEquals("ホテルが見つかりませんでした", toastAfter(() -> shadowOf(dialog).clickOnItem(1)));
        assertCentre(34.5684, 133.2366);
        assertEquals(0, markers().size());
    }

    @Test
    public void myLocationButtonAndTabSwitchKeepCamera() {
        // With no known location the my-location button shows a toast instead of moving the
        // camera.
        assertEquals("現在地を取得できません", toastAfter(() -> map.getChildAt(0).performClick()));
        Location location = new Location("gps");
        location.setLatitude(35.7148);
        location.setLongitude(139.7967);
        location.setTime(System.currentTimeMillis());
        // Once the location manager has a last known gps fix, the same button centres the camera
        // on it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", location);
        map.getChildAt(0).performClick();
        assertCentre(35.7148, 139.7967);

        // Switching to tab 0 and back builds a new map view, which showMap picks up, and the
        // camera is still on the gps fix.
        activity.getSupportActionBar().getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        showMap();
        assertCentre(35.7148, 139.7967);
    }
}
