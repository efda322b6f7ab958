package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ws.velvelio.rakutabi.classes.Geocoding;

@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static Geocoding fetched(String word) {
        Geocoding geo = new Geocoding();
        geo.getXmlData(word);
        return geo;
    }

    @Test
    public void parseXmlStatuses() {
        Geocoding geo = fetched("銀座");
        assertEquals(Geocoding.GEO_STAT_SUCCESS, geo.parseXml());
        assertEquals(35.6717, geo.getLatitude(), 1e-9);
        assertEquals(139.765, geo.getLongitude(), 1e-9);
        assertEquals(Geocoding.GEO_STAT_ERROR, geo.parseXml());

        geo = fetched("府中");
        assertEquals(Geocoding.GEO_STAT_DUPLICATE, geo.parseXml());
        assertEquals(Arrays.asList("東京都府中市", "広島県府中市"), geo.getChoices());

        assertEquals(Geocoding.GEO_STAT_NOT_FOUND, fetched("パリ").parseXml());
        assertEquals(Geocoding.GEO_STAT_ERROR, new Geocoding().parseXml());
    }
}
