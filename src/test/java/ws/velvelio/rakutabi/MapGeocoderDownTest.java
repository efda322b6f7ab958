/*
 * Points the geocoding address at a local port where nothing listens, searches for a place from
 * MainActivity's map tab, and expects the failure toast. setUp sets the system property, and
 * tearDown puts the earlier value back.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Geocoding reads its address once, when loaded: this class has a sandbox of its own to load it anew. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ws.velvelio.rakutabi.classes")
public class MapGeocoderDownTest {
    private static final String KEY = "rakutabi.geocoding.uri";
    private String mGeocoder;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        mGeocoder = System.getProperty(KEY);
        // Binding port 0 takes a free loopback port, and the socket closes when the try block
        // ends, so the URI names a port where the connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(KEY, "http://127.0.0.1:" + closed.getLocalPort() + "/api/?q=");
        }
    }

    @After
    public void tearDown() {
        // Restores the address saved in setUp so that later tests see the earlier value.
        System.setProperty(KEY, mGeocoder);
    }

    @Test
    public void failedGeocoderCallSaysSo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Tab 1 is the map; idling the main looper lets the tab's fragment attach before the
        // search intent arrives.
        controller.get().getSupportActionBar().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // A search intent delivered to MainActivity on the map tab asks the geocoder for the
        // place, and that call cannot connect.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "銀座"));
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("「銀座」の検索に失敗しました", ShadowToast.getTextOfLatestToast());
    }
}
