/*
 * Parses a hotel search reply in JSON into Hotel objects, paging details and an error map, and
 * records which of these outcomes occurred. set reads the top-level keys to pick a status, then
 * either builds hotels and paging data or copies the error fields; parse failures become
 * STATUS_JSON_EXCEPTION with a fixed error entry. The hotel list is never cleared, so repeated set
 * or add calls append pages to the same list, while paging data and status describe only the
 * latest reply.
 */
package ws.velvelio.rakutabi.classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotels {

    /**
     * Outcome of the latest set or add call, read through getStatus.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_JSON_EXCEPTION = 2;
    public static final int STATUS_UNKNOWN = 3;

    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_DESCRIPTION = "error_description";

    private static final String TAG = "Hotels";

    private int mStatus;
    private List<Hotel> mHotels;
    private PagingInfo mPagingInfo;

    /**
     * Keyed by KEY_ERROR and KEY_ERROR_DESCRIPTION; it is not cleared between calls, so later
     * errors overwrite earlier ones.
     */
    private Map<String, String> mErrorValues;

    public Hotels() {
        mHotels = new ArrayList<Hotel>();
        mErrorValues = new HashMap<String, String>();
    }

    /**
     * True once at least one hotel has been parsed; isEmpty is its complement for a non-null list.
     */
    public boolean isAccessible() {
        return mHotels != null && mHotels.size() > 0;
    }

    public boolean isEmpty() {
        return mHotels != null && mHotels.size() == 0;
    }

    public int getStatus() {
        return mStatus;
    }

    public Map<String, String> getErrorValues() {
        return mErrorValues;
    }

    public PagingInfo getPagingInfo() {
        return mPagingInfo;
    }

    /**
     * Returns the live list that set keeps appending to.
     */
    public List<Hotel> get() {
        return mHotels;
    }

    /**
     * 宿泊施設情報(JSON)を元にすべての宿泊施設情報をセットする
     * @param json JSON形式の宿泊施設情報
     * @return 宿泊施設情報リスト
     */
    public List<Hotel> set(String json) {

        try {

            // A null reply is replaced by a small error object, so it takes the STATUS_ERROR path
            // and yields error "json_null".
            if (json == null) {
                json = "{ \"" + KEY_ERROR + "\" : \"json_null\", \"" + KEY_ERROR_DESCRIPTION + "\" : \"JSON is null\" }";
            }

            JSONObject data = new JSONObject(json);
            this.mStatus = checkStatus(data);

            switch(mStatus) {
                case STATUS_SUCCESS:
                    parseJSON(data);
                    break;
                case STATUS_ERROR:
                    parseError(data);
                    break;
                case STATUS_UNKNOWN:
                    this.mErrorValues.put(KEY_ERROR, "unknown");
                    this.mErrorValues.put(KEY_ERROR_DESCRIPTION,"Unknown error");
                    break;
                default:
                    break;
            }

        } catch (JSONException e1) {
            Log.e(TAG, "Detail (constructor) e1 : " + e1.getMessage());
            e1.printStackTrace();
            this.mStatus = STATUS_JSON_EXCEPTION;

            this.mErrorValues.put(KEY_ERROR, "json_exception");
            this.mErrorValues.put(KEY_ERROR_DESCRIPTION, "JSON parse exception");
        }

        return this.mHotels;
    }

    /**
     * 宿泊施設情報を追加する
     * @param json
     * @return 宿泊施設情報リスト
     */
    public List<Hotel> add(String json) {
        // Same as set, since set already appends rather than replacing.
        return this.set(json);
    }

    /**
     * 宿泊施設一覧のJSONをパースしてインスタンス変数にセットする<br>
     * @param data
     * @throws org.json.JSONException
     */
    private void parseJSON(JSONObject data) throws JSONException {

        JSONObject pagingInfoValue = data.getJSONObject("pagingInfo");
        this.setPagingInfo(pagingInfoValue);

        JSONArray jHotels = data.getJSONArray("hotels");
        for(int i = 0; i < jHotels.length(); i++) {
            JSONArray jHotel = jHotels.getJSONArray(i);
            JSONObject jHotelObj = jHotel.getJSONObject(0);
            JSONObject jHotelInfo = jHotelObj.getJSONObject("hotelBasicInfo");

            Hotel hotel = new Hotel();
            hotel.setHotelNo(jHotelInfo.getInt("hotelNo"));
            hotel.setHotelName(jHotelInfo.getString("hotelName"));
            hotel.setHotelSpecial(jHotelInfo.getString("hotelSpecial"));
            hotel.setAddress2(jHotelInfo.getString("address2"));

            // getString then parseInt, so "8000" gives 8000 and non-numeric text gives -1.
            int minCharge = -1;
            try {
                minCharge = Integer.parseInt(jHotelInfo.getString("hotelMinCharge"));
            } catch (NumberFormatException e) {
                minCharge = -1;
            }
            hotel.setHotelMinCharge(minCharge);

            hotel.setHotelThumbnailUrl(jHotelInfo.getString("hotelThumbnailUrl"));

            float reviewAverage = 0;
            try {
                // "4.25" gives 4.25; non-numeric text gives 0, which the list treats as no rating.
                reviewAverage = Float.parseFloat(jHotelInfo.getString("reviewAverage"));
            } catch (NumberFormatException e) {
                reviewAverage = 0;
            }
            hotel.setReviewAverage(reviewAverage);

            mHotels.add(hotel);
        }
    }

    /**
     * A new object for every reply, so paging reflects only the latest page parsed.
     */
    private void setPagingInfo(JSONObject pagingInfoValue) throws JSONException {
        this.mPagingInfo = new PagingInfo();
        mPagingInfo.setRecordCount(pagingInfoValue.getInt("recordCount"));
        mPagingInfo.setPageCount(pagingInfoValue.getInt("pageCount"));
        mPagingInfo.setPage(pagingInfoValue.getInt("page"));
        mPagingInfo.setFirst(pagingInfoValue.getInt("first"));
        mPagingInfo.setLast(pagingInfoValue.getInt("last"));
    }

    private void setErrorValue(JSONObject data, String key) throws JSONException {
        String tmp = data.getString(key);
        // The literal text "null" is stored as a Java null rather than as a word.
        if ("null".equals(tmp)) {
            tmp = null;
        }
        this.mErrorValues.put(key, tmp);
    }

    /**
     * エラーのJSONをパースしてインスタンス変数にセットする<br>
     * @param data
     * @throws org.json.JSONException
     */
    private void parseError(JSONObject data) throws JSONException {
        setErrorValue(data, KEY_ERROR);
        setErrorValue(data, KEY_ERROR_DESCRIPTION);
    }

    /**
     * 宿泊施設一覧のJSONデータに中身（hotels）が存在しているかチェックしステータスを返す<br>
     * hotelsが存在する場合は、 0（成功）<br>
     * errorが存在する場合は、 1（エラー）<br>
     * どちらも存在しない場合は、 3（不明）を返す<br>
     * @param data
     * @return ステータス(Hotels.STATUS_*)
     */
    private int checkStatus(JSONObject data) {
        // "hotels" is checked first, so a reply carrying both keys counts as success.
        return data.has("hotels") ? STATUS_SUCCESS : (data.has("error") ? STATUS_ERROR : STATUS_UNKNOWN);
    }
}
