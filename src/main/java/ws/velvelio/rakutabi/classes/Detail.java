/*
 * Parses a hotel detail JSON response into a map of text values keyed by server field name, plus
 * lists for facilities, bath details, meal places and credit cards. The constructor does all the
 * parsing: it picks a status from the top-level keys, then either walks the six fixed sections of
 * the first hotel or reads the error fields. Every scalar field is stored as a string. Callers
 * convert values on read with getIntegerValue, getFloatValue or getDoubleValue, which return -1
 * when a value is missing or unparsable, or reformat them with the multi-line and comma getters.
 * Error fields share the same string map as the hotel data.
 */
package ws.velvelio.rakutabi.classes;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施設詳細をラップするクラスです。
 */
public class Detail implements Serializable {

	private static final String TAG = "Detail";

	/**
	 * Status codes that the constructor leaves in mStatus; STATUS_SUCCESS means every section was
	 * parsed without a JSONException.
	 */
	public static final int STATUS_ERROR = 1;

	public static final int STATUS_JSON_EXCEPTION = 2;

	public static final int STATUS_UNKNOWN = 3;

	public static final int STATUS_SUCCESS = 0;

	/** 施設番号 */
	public static final String KEY_HOTEL_NO = "hotelNo";

	/** 施設名 */
	public static final String KEY_HOTEL_NAME = "hotelName";

	/** 施設詳細URL */
	public static final String KEY_HOTEL_INFORMATION_URL = "hotelInformationUrl";

	/** 宿泊プラン一覧URL */
	public static final String KEY_PLAN_LIST_URL = "planListUrl";

	/** ダイナミックパッケージプラン一覧URL */
	public static final String KEY_DP_PLAN_LIST_URL = "dpPlanListUrl";

	/** 口コミ情報URL */
	public static final String KEY_REVIEW_URL = "reviewUrl";

	/** 施設名カナ */
	public static final String KEY_HOTEL_KANA_NAME = "hotelKanaName";

	/** 施設説明 */
	public static final String KEY_HOTEL_SPECIAL = "hotelSpecial";

	/** 最低料金 */
	public static final String KEY_HOTEL_MIN_CHARGE = "hotelMinCharge";

	/** 緯度 */
	public static final String KEY_LATITUDE = "latitude";

	/** 経度 */
	public static final String KEY_LONGITUDE = "longitude";

	/** 郵便番号 */
	public static final String KEY_POSTAL_CODE = "postalCode";

	/** 住所(都道府県、市区町村) */
	public static final String KEY_ADDRESS1 = "address1";

	/** 住所(地名番地) */
	public static final String KEY_ADDRESS2 = "address2";

	/** 施設電話番号 */
	public static final String KEY_TELEPHONE_NO = "telephoneNo";

	/** 施設FAX番号 */
	public static final String KEY_FAX_NO = "faxNo";

	/** アクセス */
	public static final String KEY_ACCESS = "access";

	/** 駐車場 */
	public static final String KEY_PARKING_INFORMATION = "parkingInformation";

	/** 最寄り駅 */
	public static final String KEY_NEAREST_STATION = "nearestStation";

	/** 施設画像URL */
	public static final String KEY_HOTEL_IMAGE_URL = "hotelImageUrl";

	/** 施設サムネイル画像URL */
	public static final String KEY_HOTEL_THUMBNAIL_URL = "hotelThumbnailUrl";

	/** 施設部屋画像URL */
	public static final String KEY_ROOM_IMAGE_URL = "roomImageUrl";

	/** 施設部屋サムネイル画像URL */
	public static final String KEY_ROOM_THUMBNAIL_URL = "roomThumbnailUrl";

	/** 施設地図画像URL */
	public static final String KEY_HOTEL_MAP_IMAGE_URL = "hotelMapImageUrl";

	/** 口コミ数 */
	public static final String KEY_REVIEW_COUNT = "reviewCount";

	/** 口コミ総合評価 */
	public static final String KEY_REVIEW_AVERAGE = "reviewAverage";

	/** 口コミ個別評価 */
	public static final String KEY_USER_REVIEW = "userReview";

	/** サービス評価 */
	public static final String KEY_SERVICE_AVERAGE = "serviceAverage";

	/** 立地評価 */
	public static final String KEY_LOCATION_AVERAGE = "locationAverage";

	/** 部屋評価 */
	public static final String KEY_ROOM_AVERAGE = "roomAverage";

