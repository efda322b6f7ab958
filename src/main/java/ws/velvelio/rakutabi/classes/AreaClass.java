/*
 * Parses an area-code JSON response into an ordered list of middle classes and a map from each
 * middle-class code to its list position, and records a status plus error fields when the response
 * is an error or cannot be parsed. Callers pass the response text to set first, then check
 * getStatus or isAccessible before using any lookup. Lookups by code go through the map to a list
 * position, then down to small and detail classes by index. getMiddleClasses instead slices the
 * list using the fixed large-area boundaries. Error details are kept in a separate map that only
 * the non-success paths fill.
 */
package ws.velvelio.rakutabi.classes;

import android.app.Application;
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
 * 地区コード一覧をラップするクラスです。
 */
public class AreaClass extends Application implements Serializable {

	private static final String TAG = "AreaClass";

	public static final String KEY_ERROR = "error";

	public static final String KEY_ERROR_DESCRIPTION = "error_description";

	/**
	 * Status codes that set leaves in mStatus; after set returns, STATUS_SUCCESS means parseJSON
	 * finished without a JSONException, and every other value comes with entries in mErrorValues.
	 */
	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_ERROR = 1;

	public static final int STATUS_JSON_EXCEPTION = 2;

	public static final int STATUS_UNKNOWN = 3;

	/**
	 * Boundaries into mMiddleClasses for each large area in LARGE_CLASS_AREA_NAMES. Area i covers
	 * the half-open range [boundary i, boundary i+1). For example, index 1 covers middle classes 7
	 * to 13, which is 7 entries. There is one more boundary than names, and the last boundary must
	 * not exceed the number of parsed middle classes.
	 */
	public static final int[] LARGE_CLASS_AREA_BOUNDARIES = { 0, 7, 14, 23, 30,
			39, 47 };

	/**
	 * Names are indexed the same way as the boundaries, so name i labels the slice that
	 * getMiddleClasses(i) returns; valid indexes are 0 to 5.
	 */
	public static final String[] LARGE_CLASS_AREA_NAMES = { "北海道・東北", "関東",
			"中部", "近畿", "中国・四国", "九州・沖縄" };

	/**
	 * 状態
	 */
	private int mStatus;

	/**
	 * エラー時のパラメータ管理用マップ
	 */
	private Map<String, String> mErrorValues = new HashMap<String, String>();

	/**
	 * 中クラスのコードとインデックスの対応マップ
	 */
	private Map<String, Integer> mMiddleClassIndexes = new HashMap<String, Integer>();

	/**
	 * 中クラス全てのリスト
	 */
	private List<MiddleClass> mMiddleClasses = new ArrayList<MiddleClass>();

	/**
	 * True only when at least one middle class has been parsed; an error response, or a parse that
	 * failed before its first entry, leaves the list empty.
	 */
	public boolean isAccessible() {
		if (mMiddleClasses == null || mMiddleClasses.size() <= 0)
			return false;
		return true;
	}

