/*
 * Holds one area class with a code and name plus its child SmallClass entries, built from a JSON
 * array. A code-to-position map lets callers fetch a child by its code. The object is Serializable
 * so it can be passed whole between components.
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

public class MiddleClass implements Serializable{
    private static final String TAG = "MiddleClass";

    private String mClassCode;
    private String mClassName;
    private List<SmallClass> mSmallClasses;
    /**
     * Maps each small class code to its index in mSmallClasses, filled together with the list.
     */
    private Map<String, Integer> mSmallClassIndexes;

    public MiddleClass() {
        mSmallClassIndexes = new HashMap<String, Integer>();
        mSmallClasses = new ArrayList<SmallClass>();
    }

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

    public List<SmallClass> getSmallClasses() {
        return mSmallClasses;
    }

    /**
     * The code must be one loaded by setSmallClasses: an unknown code makes the lookup return
     * null, and unboxing it throws NullPointerException.
     */
    public SmallClass getSmallClass(String classCode) {
        return mSmallClasses.get(mSmallClassIndexes.get(classCode));
    }

    /**
     * Appends to the existing list and map; entries without "smallClass" are skipped. A JSON error
     * stops the loop but keeps the entries added before it.
     */
    public void setSmallClasses(JSONArray jSmallClasses) {
        try {

            for (int i=0; i<jSmallClasses.length(); i++) {

                JSONObject jSmallClass = jSmallClasses.getJSONObject(i);
                if (!jSmallClass.has("smallClass")) {
                    continue;
                }

                // One SmallClass per entry; each part either supplies code and name or supplies
                // detail classes, and a later part overwrites an earlier one of the same kind.
                SmallClass smallClass = new SmallClass();

                for (int j=0; j<jSmallClass.getJSONArray("smallClass").length(); j++) {
                    JSONObject jSmallClassPart = jSmallClass.getJSONArray("smallClass").getJSONObject(j);

                    if (jSmallClassPart.has("smallClassCode") && jSmallClassPart.has("smallClassName")) {

                        smallClass.setClassCode(jSmallClassPart.getString("smallClassCode"));
                        smallClass.setClassName(jSmallClassPart.getString("smallClassName"));

                    } else if (jSmallClassPart.has("detailClasses")) {

                        smallClass.setDetailClasses(jSmallClassPart.getJSONArray("detailClasses"));

                    }

                }

                // The index is the entry's position in mSmallClasses. A duplicate code points to
                // the latest entry.
                mSmallClassIndexes.put(smallClass.getClassCode(), mSmallClasses.size());
                mSmallClasses.add(smallClass);

            }
        } catch (JSONException e) {
            Log.e(TAG,"_setSmallClasses e1 : "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return mClassName;
    }
}
