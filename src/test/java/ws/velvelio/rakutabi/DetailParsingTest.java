package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ws.velvelio.rakutabi.classes.Detail;
import ws.velvelio.rakutabi.net.ApiRequest;
import ws.velvelio.rakutabi.weather.WeatherInfo;

@RunWith(RobolectricTestRunner.class)
public class DetailParsingTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static String json(int hotelNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hotelNo", String.valueOf(hotelNo));
        return ApiRequest.getJson(ApiRequest.REQ_HOTEL_DETAIL, params);
    }

    @Test
    public void readsSixSectionsAndNullText() {
        Detail detail = new Detail(json(10001));
        assertEquals(Detail.STATUS_SUCCESS, detail.getStatus());
        assertEquals("ホテル銀座みゆき通り", detail.getStringValue(Detail.KEY_HOTEL_NAME));
        assertEquals(4.25f, detail.getFloatValue(Detail.KEY_REVIEW_AVERAGE), 0.001f);
        assertEquals("4.8", detail.getStringValue(Detail.KEY_LOCATION_AVERAGE));
        assertEquals("tokyo", detail.getStringValue(Detail.KEY_SMALL_CLASS_CODE));
        assertEquals(210, detail.getIntegerValue(Detail.KEY_HOTEL_ROOM_NUM));
        assertEquals(Arrays.asList("大浴場", "ユニットバス"), detail.getBathType());
        assertEquals(Arrays.asList("1階レストラン"), detail.getDinnerPlace());
        assertEquals(5, detail.getAvailableCreditCard().size());
        assertEquals("", detail.getStringValue(Detail.KEY_PRIVILEGE));

        detail = new Detail(json(40002));
        assertNull(detail.getStringValue(Detail.KEY_NEAREST_STATION));
        assertNull(detail.getStringValue(Detail.KEY_USER_REVIEW));
        assertEquals(-1f, detail.getFloatValue(Detail.KEY_REVIEW_AVERAGE), 0f);
        assertNull(detail.getStringValue(Detail.KEY_MEAL_AVERAGE));
        assertEquals(Arrays.asList("天然温泉（ナトリウム塩化物泉）", "源泉かけ流し"), detail.getBathQuality());
    }

    @Test
    public void errorAnswersGiveTheirStatus() {
        Detail detail = new Detail(json(99999));
        assertEquals(Detail.STATUS_ERROR, detail.getStatus());
        assertEquals("not_found", detail.getStringValue(Detail.KEY_ERROR));
        assertEquals("data not found", detail.getStringValue(Detail.KEY_ERROR_DESCRIPTION));
        assertEquals("JSON is null", new Detail(null).getStringValue(Detail.KEY_ERROR_DESCRIPTION));
        detail = new Detail("{}");
        assertEquals(Detail.STATUS_UNKNOWN, detail.getStatus());
        assertEquals("Unknown error", detail.getStringValue(Detail.KEY_ERROR_DESCRIPTION));
        detail = new Detail("{\"hotels\": [[{\"hotelBasicInfo\": {}}]]}");
        assertEquals(Detail.STATUS_JSON_EXCEPTION, detail.getStatus());
        assertEquals("JSON parse exception", detail.getStringValue(Detail.KEY_ERROR_DESCRIPTION));
    }

    @Test
    public void multiLineAndMultiByteCommaValues() throws Exception {
        JSONObject jo = new JSONObject(json(10001));
        jo.getJSONArray("hotels").getJSONArray(0).getJSONObject(4).getJSONObject("hotelPolicyInfo")
                .put("note", "a<BR>b,c　　d").put("cancelPolicy", "x,y,z");
        Detail detail = new Detail(jo.toString());
        String n = System.lineSeparator();
        assertEquals("a" + n + "b" + n + "cd", detail.getMultiLineStringValue(Detail.KEY_NOTE));
        assertEquals("x、y、z", detail.getMultiByteCommaStringValue(Detail.KEY_CANCEL_POLICY));
        assertNull(detail.getMultiLineStringValue("none"));
        assertNull(detail.getMultiByteCommaStringValue("none"));
    }

    @Test
    public void weatherInfoFillsKnownDateLabelsOnly() {
        WeatherInfo info = new WeatherInfo("{\"link\": \"L\", \"forecasts\": ["
                + "{\"dateLabel\": \"明日\", \"image\": {\"url\": \"t\"}},"
                + "{\"dateLabel\": \"昨日\", \"image\": {\"url\": \"y\"}},"
                + "{\"dateLabel\": \"今日\", \"image\": {\"url\": \"d\"}}]}");
        assertEquals("L", info.getLinkUrl());
        assertEquals("d", info.getTodayImageUrl());
        assertEquals("t", info.getTomorrowImageUrl());
        assertNull(info.getDayAfterTomorrowImageUrl());
        assertNull(new WeatherInfo(null).getLinkUrl());
    }
}
