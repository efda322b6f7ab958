/*
 * Holds one class code and name together with the detail classes parsed from a JSON array, plus a
 * map from each detail class code to its position in the list for lookup by code. setDetailClasses
 * appends to both collections without clearing them, so repeated calls add more entries, and a
 * repeated code makes the map point at the newest one.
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

public class SmallClass implements Serializable {

	private static final String TAG = "SmallClass";
	
	private String mClassCode;
	private String mClassName;
	private Map<String, Integer> mDetailClassIndexes = new HashMap<String, Integer>();
	private List<DetailClass> mDetailClasses = new ArrayList<DetailClass>();
	
	public void setClassCode(String classCode) {
		
		mClassCode = classCode;
		
	}
	
	public String getClassCode() {
		
		return mClassCode;
		
	}
	
	public void setClassName(String className) {
		
		mClassName = className;
		
	}
	
	public String getClassName() {
		
		return mClassName;
		
	}

	public void setDetailClasses(JSONArray detailClasses) {
		
		try {
			
			// A JSONException ends the loop but keeps the entries added before it.
			for (int i = 0, l = detailClasses.length(); i < l; i++) {

				JSONObject jDetailClassEntry = detailClasses.getJSONObject(i);
				if (jDetailClassEntry.has("detailClass")) {
					
					JSONObject jDetailClass = jDetailClassEntry.getJSONObject("detailClass");
					if (jDetailClass.has("detailClassCode") && jDetailClass.has("detailClassName")) {
						
						DetailClass detailClass = new DetailClass();
						detailClass.setClassCode(jDetailClass.getString("detailClassCode"));
						detailClass.setClassName(jDetailClass.getString("detailClassName"));
						// The stored position is the entry's position in mDetailClasses; entries
						// without both fields are skipped.
						mDetailClassIndexes.put(detailClass.getClassCode(), mDetailClasses.size());
						mDetailClasses.add(detailClass);
						
					}
					
				}
			}

		} catch (JSONException e) {
			
			Log.e(TAG, "setDetailClasses e1 : " + e.getMessage());
			e.printStackTrace();

		}
		
	}

	public List<DetailClass> getDetailClasses() {
		
		return mDetailClasses;
		
	}
	
	public DetailClass getDetailClass(String detailClassAreaCode) {
		
		// The code must have been loaded: for an unknown code the map gives null, and unboxing it
		// throws NullPointerException.
		return mDetailClasses.get(mDetailClassIndexes.get(detailClassAreaCode));
		
	}
	
	@Override
	public String toString() {
		
		// Only the name is returned, so text shown for this object is the class name.
		return mClassName;
		
	}

}
