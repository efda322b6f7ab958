/*
 * Builds request URIs for the hotel search API and fetches their JSON through
 * Utils.getStringFromUri. The scheme and host come from system properties with defaults. Every URI
 * carries the application id, affiliate id, JSON format and format version. The request type picks
 * a path and adds fixed parameters to the caller's map, and then every entry in the map is
 * appended as a query parameter.
 */
package ws.velvelio.rakutabi.net;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ws.velvelio.rakutabi.lib.Utils;

public class ApiRequest {

	/**
	 * These are read once when the class loads, so setting the properties later has no effect.
	 */
	private static final String SCHEME = System.getProperty("rakutabi.api.scheme", "https");
	private static final String AUTHORITY = System.getProperty("rakutabi.api.authority", "app.rakuten.co.jp");
	private static final String APP_ID_KEY = "applicationId";
	private static final String APP_ID = "YOUR_APPLICATION_ID";
	private static final String AFFILIATE_ID_KEY = "affiliateId";
	private static final String AFFILIATE_ID = "YOUR_AFFILIATE_ID";
	private static final String FORMAT_KEY = "format";
	private static final String FORMAT = "json";
	private static final String FORMAT_VERSION_KEY = "formatVersion";
	private static final String FORMAT_VERSION = "2";
	private static final String PATH_AREA = "/services/api/Travel/GetAreaClass/20131024";
	private static final String PATH_HOTEL_LIST = "/services/api/Travel/SimpleHotelSearch/20131024";
	private static final String PATH_KEYWORD = "/services/api/Travel/KeywordHotelSearch/20131024";
	private static final String PATH_DETAIL = "/services/api/Travel/HotelDetailSearch/20131024";
	private static final String PATH_ROOM_LIST = "/services/api/Travel/VacantHotelSearch/20131024";

	/**
	 * These are the request types getJson accepts; any other value leaves makeUri without a path.
	 */
	public static final int REQ_AREA = 0;
	public static final int REQ_HOTEL_LIST_FROM_AREA = 1;
	public static final int REQ_HOTEL_LIST_FROM_MAP = 2;
	public static final int REQ_HOTEL_LIST_FROM_KEYWORD = 3;
	public static final int REQ_HOTEL_DETAIL = 4;
	public static final int REQ_ROOM_LIST = 5;
	public static final int REQ_HOTEL_MAP = 6;

	/**
	 * 各種HotelAPIのレスポンスをもらう
	 * @param requestType APIタイプ
	 * @param params パラメータ
	 * @return JSON文字列
	 */
	public static String getJson(int requestType, Map<String, String> params) {
		String uri = makeUri(requestType, params);
		return Utils.getStringFromUri(uri);
	}

	/**
	 * 各種HotelAPIのURI文字列を生成
	 * @param type APIタイプ
	 * @param params パラメータ
	 * @return URI文字列
	 */
	private static String makeUri(int type, Map<String, String> params) {
		String uriString = null;
		String path = null;

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY);
		builder.appendQueryParameter(APP_ID_KEY, APP_ID);
		builder.appendQueryParameter(AFFILIATE_ID_KEY, AFFILIATE_ID);
		builder.appendQueryParameter(FORMAT_KEY, FORMAT);
		builder.appendQueryParameter(FORMAT_VERSION_KEY, FORMAT_VERSION);

		// REQ_HOTEL_LIST_FROM_AREA and REQ_HOTEL_LIST_FROM_MAP fall through to the same path and
		// fields. REQ_HOTEL_MAP reuses that path but requests only the hotel number, name,
		// latitude and longitude, with searchRadius set.
		switch (type) {
			// REQ_AREA is the only type that leaves params untouched, so it is the one type that
			// works with params set to null.
			case REQ_AREA:
				path = PATH_AREA;
				break;
			case REQ_HOTEL_LIST_FROM_AREA:
			case REQ_HOTEL_LIST_FROM_MAP:
				path = PATH_HOTEL_LIST;
				params.put("elements", "pagingInfo,hotelNo,hotelName,hotelSpecial,address2,"
						+ "hotelMinCharge,reviewAverage,hotelThumbnailUrl");
				params.put("datumType", "1");
				break;
			case REQ_HOTEL_LIST_FROM_KEYWORD:
				path = PATH_KEYWORD;
				params.put("elements", "pagingInfo,hotelNo,hotelName,hotelSpecial,address2,"
						+ "hotelMinCharge,reviewAverage,hotelThumbnailUrl");
				params.put("datumType", "1");
				break;
			case REQ_HOTEL_DETAIL:
				path = PATH_DETAIL;
				params.put("datumType", "1");
				params.put("responseType", "large");
				break;
			case REQ_ROOM_LIST:
				path = PATH_ROOM_LIST;
				params.put("elements", "pagingInfo,roomBasicInfo,planContents,dailyCharge");
				params.put("datumType", "1");
				params.put("searchPattern", "1");
				params.put("responseType", "large");
				break;
			case REQ_HOTEL_MAP:
				path = PATH_HOTEL_LIST;
				params.put("searchRadius", "3");
				params.put("datumType", "1");
				params.put("elements", "hotelNo,hotelName,latitude,longitude");
				break;
		}

		// Caller parameters follow the four fixed ones, in the map's iteration order.
		// appendQueryParameter encodes each key and value.
		if (path != null) {
			builder.path(path);
			if (params != null) {
				Set<String> keys = params.keySet();
				Iterator<String> it = keys.iterator();
				while(it.hasNext()) {
					String key = it.next();
					builder.appendQueryParameter(key, params.get(key));
				}
			}
			Uri uri = builder.build();
			if (uri != null) {
				uriString = uri.toString();
			}
		}
		return uriString;
	}
}
