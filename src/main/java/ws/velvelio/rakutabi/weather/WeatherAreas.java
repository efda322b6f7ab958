/*
 * Reads weather_area.json from the app assets into memory once, in the constructor. It resolves an
 * area code with two keys: a middle-class name selects a nested object, and a small-class name
 * inside it gives the code. The stored text is parsed again on each lookup. Read and parse
 * failures are logged, and the lookup then returns null.
 */
package ws.velvelio.rakutabi.weather;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAreas implements Serializable {
    private static final String TAG = "WeatherAreas";
    private static final String JSON_FILE_NAME = "weather_area.json";
    private String mJson;

    public WeatherAreas(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // 天気情報取得エリア一覧JSONを読み込み
            InputStream inputStream = assetManager.open(JSON_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line is rejoined with the platform
                // line separator.
                stringBuilder.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            Log.e(TAG, "WeatherAreas e1 : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "WeatherAreas e2 : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // After a read failure this holds partial or empty text, which later fails to parse, so
        // getAreaCode returns null.
        mJson = stringBuilder.toString();
    }

    /**
     * 地域コードを取得する
     * @param middleClassName 中分類のキー
     * @param smallClassName 小分類のキー
     * @return 地域コード
     */
    public String getAreaCode(String middleClassName, String smallClassName) {
        String areaCode = null;
        if (mJson == null) {
            return areaCode;
        }
        try {
            JSONObject jsonObject = new JSONObject(mJson);
            // A missing key or a value of the wrong type throws JSONException, which is caught
            // below; e.g. for {"A":{"B":"123"}}, ("A","B") gives "123" and ("A","C") gives null.
            JSONObject smallClassJson = jsonObject.getJSONObject(middleClassName);
            areaCode = smallClassJson.getString(smallClassName);
        } catch (JSONException e) {
            Log.e(TAG, "getAreaCode e1 : " + e.getMessage());
            e.printStackTrace();
        }
        return areaCode;
    }
}
