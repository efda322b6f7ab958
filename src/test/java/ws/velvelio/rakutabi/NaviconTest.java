/*
 * Checks the intent Navicon builds for a point of interest: an ACTION_VIEW intent whose navicon
 * URI query carries the version, the latitude and longitude joined by a comma, the address, the
 * constructor's key as appName, the title and a radius of 30.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ws.velvelio.rakutabi.navicon.Navicon;

@RunWith(RobolectricTestRunner.class)
public class NaviconTest {

    @Test
    public void poiIntentCarriesThePlace() {
        Intent intent = new Navicon("key").getNaviconPoiIntent("35.6717", "139.765", "ホテル&スパ", "中央区銀座5-8-1");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // clearQuery drops the parameters so that scheme, host and path can be compared on their
        // own.
        assertEquals("navicon://navicon.denso.co.jp/setPOI", uri.buildUpon().clearQuery().toString());
        assertEquals("1.4", uri.getQueryParameter("ver"));
        assertEquals("35.6717,139.765", uri.getQueryParameter("ll"));
        assertEquals("中央区銀座5-8-1", uri.getQueryParameter("addr"));
        assertEquals("key", uri.getQueryParameter("appName"));
        // The & in the title comes back whole, so it was encoded into one parameter value instead
        // of splitting the query.
        assertEquals("ホテル&スパ", uri.getQueryParameter("title"));
        assertEquals("30", uri.getQueryParameter("radKM"));
    }
}
