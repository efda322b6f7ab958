/*
 * Fetches forecast JSON for one area code with a blocking HTTP GET and returns the body as a
 * string. It returns null on any status other than 200 or on any failure. Errors are logged rather
 * than thrown, so callers only ever see a string or null.
 */
package ws.velvelio.rakutabi.weather;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WeatherApiRequest {

    private static final String TAG = "WeatherApiRequest";
    /**
     * Both values are in milliseconds: at most 15 s to connect, and at most 15 s of waiting for
     * data on the open socket.
     */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int SO_TIMEOUT = 15 * 1000;

    /**
     * JSONデータの取得を行う
     * @param areaCode 地域コード
     * @return JSONデータ
     */
    public static String getJSON(String areaCode) {
        // The base URI comes from the system property rakutabi.weather.uri, falling back to the
        // built-in default, and the area code is appended as is; e.g. base "…?city=" and code "X"
        // give "…?city=X".
        final String uri = System.getProperty("rakutabi.weather.uri",
                "http://weather.livedoor.com/forecast/webservice/json/v1?city=") + areaCode;
        // パラメータを設定してHttpクライアントオブジェクトを生成
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        // HttpGetにURIを設定.
        HttpUriRequest httpUriRequest = new HttpGet(uri);
        // Stays null if execute throws, which skips the status check below and makes the method
        // return null.
        HttpResponse httpResponse = null;
        try {
            // Http要求を発行してレスポンスを取得
            httpResponse = httpClient.execute(httpUriRequest);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "getStringFromUri e1 : " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "getStringFromUri e2 : " + e.getMessage());
            e.printStackTrace();
        }
        String jsonStr = null;
        // HTTPステータス=200のみ返す
        if (httpResponse != null
                && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                jsonStr = EntityUtils.toString(httpEntity);
            } catch (IOException e) {
                Log.e(TAG, "getStringFromUri e3 : " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    // Releases the response content; if this fails, even a body that was read
                    // successfully is discarded.
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    jsonStr = null;
                    Log.e(TAG, "getStringFromUri e4 : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // A new client is created per call, so shutting its connection manager down here closes
        // every connection it opened.
        httpClient.getConnectionManager().shutdown();
        return jsonStr;
    }
}