	/**
	 * JSONを読み込んで値を設定するメソッドです。
	 * 
	 * @param json
	 *            JSON文字列
	 */
	public void set(String json) {
		try {
			// A null response is replaced by an error object, so it follows the STATUS_ERROR path
			// and ends with error "json_null" instead of throwing.
			if (json == null) {
				json = "{ \"error\" : \"json_null\", \"error_description\" : \"JSON is null\" }";
			}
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

			// Reached when the object has neither "areaClasses" nor "error"; the fixed entries
			// give callers the same two error keys that a server error provides.
			case STATUS_UNKNOWN:
				// 正体不明のエラー時の処理
				mErrorValues.put(KEY_ERROR, "unknown");
				mErrorValues.put(KEY_ERROR_DESCRIPTION, "Unknown error");

			default:
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, "Detail (constructor) e1 : " + e.getMessage());
			e.printStackTrace();
			// Any JSONException ends here, including one thrown partway through parseJSON or
			// parseError; the status chosen earlier is overwritten, and any middle classes already
			// added stay in the list.
			mStatus = STATUS_JSON_EXCEPTION;
			mErrorValues.put(KEY_ERROR, "json_exception");
			mErrorValues.put(KEY_ERROR_DESCRIPTION, "JSON parse exception");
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
	 * エラー時のマップを返すメソッドです。
	 * 
	 * @return 標準のエラーを格納したマップ
	 */
	public Map<String, String> getErrorValues() {
		// Returns the map itself rather than a copy.
		return mErrorValues;
	}

	public List<MiddleClass> getAllMiddleClasses() {
		return mMiddleClasses;
	}
	
	/**
	 * Returns a new list holding one large area's slice. For example, index 3 reads boundaries 23
	 * and 30 and copies middle classes 23 to 29, seven entries. The index must be 0 to 5: index 6
	 * would read boundary 7 and throw ArrayIndexOutOfBoundsException. If fewer than 47 middle
	 * classes were parsed, slice 5 (positions 39 to 46) throws IndexOutOfBoundsException.
	 */
	public List<MiddleClass> getMiddleClasses(int index) {
		List<MiddleClass> list = new ArrayList<MiddleClass>();
		int start_index = LARGE_CLASS_AREA_BOUNDARIES[index];
		int end_index = LARGE_CLASS_AREA_BOUNDARIES[index + 1];
		for (int i = start_index; i < end_index; i++) {
			list.add(mMiddleClasses.get(i));
		}
		return list;
	}

	/**
	 * The code must be one that parseJSON stored; an unknown code gets a null index from the map,
	 * and unboxing that null throws NullPointerException.
	 */
	public MiddleClass getMiddleClass(String middleClassAreaCode) {
		return mMiddleClasses.get(mMiddleClassIndexes.get(middleClassAreaCode));
	}

	public List<SmallClass> getSmallClasses(String middleClassAreaCode) {
		return mMiddleClasses.get(mMiddleClassIndexes.get(middleClassAreaCode))
				.getSmallClasses();
	}
	
	/**
	 * Goes through getSmallClasses, so the same code precondition applies, and an out-of-range
	 * small index throws IndexOutOfBoundsException from List.get.
	 */
	public SmallClass getSmallClass(String middleClassAreaCode, int smallClassIndex) {
		return getSmallClasses(middleClassAreaCode).get(smallClassIndex);
	}

	public List<DetailClass> getDetailClasses(String middleClassAreaCode, int smallClassIndex) {
		return getSmallClasses(middleClassAreaCode).get(smallClassIndex).getDetailClasses();
	}
	
	public DetailClass getDetailClass(String middleClassAreaCode, int smallClassIndex, int detailClassIndex) {
		return getDetailClasses(middleClassAreaCode, smallClassIndex).get(detailClassIndex);
	}
	
	/**
	 * エラー値を設定するメソッドです。
	 * 
	 * @param data
	 *            JSONデータ
	 * @param key
	 *            サーバ側のキー名
	 * @throws JSONException
	 */
	private void setErrorValue(JSONObject data, String key)
			throws JSONException {
		// getString throws JSONException when the key is absent, which sends set into its
		// JSON-exception path. For example, a response with "error" but no "error_description"
		// ends as STATUS_JSON_EXCEPTION with error "json_exception". The text "null" is stored as
		// a Java null.
		String value = data.getString(key);
		if ("null".equals(value)) {
			value = null;
		}
		mErrorValues.put(key, value);
	}

	/**
	 * JSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void parseJSON(JSONObject value) throws JSONException {
		// Walks areaClasses.largeClasses[0][1].middleClasses; only the first large-class array is
		// read, and its element 1 must be the object that holds middleClasses.
		JSONObject areaClasses = value.getJSONObject("areaClasses");
		JSONArray largeClasses = areaClasses.getJSONArray("largeClasses");
		JSONArray largeClass0 = largeClasses.getJSONArray(0);
		JSONObject largeClass1 = largeClass0.getJSONObject(1);
		JSONArray middleClasses = largeClass1.getJSONArray("middleClasses");
		for (int i = 0; i < middleClasses.length(); i++) {
			JSONObject middleClassEntry = middleClasses.getJSONObject(i);
			JSONArray middleClassParts = middleClassEntry.getJSONArray("middleClass");

			MiddleClass middle = new MiddleClass();
			// Each middle class arrives as an array of parts. The part with middleClassName
			// supplies the code and the name, the part with smallClasses is passed to MiddleClass
			// as raw JSON, and any other part is skipped.
			for (int j = 0; j < middleClassParts.length(); j++) {
				JSONObject object = middleClassParts.getJSONObject(j);

				if (object.has("middleClassName")) {
					// 名前とIDを設定
					middle.setClassCode(object.getString("middleClassCode"));
					middle.setClassName(object.getString("middleClassName"));
				} else if (object.has("smallClasses")) {
					JSONArray smallClasses = object.getJSONArray("smallClasses");
					middle.setSmallClasses(smallClasses);
				}
			}
			// Position i is stored under the code so that lookups by code reach this entry.
			// Because the list starts empty, add(i, ...) appends and the list position equals i.
			// If a code repeats, the map keeps only the later position.
			mMiddleClassIndexes.put(middle.getClassCode(), i);
			mMiddleClasses.add(i, middle);
		}
	}

	/**
	 * エラー応答のJSONをパースするメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 */
	private void parseError(JSONObject value) throws JSONException {
		setErrorValue(value, KEY_ERROR);
		setErrorValue(value, KEY_ERROR_DESCRIPTION);
	}

	/**
	 * 応答の状態を返すメソッドです。
	 * 
	 * @param value
	 *            JSONオブジェクト
	 * @return ステータスを示す整数
	 */
	private int checkStatus(JSONObject value) {
		// When both keys are present, "areaClasses" wins over "error".
		int status = STATUS_UNKNOWN;

		// Only the presence of each key is tested here; missing inner fields show up later as a
		// JSONException during parsing.
		if (value.has("areaClasses")) {
			status = STATUS_SUCCESS;
		} else if (value.has(KEY_ERROR)) {
			status = STATUS_ERROR;
		}

		return status;
	}

}