	/** 設備評価 */
	public static final String KEY_EQUIPMENT_AVERAGE = "equipmentAverage";

	/** 風呂評価 */
	public static final String KEY_BATH_AVERAGE = "bathAverage";

	/** 食事評価 */
	public static final String KEY_MEAL_AVERAGE = "mealAverage";

	/** 予約電話番号 */
	public static final String KEY_RESERVE_TELEPHONE_NO = "reserveTelephoneNo";

	/** 中地区コード */
	public static final String KEY_MIDDLE_CLASS_CODE = "middleClassCode";

	/** 小地区コード */
	public static final String KEY_SMALL_CLASS_CODE = "smallClassCode";

	/** 地区名 */
	public static final String KEY_AREA_NAME = "areaName";

	/** チェックイン時間 */
	public static final String KEY_CHECKIN_TIME = "checkinTime";

	/** チェックアウト時間 */
	public static final String KEY_CHECKOUT_TIME = "checkoutTime";

	/** 最終チェックイン時間 */
	public static final String KEY_LAST_CHECKIN_TIME = "lastCheckinTime";

	/** エラー時のパラメータエラー */
	public static final String KEY_ERROR = "error";

	/** エラー時のパラメータエラーメッセージ */
	public static final String KEY_ERROR_DESCRIPTION = "error_description";

	/**
	 * Fixed positions of the six section objects inside hotels[0]. parseJSON reads the object at
	 * each position and then its named key, so an element that is missing or out of order throws
	 * JSONException and the whole detail fails.
	 */
	private static final int INDEX_HOTEL_BASIC_INFO = 0;
	private static final int INDEX_HOTEL_RATING_INFO = 1;
	private static final int INDEX_HOTEL_DETAIL_INFO = 2;
	private static final int INDEX_HOTEL_FACILITIES_INFO = 3;
	private static final int INDEX_HOTEL_POLICY_INFO = 4;
	private static final int INDEX_HOTEL_OTHER_INFO = 5;

	/**
	 * 状態
	 */
	private int mStatus;

	/**
	 * 文字列型の値を格納するマップ
	 */
	private Map<String, String> mStringValues = new HashMap<String, String>();

	/** 風呂のタイプ */
	public static final String KEY_BATH_TYPE = "bathType";

	/** 風呂の湯質 */
	public static final String KEY_BATH_QUALITY = "bathQuality";

	/** 風呂の特徴、長所 */
	public static final String KEY_BATH_BENEFITS = "bathBenefits";

	/** 朝食の場所 */
	public static final String KEY_BREAKFAST_PLACE = "breakfastPlace";

	/** 夕食の場所 */
	public static final String KEY_DINNER_PLACE = "dinnerPlace";

	/** 風呂のタイプ */
	private List<String> mBathType = new ArrayList<String>();

	/** 風呂の湯質 */
	private List<String> mBathQuality = new ArrayList<String>();

	/** 風呂の特徴、長所 */
	private List<String> mBathBenefits = new ArrayList<String>();

	/** 朝食の場所 */
	private List<String> mBreakfastPlace = new ArrayList<String>();

	/** 夕食の場所 */
	private List<String> mDinnerPlace = new ArrayList<String>();

	/** 設備の項目 */
	public static final String KEY_ITEM = "item";

	/** 部屋の設備・サービス */
	private List<String> mRoomFacilities = new ArrayList<String>();

	/** 施設全体の設備 */
	private List<String> mHotelFacilities = new ArrayList<String>();

	/** 施設のバリアフリー設備 */
	private List<String> mHandicappedFacilities = new ArrayList<String>();

	/** 宿泊施設でできるレジャー */
	public static final String KEY_ABOUT_LEISURE = "aboutLeisure";

	/** 宿泊者の言語面配慮 */
	public static final String KEY_LINGUISTIC_LEVEL = "linguisticLevel";

	/** 注意事項 */
	public static final String KEY_NOTE = "note";

	/** キャンセルポリシー */
	public static final String KEY_CANCEL_POLICY = "cancelPolicy";

	/** 料金・カード情報 */
	public static final String KEY_ABOUT_CREDIT_CARD_NOTE = "aboutCreditCardNote";

	/** 利用可能ポイントプログラム */
	public static final String KEY_ABOUT_POINT_ADD = "aboutPointAdd";

