/*
 * Downloads a weather icon on a background thread and shows it in an ImageView, going through the
 * shared WeatherImageCache so a URL already cached is not fetched again. doInBackground checks the
 * cache, fetches the image with an HTTP GET when it is absent, stores the result and passes the
 * URL on. onPostExecute then reads the cache again on the UI thread. It sets the bitmap only if
 * the view still exists and its content description equals that URL.
 */
package ws.velvelio.rakutabi.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadWeatherImageTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "DownloadWeatherImageTask";
    /**
     * Held weakly so the task does not keep the view from being garbage-collected; get() returns
     * null once it has been.
     */
    private final WeakReference<ImageView> mImageViewReference;

    public DownloadWeatherImageTask(ImageView imageView) {
        mImageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is used; it is both the image URL and the cache key.
        Bitmap image = WeatherImageCache.getImage(params[0]);
        if (image == null) {
            try {
                Uri uri = Uri.parse(params[0]);
                // A URI with no scheme, such as an empty string, is not fetched, so image stays
                // null.
                if (uri.isAbsolute()) {
                    image = loadImage(uri);
                }
                // Even a null result is stored; getImage then returns null for it, so
                // onPostExecute shows nothing and a later task will try again.
                WeatherImageCache.setImage(params[0], image);
            } catch (ClientProtocolException e) {
                Log.e(TAG, "doInBackground e1 : " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "doInBackground e2 : " + e.getMessage());
                e.printStackTrace();
            }
        }
        // The URL, not the bitmap, is returned, and onPostExecute looks it up again. After an
        // exception nothing is cached and the view is left unchanged.
        return params[0];
    }

    @Override
    protected void onPostExecute(String result) {
        Bitmap image = WeatherImageCache.getImage(result);
        if (image != null) {
            ImageView imageView = mImageViewReference.get();
            // The view may by now have been given a different URL, so only a matching content
            // description lets this result replace its image.
            if (imageView != null && result.equals(imageView.getContentDescription())) {
                imageView.setImageBitmap(image);
            }
        }
    }

    /**
     * Returns null for any status other than 200 or for data BitmapFactory cannot decode; the
     * stream is closed in finally even if decoding throws.
     */
    private Bitmap loadImage(Uri uri) throws IOException {
        Bitmap bitmap = null;
        // HttpClientリクエスト実行
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse = client.execute(new HttpGet(uri.toString()));

        // 正常にレスポンスを取得したか判定
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = null;
            try {
                // InputStreamを取得後BitmapFactoryで実態化
                inputStream = httpEntity.getContent();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return bitmap;
    }

}
