/*
 * Turns a JSON search response into Room objects plus a status code, paging data and error fields.
 * set parses the text, picks the status from which top-level key is present and then fills rooms,
 * paging or error data for that case; add simply calls set. mRooms is never cleared, so rooms from
 * each successful call are appended to those already held, while mPagingInfo is replaced each
 * time. Server errors go to mErrorValues, read through getErrorValues, whereas unknown-format and
 * parse-failure messages go to mStringValues.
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

import ws.velvelio.rakutabi.lib.Utils;

public class Rooms {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_JSON_EXCEPTION = 2;
	public static final int STATUS_UNKNOWN = 3;
	
	public static final String KEY_ERROR = "error";
	public static final String KEY_ERROR_DESCRIPTION = "error_description";
	
	private static final String TAG = "Rooms";
	
	private PagingInfo mPagingInfo;
	private List<Room> mRooms = new ArrayList<Room>();
	private int mStatus;
	private Map<String, String> mStringValues = new HashMap<String, String>();
	private Map<String, String> mErrorValues = new HashMap<String, String>();
	
	public boolean isAccessible() {
		
		// mRooms is created with the object and never reassigned, so in practice this and isEmpty
		// depend only on the size.
		return (mRooms != null && mRooms.size() > 0);
		
	}
	
	public boolean isEmpty() {
		
		return (mRooms != null && mRooms.size() == 0);
		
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
	
	public List<Room> get() {

		return mRooms;

	}
	
	public List<Room> set(String json) {

		try {

			if (json == null) {

				// A null input becomes a small error document, so it takes the STATUS_ERROR path
				// with error "json_null" and error_description "JSON is null".
				json = "{ \"" + KEY_ERROR + "\" : \"json_null\", \"" + KEY_ERROR_DESCRIPTION + "\" : \"JSON is null\" }";

			}
			JSONObject root = new JSONObject(json);
			// mStatus is set before parsing; if parsing then throws, the catch block overwrites it
			// with STATUS_JSON_EXCEPTION.
			mStatus = checkStatus(root);
			switch (mStatus) {

			case STATUS_SUCCESS:
				parseJSON(root);
				break;

			case STATUS_ERROR:
				parseError(root);
				break;

			case STATUS_UNKNOWN:
				mStringValues.put(KEY_ERROR, "unknown");
				mStringValues.put(KEY_ERROR_DESCRIPTION, "Unknown error");
				break;

			}

		} catch (JSONException e) {
			
			Log.e(TAG, "Detail (constructor) e1 : " + e.getMessage());
			e.printStackTrace();
			// Rooms appended before the failure stay in mRooms even though the status reports the
			// exception.
			mStatus = STATUS_JSON_EXCEPTION;
			mStringValues.put(KEY_ERROR, "json_exception");
			mStringValues.put(KEY_ERROR_DESCRIPTION, "JSON parse exception");

		}
		return mRooms;
		
	}
	
	
	public List<Room> add(String json) {
		
		return set(json);
		
	}
	
	
	
	private void parseJSON(JSONObject root) throws JSONException {
		
		JSONObject pagingInfo = root.getJSONObject("pagingInfo");
		setPagingInfo(pagingInfo);
		
		JSONArray hotels = root.getJSONArray("hotels");
		// Each hotel entry is an array whose first element holds the roomInfo array, and all
		// entries of that array are merged into one Room, so a later roomBasicInfo or dailyCharge
		// replaces an earlier one and entries with neither key are ignored.
		for (int i = 0, l = hotels.length(); i < l; i++) {
			
			JSONArray roomInfo = hotels.getJSONArray(i).getJSONObject(0).getJSONArray("roomInfo");
			Room room = new Room();
			for (int j = 0, l2 = roomInfo.length(); j < l2; j++) {
				
				JSONObject _info = roomInfo.getJSONObject(j);
				if (_info.has("roomBasicInfo")) {
					
					JSONObject roomBasicInfo = _info.getJSONObject("roomBasicInfo");
					room.setRoomBasicInfo(makeRoomBasicInfo(roomBasicInfo));
					
				} else if (_info.has("dailyCharge")) {
					
					room.setDailyCharge(makeDailyCharge(_info.getJSONObject("dailyCharge")));
					
				}
				
			}
			mRooms.add(room);
			
		}
		
	}
	
	private RoomBasicInfo makeRoomBasicInfo(JSONObject jo) throws JSONException {
		
		RoomBasicInfo roomBasicInfo = new RoomBasicInfo();
		roomBasicInfo.setRoomClass(jo.getString("roomClass"));
		roomBasicInfo.setRoomName(jo.getString("roomName"));
		String planId = jo.getString("planId");
		if (Utils.isInt(planId)) {
			
			try {
				
				roomBasicInfo.setPlanId(Integer.parseInt(planId));
				
			} catch (NumberFormatException e) {
				
				// out-of-range plan ids are left unset
				
			}
			
		}
		roomBasicInfo.setPlanName(jo.getString("planName"));
		roomBasicInfo.setPointRate(jo.getInt("pointRate"));
		roomBasicInfo.setWithDinnerFlag(jo.getInt("withDinnerFlag"));
		roomBasicInfo.setDinnerSelectFlag(jo.getInt("dinnerSelectFlag"));
		roomBasicInfo.setWithBreakfastFlag(jo.getInt("withBreakfastFlag"));
		roomBasicInfo.setBreakfastSelectFlag(jo.getInt("breakfastSelectFlag"));
		roomBasicInfo.setPayment(jo.getString("payment"));
		roomBasicInfo.setReserveUrl(jo.getString("reserveUrl"));
		roomBasicInfo.setSalesformFlag(jo.getInt("salesformFlag"));
		roomBasicInfo.setPlanContents(jo.getString("planContents"));
		return roomBasicInfo;
		
	}
	
	private DailyCharge makeDailyCharge(JSONObject jo) throws JSONException {
		
		DailyCharge dailyCharge = new DailyCharge();
		dailyCharge.setStayDate(jo.getString("stayDate"));
		// Both charges are read as ints; a value that is not a number makes getInt throw, and the
		// whole set call ends in STATUS_JSON_EXCEPTION.
		dailyCharge.setRakutenCharge(jo.getInt("rakutenCharge"));
		dailyCharge.setTotal(jo.getInt("total"));
		dailyCharge.setChargeFlag(jo.getInt("chargeFlag"));
		return dailyCharge;
		
	}
	
	private void setPagingInfo(JSONObject pagingInfo) throws JSONException {
		
		mPagingInfo = new PagingInfo();
		mPagingInfo.setRecordCount(pagingInfo.getInt("recordCount"));
		mPagingInfo.setPageCount(pagingInfo.getInt("pageCount"));
		mPagingInfo.setPage(pagingInfo.getInt("page"));
		mPagingInfo.setFirst(pagingInfo.getInt("first"));
		mPagingInfo.setLast(pagingInfo.getInt("last"));
		
	}
	
	private void setErrorValue(JSONObject data, String key) throws JSONException {

		String value = data.getString(key);
		// The literal text "null" is stored as a Java null, so callers can test the map value for
		// absence.
		if ("null".equals(value)) value = null;
		mErrorValues.put(key, value);

	}

	private void parseError(JSONObject root) throws JSONException {

		setErrorValue(root, KEY_ERROR);
		setErrorValue(root, KEY_ERROR_DESCRIPTION);

	}
	
	private int checkStatus(JSONObject root) {
		
		// Keys are checked in this order, so a response holding both hotels and error counts as
		// success.
		if (root.has("hotels")) {
		
			return STATUS_SUCCESS;
			
		} else if (root.has("error")) {
			
			return STATUS_ERROR;
			
		} else {

			return STATUS_UNKNOWN;
			
		}
		
	}

}