	/** マイレージ情報 */
	public static final String KEY_ABOUT_MILEAGE_ADD = "aboutMileageAdd";

	/** 利用可能カード種別 */
	public static final String KEY_CARD = "card";

	/** 客室数 */
	public static final String KEY_HOTEL_ROOM_NUM = "hotelRoomNum";

	/** 特典 */
	public static final String KEY_PRIVILEGE = "privilege";

	/** その他（地域の情報など） */
	public static final String KEY_OTHER_INFORMATION = "otherInformation";

	/** 利用可能カード種別 */
	private List<String> mAvailableCreditCard = new ArrayList<String>();

	/**
	 * コンストラクタ
	 * 
	 * @param json
	 *            JSON文字列
	 */
	public Detail(String json) {
		// A null response becomes an error object, which checkStatus classifies as STATUS_ERROR,
		// leaving error "json_null" in the string map.
		if (json == null) {
			json = "{ \"error\" : \"json_null\", \"error_description\" : \"JSON is null\" }";
		}

		try {
			JSONObject jo = new JSONObject(json);

			// エラー時とそうでない時の状態確認
			mStatus = checkStatus(jo);

			// 状態別の処理
			switch (mStatus) {
			case STATUS_SUCCESS:
				// 取得成功時の処理
				parseJSON(jo);
				break;

			case STATUS_ERROR:
				// エラー応答時の処理
				parseError(jo);
				break;

			// Reached when neither "hotels" nor "error" is present; the fixed error entries keep
			// the two error keys available to callers.
			case STATUS_UNKNOWN:
				// 正体不明のエラー時の処理
				mStringValues.put(KEY_ERROR, "unknown");
				mStringValues.put(KEY_ERROR_DESCRIPTION, "Unknown error");

			default:
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, "Detail (constructor) e1 : " + e.getMessage());
			e.printStackTrace();
			// A missing key or wrong type in any section ends here, so one absent field fails the
			// whole detail. Strings and list items stored before the failure remain, and the two
			// error keys are overwritten.
			mStatus = STATUS_JSON_EXCEPTION;
			mStringValues.put(KEY_ERROR, "json_exception");
			mStringValues.put(KEY_ERROR_DESCRIPTION, "JSON parse exception");
		}
	}

	/**
	 * ステータスを返すメソッドです。
	 * 
	 * @return ステータスを表す整数
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * 文字列型の値を取り出すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの文字列値
	 */
	public String getStringValue(String key) {
		// Returns null both for keys never stored, such as fields of a section that failed to
		// parse, and for fields whose value read back as "null".
		return mStringValues.get(key);
	}

	/**
	 * 改行区切りにした文字列値を取り出すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの文字列値
	 */
	public String getMultiLineStringValue(String key) {
		String s = mStringValues.get(key);
		if (s != null) {
			s = s.replaceAll("<BR>|,", System.getProperty("line.separator"));
			s = s.replaceAll("　+", ""); // 全角空白を削除
		}
		return s;
	}

	/**
	 * カンマを読点に置き換えた文字列値を取り出すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの文字列値
	 */
	public String getMultiByteCommaStringValue(String key) {
		String s = mStringValues.get(key);
		if (s != null) {
			// replaceAll treats the comma as a literal pattern, so "A,B,C" becomes "A、B、C"; a null
			// value is returned unchanged.
			s = s.replaceAll(",", "、");
		}
		return s;
	}

