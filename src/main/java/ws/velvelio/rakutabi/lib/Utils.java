/*
 * Provides static helpers: a blocking HTTP GET that returns the response body as text, opening a
 * URI in another app, checking whether a string parses as an int, and reading the app's version
 * name. getStringFromUri builds a new client for each call and sets 15-second connect and read
 * timeouts. It shuts the client's connection manager down before returning, so no connection is
 * kept between calls.
 */
package ws.velvelio.rakutabi.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Utils {

	private static final String TAG = "Utils";

	// Timeout 15sec
	private static final int CONNECTION_TIMEOUT = 15 * 1000;
	private static final int SO_TIMEOUT = 15 * 1000;

	/**
	 * Returns the body whatever the HTTP status. It returns null when the request fails, the body
	 * cannot be read, or releasing the entity fails. The call blocks, so it must run off the UI
	 * thread.
	 */
	public static String getStringFromUri(String uriString) {
		String resultStr = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpUriRequest request = new HttpGet(uriString);
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "getStringFromUri e1 : " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "getStringFromUri e2 : " + e.getMessage());
			e.printStackTrace();
		}

		if (response != null) {
			HttpEntity entity = response.getEntity();
			try {
				// レスポンス受け取り
				resultStr = EntityUtils.toString(entity);
			} catch (IOException e) {
				resultStr = null;
				Log.e(TAG, "getStringFromUri e3 : " + e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					// Runs even when reading failed, so the entity's stream is always released. An
					// error here also discards a body that was already read.
					entity.consumeContent();
				} catch (IOException e) {
					resultStr = null;
					Log.e(TAG, "getStringFromUri e4 : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		ClientConnectionManager ccm = httpClient.getConnectionManager();
		ccm.shutdown();

		return resultStr;
	}

	public static void openUri(Context context, String uriString) {
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		context.startActivity(i);
	}

	/**
	 * Uses Integer.parseInt, so null, blank text, decimals and values beyond the int range such as
	 * "2147483648" all give false. Signed values such as "-12" and "+5" give true.
	 */
	public static boolean isInt(String value){
		boolean ret = true;

		try{
			Integer.parseInt(value);
		}catch(NumberFormatException e){
			ret = false;
		}

		return ret;
	}

	public static String getAppVersion(Context context) {
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			String packageName = context.getPackageName();
			try {
				// Flag 0 requests only the basic package info. version stays null if the package
				// lookup fails.
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "getVersion e1 : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return version;
	}
}
