/*
 * Caches thumbnails by URI string in a static map, using a queue of keys in insertion order to
 * drop the oldest once the limit is passed. All three methods lock the class, so the background
 * download and the UI-thread read never touch the map and queue at the same time.
 */
package ws.velvelio.rakutabi.net;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ThumbnailCache {

	// キャッシュ数
	private static final int CACHE_SIZE = 10;
	/**
	 * Same oldest-first limit as ImageCache; synchronized, as the task writes it from a
	 * background thread.
	 */
	private static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static Queue<String> keys = new LinkedList<String>();

	public static synchronized Bitmap getImage(String uriString) {
		return (cache.containsKey(uriString) ? cache.get(uriString) : null);
	}

	public static synchronized void setImage(String uriString, Bitmap bm) {
		cache.put(uriString, bm);
		keys.remove(uriString);

		// The key was removed from the queue first, so replacing an existing URI never evicts. A
		// new URI that arrives with 11 keys queued evicts the oldest.
		if (keys.size() > CACHE_SIZE) {
			String firstKey = keys.poll();
			cache.remove(firstKey);
		}

		keys.add(uriString);
	}

	public static synchronized void clearCache() {
		cache.clear();
		keys.clear();
	}
}