	/**
	 * 数字型の値を返すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの数字値
	 */
	public int getIntegerValue(String key) {
		// -1 is the failure value. Integer.parseInt throws NumberFormatException for null as well
		// as for text such as "12a", so a missing key, a null value and bad text all return -1. A
		// stored "-1" cannot be told apart from these cases.
		int value = -1;
		try {
			value = Integer.parseInt(getStringValue(key));
		} catch (NumberFormatException e) {
			Log.e(TAG, "getIntegerValue e1 : " + e.getMessage());
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 数字型の値を返すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの数字値
	 */
	public float getFloatValue(String key) {
		float value = -1;
		String s = getStringValue(key);
		// Unlike Integer.parseInt, Float.parseFloat throws NullPointerException on null, which the
		// NumberFormatException handler would not catch, so null is checked first and returns -1.
		if (s == null) {
			return value;
		}
		try {
			// For example, "4.25" returns 4.25, and "n/a" is logged and returns -1.
			value = Float.parseFloat(s);
		} catch (NumberFormatException e) {
			Log.e(TAG, "getFloatValue e1 : " + e.getMessage());
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 数字型の値を返すメソッドです。
	 * 
	 * @param key
	 *            サーバ側のキー名
	 * @return 対応するキーの数字値
	 */
	public double getDoubleValue(String key) {
		double value = -1;
		String s = getStringValue(key);
		// Uses the same null guard as getFloatValue, because Double.parseDouble also throws
		// NullPointerException on null; a value such as "35.6" keeps more precision here than
		// through the float getter.
		if (s == null) {
			return value;
		}
		try {
			value = Double.parseDouble(s);
		} catch (NumberFormatException e) {
			Log.e(TAG, "getDoubleValue e1 : " + e.getMessage());
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 風呂のタイプのリストを取り出すメソッドです。
	 * 
	 * @return 風呂のタイプのリスト
	 */
	public List<String> getBathType() {
		// This and the other list getters return the internal lists themselves; a list stays empty
		// when the response was an error or parsing failed before the section that fills it.
		return mBathType;
	}

	/**
	 * 風呂の湯質のリストを取り出すメソッドです。
	 * 
	 * @return 風呂の湯質のリスト
	 */
	public List<String> getBathQuality() {
		return mBathQuality;
	}

	/**
	 * 風呂の特徴のリストを取り出すメソッドです。
	 * 
	 * @return 風呂の特徴のリスト
	 */
	public List<String> getBathBenefits() {
		return mBathBenefits;
	}

	/**
	 * 朝食の場所のリストを取り出すメソッドです。
	 * 
	 * @return 朝食の場所のリスト
	 */
	public List<String> getBreakfastPlace() {
		return mBreakfastPlace;
	}

	/**
	 * 夕食の場所のリストを取り出すメソッドです。
	 * 
	 * @return 夕食の場所のリスト
	 */
	public List<String> getDinnerPlace() {
		return mDinnerPlace;
	}

	/**
	 * クレジットカードの一覧を取り出すメソッドです。
	 * 
	 * @return クレジットカードの一覧
	 */
	public List<String> getAvailableCreditCard() {
		return mAvailableCreditCard;
	}

	/**
	 * 客室設備の一覧を取り出すメソッドです。
	 * 
	 * @return 客室設備の一覧
	 */
	public List<String> getRoomFacilities() {
		return mRoomFacilities;
	}

	/**
	 * 施設全体の設備の一覧を取り出すメソッドです。
	 * 
	 * @return 施設全体の設備の一覧
	 */
	public List<String> getHotelFacilities() {
		return mHotelFacilities;
	}

	/**
	 * バリアフリー設備の一覧を取り出すメソッドです。
	 * 
	 * @return バリアフリー設備の一覧
	 */
	public List<String> getHandicappedFacilities() {
		return mHandicappedFacilities;
	}

	/**
	 * 文字列値を設定するメソッドです。
	 * 
	 * @param data
	 *            JSONオブジェクト
	 * @param key
	 *            サーバ側のキー
	 */
	private void setStr(JSONObject data, String key) throws JSONException {
		// getString throws JSONException when the key is absent, which sends the constructor into
		// its JSON-exception path. The text "null", which is how a JSON null reads back through
		// getString, is stored as a Java null so that getters can test for absence.
		String value = data.getString(key);
		if ("null".equals(value)) {
			value = null;
		}
		mStringValues.put(key, value);
	}

	/**
	 * JSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void parseJSON(JSONObject value) throws JSONException {
		// The response holds an array of hotels whose first element is itself an array of section
		// objects; only that first hotel is read.
		JSONArray hotels = value.getJSONArray("hotels");
		JSONArray hotels0 = hotels.getJSONArray(0);

		JSONObject hotelBasicInfo = hotels0
				.getJSONObject(INDEX_HOTEL_BASIC_INFO).getJSONObject(
						"hotelBasicInfo");
		JSONObject hotelRatingInfo = hotels0.getJSONObject(
				INDEX_HOTEL_RATING_INFO).getJSONObject("hotelRatingInfo");
		JSONObject hotelDetailInfo = hotels0.getJSONObject(
				INDEX_HOTEL_DETAIL_INFO).getJSONObject("hotelDetailInfo");
		JSONObject hotelFacilitiesInfo = hotels0.getJSONObject(
				INDEX_HOTEL_FACILITIES_INFO).getJSONObject(
				"hotelFacilitiesInfo");
		JSONObject hotelPolicyInfo = hotels0.getJSONObject(
				INDEX_HOTEL_POLICY_INFO).getJSONObject("hotelPolicyInfo");
		JSONObject hotelOtherInfo = hotels0.getJSONObject(
				INDEX_HOTEL_OTHER_INFO).getJSONObject("hotelOtherInfo");

		// Sections are stored in this order; if one throws, the sections before it are already in
		// the map and lists, and the later ones stay empty.
		setHotelBasicInfoData(hotelBasicInfo);
		setHotelRatingInfoData(hotelRatingInfo);
		setHotelDetailInfoData(hotelDetailInfo);
		setHotelFacilitiesInfoData(hotelFacilitiesInfo);
		setHotelPolicyInfoData(hotelPolicyInfo);
		setHotelOtherInfoData(hotelOtherInfo);

	}

	/**
	 * 基本情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelBasicInfoData(JSONObject value) throws JSONException {
		// Numeric fields such as the minimum charge, coordinates and review figures are kept as
		// text here and converted only when a numeric getter is called.
		setStr(value, KEY_HOTEL_NO);
		setStr(value, KEY_HOTEL_NAME);
		setStr(value, KEY_HOTEL_INFORMATION_URL);
		setStr(value, KEY_PLAN_LIST_URL);
		setStr(value, KEY_DP_PLAN_LIST_URL);
		setStr(value, KEY_REVIEW_URL);
		setStr(value, KEY_HOTEL_KANA_NAME);
		setStr(value, KEY_HOTEL_SPECIAL);
		setStr(value, KEY_HOTEL_MIN_CHARGE);

		setStr(value, KEY_LATITUDE);
		setStr(value, KEY_LONGITUDE);

		setStr(value, KEY_POSTAL_CODE);
		setStr(value, KEY_ADDRESS1);
		setStr(value, KEY_ADDRESS2);
		setStr(value, KEY_TELEPHONE_NO);
		setStr(value, KEY_FAX_NO);

		setStr(value, KEY_ACCESS);
		setStr(value, KEY_PARKING_INFORMATION);
		setStr(value, KEY_NEAREST_STATION);

		setStr(value, KEY_HOTEL_IMAGE_URL);
		setStr(value, KEY_HOTEL_THUMBNAIL_URL);
		setStr(value, KEY_ROOM_IMAGE_URL);
		setStr(value, KEY_ROOM_THUMBNAIL_URL);
		setStr(value, KEY_HOTEL_MAP_IMAGE_URL);
		setStr(value, KEY_REVIEW_COUNT);
		setStr(value, KEY_REVIEW_AVERAGE);
		setStr(value, KEY_USER_REVIEW);
	}

	/**
	 * 評価情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelRatingInfoData(JSONObject value) throws JSONException {
		// Rating averages are stored as text like the other fields; reading them with
		// getFloatValue or getDoubleValue yields -1 when a value is absent.
		setStr(value, KEY_SERVICE_AVERAGE);
		setStr(value, KEY_LOCATION_AVERAGE);
		setStr(value, KEY_ROOM_AVERAGE);
		setStr(value, KEY_EQUIPMENT_AVERAGE);
		setStr(value, KEY_BATH_AVERAGE);
		setStr(value, KEY_MEAL_AVERAGE);
	}

	/**
	 * 詳細情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelDetailInfoData(JSONObject value) throws JSONException {
		setStr(value, KEY_RESERVE_TELEPHONE_NO);
		setStr(value, KEY_MIDDLE_CLASS_CODE);
		setStr(value, KEY_SMALL_CLASS_CODE);
		setStr(value, KEY_AREA_NAME);
		setStr(value, KEY_CHECKIN_TIME);
		setStr(value, KEY_CHECKOUT_TIME);
		setStr(value, KEY_LAST_CHECKIN_TIME);
	}

	/**
	 * 設備情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelFacilitiesInfoData(JSONObject value)
			throws JSONException {
		setStr(value, KEY_HOTEL_ROOM_NUM);
		setStr(value, KEY_ABOUT_LEISURE);
		setStr(value, KEY_LINGUISTIC_LEVEL);

		// Each facility entry is an object with an "item" string, and items are appended in
		// response order; all three facility arrays must be present, or the parse fails.
		JSONArray roomFacilities = value.getJSONArray("roomFacilities");
		for (int i = 0; i < roomFacilities.length(); i++) {
			JSONObject item = roomFacilities.getJSONObject(i);
			mRoomFacilities.add(item.getString(KEY_ITEM));
		}

		JSONArray hotelFacilities = value.getJSONArray("hotelFacilities");
		for (int i = 0; i < hotelFacilities.length(); i++) {
			JSONObject item = hotelFacilities.getJSONObject(i);
			mHotelFacilities.add(item.getString(KEY_ITEM));
		}

		JSONArray handicappedFacilities = value
				.getJSONArray("handicappedFacilities");
		for (int i = 0; i < handicappedFacilities.length(); i++) {
			JSONObject item = handicappedFacilities.getJSONObject(i);
			mHandicappedFacilities.add(item.getString(KEY_ITEM));
		}

		JSONArray aboutBath = value.getJSONArray("aboutBath");
		for (int i = 0; i < aboutBath.length(); i++) {
			JSONObject item = aboutBath.getJSONObject(i);
			// Each bath entry is filed under the first key it has, checked in the order type,
			// quality, benefits. An entry carrying two of these keys goes only into the first
			// matching list, and an entry with none is dropped.
			if (item.has(KEY_BATH_TYPE)) {
				mBathType.add(item.getString(KEY_BATH_TYPE));
			} else if (item.has(KEY_BATH_QUALITY)) {
				mBathQuality.add(item.getString(KEY_BATH_QUALITY));
			} else if (item.has(KEY_BATH_BENEFITS)) {
				mBathBenefits.add(item.getString(KEY_BATH_BENEFITS));
			}
		}

		JSONArray aboutMealPlace = value.getJSONArray("aboutMealPlace");
		for (int i = 0; i < aboutMealPlace.length(); i++) {
			JSONObject item = aboutMealPlace.getJSONObject(i);
			// Meal entries follow the same rule, with breakfast checked before dinner; an entry
			// with neither key is ignored.
			if (item.has(KEY_BREAKFAST_PLACE)) {
				mBreakfastPlace.add(item.getString(KEY_BREAKFAST_PLACE));
			} else if (item.has(KEY_DINNER_PLACE)) {
				mDinnerPlace.add(item.getString(KEY_DINNER_PLACE));
			}
		}
	}

	/**
	 * ポリシー情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelPolicyInfoData(JSONObject value) throws JSONException {
		// All five text fields must be present before the card list is read, since any missing one
		// throws first.
		setStr(value, KEY_NOTE);
		setStr(value, KEY_CANCEL_POLICY);
		setStr(value, KEY_ABOUT_CREDIT_CARD_NOTE);
		setStr(value, KEY_ABOUT_POINT_ADD);
		setStr(value, KEY_ABOUT_MILEAGE_ADD);

		// Each card entry must have a "card" key; card names are appended in response order.
		JSONArray availableCreditCard = value
				.getJSONArray("availableCreditCard");
		for (int i = 0; i < availableCreditCard.length(); i++) {
			JSONObject item = availableCreditCard.getJSONObject(i);
			mAvailableCreditCard.add(item.getString(KEY_CARD));
		}
	}

	/**
	 * その他情報のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void setHotelOtherInfoData(JSONObject value) throws JSONException {
		// Both keys are required, as with every setStr call; this is the last section, so a
		// failure here leaves all earlier sections filled.
		setStr(value, KEY_PRIVILEGE);
		setStr(value, KEY_OTHER_INFORMATION);
	}

	/**
	 * エラー応答のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void parseError(JSONObject value) throws JSONException {
		// Both error keys must be present. A response with "error" but no "error_description"
		// throws, and the constructor then replaces the status with STATUS_JSON_EXCEPTION and the
		// error with "json_exception".
		setStr(value, KEY_ERROR);
		setStr(value, KEY_ERROR_DESCRIPTION);
	}

	/**
	 * 応答の状態を返すメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 * @return ステータスを示す整数
	 */
	private int checkStatus(JSONObject value) {
		// When both keys are present, "hotels" wins over "error".
		int status = STATUS_UNKNOWN;

		// Only the presence of the top-level key is checked; whether its contents have the
		// expected shape is found out during parsing.
		if (value.has("hotels")) {
			status = STATUS_SUCCESS;
		} else if (value.has(KEY_ERROR)) {
			status = STATUS_ERROR;
		}

		return status;
	}

}
