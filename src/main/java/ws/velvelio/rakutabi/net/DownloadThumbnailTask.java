/*
 * Loads a thumbnail off the UI thread and shows it in an ImageView, going through ThumbnailCache
 * so a URI that was already fetched is not downloaded again. doInBackground fills the cache and
 * passes the URI on. onPostExecute reads the bitmap back from the cache and sets it only if the
 * view still exists and its content description still equals that URI. This check lets a recycled
 * view skip an outdated image. The fade-in runs only when ObjectAnimator is available.
 */
package ws.velvelio.rakutabi.net;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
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

/**
 * HTTPでサムネイル画像を取得する
 */
public class DownloadThumbnailTask extends AsyncTask<String, Void, String> {

	/**
	 * Weak so that a pending task does not keep the view alive. get() returns null once the view
	 * is collected.
	 */
	private final WeakReference<ImageView> mImageViewReference;
	private final static String TAG = "DownloadThumbnailTask";

	/**
	 * コンストラクタ.ウィークリファレンスを保持する
	 * @param imageView 操作対象のイメージビュー
	 */
	public DownloadThumbnailTask(ImageView imageView) {
		mImageViewReference = new WeakReference<ImageView>(imageView);
	}

	/**
	 * サムネイル画像をダウンロードして、画像をURLに応じてキャッシュする
	 */
	@Override
	protected String doInBackground(String... uriStrings) {
		// Only the first argument is used, so execute needs at least one URI.
		Bitmap bm = ThumbnailCache.getImage(uriStrings[0]);
		if (bm == null) {
			try {
				Uri uri = Uri.parse(uriStrings[0]);
				if (uri.isAbsolute()) {
					bm = loadImage(uri);
				}
				// The entry is stored even when bm is null, as with a relative URI or a failed
				// decode. getImage then still returns null, so a later task tries the download
				// again.
				ThumbnailCache.setImage(uriStrings[0], bm);
			} catch (ClientProtocolException e) {
				Log.e(TAG, "doInBackground e1 : " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "doInBackground e2 : " + e.getMessage());
				e.printStackTrace();
			}
		}
		// Returns the URI rather than the bitmap; onPostExecute fetches the image from the cache
		// again on the UI thread.
		return uriStrings[0];
	}

	/**
	 * キャッシュされたURLの画像を取得して、イメージビューに設定する
	 */
	@Override
	protected void onPostExecute(String thumbnailUri) {
		// If other downloads evicted the entry in the meantime, this is null and the view is left
		// unchanged.
		Bitmap bm = ThumbnailCache.getImage(thumbnailUri);
		if (bm != null) {
			ImageView imageView = mImageViewReference.get();
			if (imageView != null && thumbnailUri.equals(imageView.getContentDescription())) {
				imageView.setImageBitmap(bm);
				try {
					// Probes for the class so that older platforms without it skip the animation
					// instead of failing. The image is already set either way.
					Class.forName("android.animation.ObjectAnimator");
					fadeInView(imageView);
				} catch (ClassNotFoundException e) {}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void fadeInView(View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		anim.setTarget(view);
		anim.start();
	}

	private Bitmap loadImage(Uri uri) throws IOException {
		Bitmap bm = null;

		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpGet get = new HttpGet(uri.toString());
		HttpResponse res = dhc.execute(get);

		// Only a 200 response is decoded, and any other status returns null. decodeStream also
		// returns null for data it cannot decode.
		if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = res.getEntity();
			InputStream in = null;
			try {
				in = entity.getContent();
				bm = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}

		return bm;
	}
}
