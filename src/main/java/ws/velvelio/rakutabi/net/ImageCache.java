/*
 * Keeps bitmaps in a static map keyed by string. A queue records the order keys were inserted, so
 * the oldest key is dropped once the queue grows past CACHE_SIZE.
 */
package ws.velvelio.rakutabi.net;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 画像キャッシュ
 *
 */
public class ImageCache {

	// キャッシュ数
	private static final int CACHE_SIZE = 10;
	private static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private static Queue<String> keys = new LinkedList<String>();

	public static Bitmap getImage(String key) {
		return (cache.containsKey(key) ? cache.get(key) : null);
	}

	public static void setImage(String key, Bitmap bm) {
		cache.put(key, bm);
		keys.remove(key);

		// Putting an existing key again moves it to the end of the queue.
		if (keys.size() > CACHE_SIZE) {
			String firstKey = keys.poll();
			cache.remove(firstKey);
		}

		keys.add(key);
	}

	public static void clearCache() {
		cache.clear();
		keys.clear();
	}
}
