package ws.velvelio.rakutabi.weather;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class WeatherImageCache {
    private static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private static Queue<String> keys = new LinkedList<String>();
    private static final int CACHE_SIZE = 10;

    /**
     * キャッシュから画像データを取得する
     * @param key キー
     * @return キーに対応する画像データ キーに対応する画像データが無い場合はnull
     */
    public static synchronized Bitmap getImage(String key) {
        if (cache.containsKey(key)) {
            // A key stored with a null bitmap also returns null, the same as a miss.
            return cache.get(key);
        }
        return null;
    }

    /**
     * 画像データをキャッシュに追加する
     * @param key キー
     * @param image 追加する画像データ
     */
    public static synchronized void setImage(String key, Bitmap image) {
        // Existing keys are overwritten and move to the end of the queue, so each key is queued
        // once.
        cache.put(key, image);
        keys.remove(key);
        // Eviction happens before the new key is queued, so up to 11 keys can be held. When the
        // 12th is added, the oldest is dropped.
        if (keys.size() > CACHE_SIZE) {
            String oldKey = keys.poll();
            cache.remove(oldKey);
        }
        keys.add(key);
    }

    /**
     * キャッシュの内容をクリアする
     */
    public static synchronized void clearCache() {
        cache.clear();
        keys.clear();
    }
}
