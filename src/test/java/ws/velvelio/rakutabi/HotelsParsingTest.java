/*
 * Feeds API answers and hand-written JSON strings to the AreaClass and Hotels parsers and checks
 * the parsed values, paging, status and error description. Each model is filled by set(), and
 * Hotels also grows through add() with a later page, so set must come first. Failing inputs
 * include an error answer, truncated JSON and an answer with an unknown key. These failures set a
 * status and a description instead of throwing.
 */
package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ws.velvelio.rakutabi.classes.AreaClass;
import ws.velvelio.rakutabi.classes.Hotels;
import ws.velvelio.rakutabi.classes.PagingInfo;
import ws.velvelio.rakutabi.net.ApiRequest;

@RunWith(RobolectricTestRunner.class)
public class HotelsParsingTest {

    /**
     * An error answer with the error key and its description, which getErrorValues later returns
     * under KEY_ERROR_DESCRIPTION.
     */
    private static final String ERROR = "{\"error\":\"not_found\",\"error_description\":\"data not found\"}";

    @Test
    public void areaClassParsesTheAreasAndItsErrors() {
        TestSupport.server();
        AreaClass areas = new AreaClass();
        areas.set(ApiRequest.getJson(ApiRequest.REQ_AREA, null));
        assertEquals(AreaClass.STATUS_SUCCESS, areas.getStatus());
        // getMiddleClasses takes a large class index: index 1 gives seven prefectures and index 5
        // gives eight, in answer order.
        assertEquals("[茨城県, 栃木県, 群馬県, 埼玉県, 千葉県, 東京都, 神奈川県]", areas.getMiddleClasses(1).toString());
        assertEquals("[福岡県, 佐賀県, 長崎県, 熊本県, 大分県, 宮崎県, 鹿児島県, 沖縄県]", areas.getMiddleClasses(5).toString());
        assertEquals("[京都市, 天橋立・宮津・与謝野]", areas.getSmallClasses("kyoto").toString());
        // The arguments are a middle class code, a small class index and a detail class index:
        // ("kyoto", 0, 2) is the third detail class of the first small class, 京都市.
        assertEquals("higashiyama", areas.getDetailClass("kyoto", 0, 2).getClassCode());
        assertEquals("祇園・東山・北白川", areas.getDetailClass("kyoto", 0, 2).getClassName());

        AreaClass error = new AreaClass();
        error.set(ERROR);
        assertEquals(AreaClass.STATUS_ERROR, error.getStatus());
        assertEquals("data not found", error.getErrorValues().get(AreaClass.KEY_ERROR_DESCRIPTION));
        // An error answer also leaves the object not accessible.
        assertFalse(error.isAccessible());

        AreaClass broken = new AreaClass();
        // Truncated JSON sets STATUS_JSON_EXCEPTION with a fixed description instead of throwing.
        broken.set("{\"areaClasses\":");
        assertEquals(AreaClass.STATUS_JSON_EXCEPTION, broken.getStatus());
        assertEquals("JSON parse exception", broken.getErrorValues().get(AreaClass.KEY_ERROR_DESCRIPTION));
    }

    @Test
    public void areaClassSkipsEntriesWithoutSmallOrDetailClass() {
        AreaClass areas = new AreaClass();
        // The JSON uses single quotes. In each list the first entry is an empty object with no
        // class in it. Parsing must skip those entries and still find m, s and d, so small class
        // index 0 means the first entry that was kept.
        areas.set("{'areaClasses':{'largeClasses':[[{},{'middleClasses':[{'middleClass':[{'middleClassCode':'m',"
                + "'middleClassName':'M'},{'smallClasses':[{},{'smallClass':[{'smallClassCode':'s','smallClassName':'S'},"
                + "{'detailClasses':[{},{'detailClass':{'detailClassCode':'d','detailClassName':'D'}}]}]}]}]}]}]]}}");
        assertEquals("S", areas.getMiddleClass("m").getSmallClass("s").toString());
        assertEquals("D", areas.getSmallClass("m", 0).getDetailClass("d").getClassName());
    }

    @Test
    public void hotelsAppendTheNextPage() {
        TestSupport.server();
        // Copied into a HashMap because Map.of is immutable and the page parameter is added to it
        // below.
        Map<String, String> params = new HashMap<>(Map.of("largeClassCode", "japan", "middleClassCode", "tokyo",
                "smallClassCode", "tokyo", "hits", "10"));
        Hotels hotels = new Hotels();
        hotels.set(ApiRequest.getJson(ApiRequest.REQ_HOTEL_LIST_FROM_AREA, params));
        PagingInfo paging = hotels.getPagingInfo();
        // With 10 hits and 12 records, the first page ends at record 10 and reports a next page.
        assertEquals(10, hotels.get().size());
        assertEquals(10, paging.getLast());
        assertEquals(12, paging.getRecordCount());
        assertTrue(paging.hasNextPage());

        // add() appends the second page after the first ten, so 10001 stays at index 0 and 10012
        // sits at index 11; paging then ends at 12 with no further page.
        params.put("page", String.valueOf(paging.getNextPage()));
        hotels.add(ApiRequest.getJson(ApiRequest.REQ_HOTEL_LIST_FROM_AREA, params));
        assertEquals(12, hotels.get().size());
        assertEquals(10001, hotels.get().get(0).getHotelNo());
        assertEquals(10012, hotels.get().get(11).getHotelNo());
        assertEquals(12, hotels.getPagingInfo().getLast());
        assertFalse(hotels.getPagingInfo().hasNextPage());
    }

    @Test
    public void hotelsKeepTheErrorDescription() {
        Hotels unknown = new Hotels();
        // A "hotel" key instead of "hotels" is neither an error answer nor broken JSON, so the
        // status is STATUS_UNKNOWN.
        unknown.set("{\"hotel\":[]}");
        assertEquals(Hotels.STATUS_UNKNOWN, unknown.getStatus());
        assertEquals("Unknown error", unknown.getErrorValues().get(Hotels.KEY_ERROR_DESCRIPTION));

        Hotels broken = new Hotels();
        broken.set("{\"hotels\":[");
        assertEquals(Hotels.STATUS_JSON_EXCEPTION, broken.getStatus());
        assertEquals("JSON parse exception", broken.getErrorValues().get(Hotels.KEY_ERROR_DESCRIPTION));
    }
}
