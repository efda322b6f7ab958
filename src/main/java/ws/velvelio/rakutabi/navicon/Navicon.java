/*
 * Builds a VIEW intent for a navigation app's custom URI scheme that carries a point of interest.
 * The URI holds the coordinates, address and title, a fixed search radius and API version, and the
 * key passed to the constructor as the appName value.
 */
package ws.velvelio.rakutabi.navicon;

import android.content.Intent;
import android.net.Uri;

public class Navicon {

    public static final String NAVICON_POI_URI = "navicon://navicon.denso.co.jp/setPOI";
    public static final String NAVICON_API_KEY = "YOUR_NAVICON_API_KEY";
    private static final String NAVICON_API_VERSION = "1.4";
    private static final String NAVICON_RADIUS_KM = "30";
    private String mApiKey;

    public Navicon(String apiKey) {
        mApiKey = apiKey;
    }

    /**
     * NaviConを起動するためのIntentを取得する
     * @param lat 緯度
     * @param lon 経度
     * @param title ホテル名
     * @param address ホテルアドレス(市区町村、xxx駅前など)
     * @return NaviConを起動するためのIntent
     */
    public Intent getNaviconPoiIntent(String lat, String lon, String title, String address) {
        // Address and title are percent-encoded with Uri.encode, but lat, lon and the key are
        // inserted verbatim. They must therefore already be URI-safe, for example "35.68" and
        // "139.76".
        String naviconUri = NAVICON_POI_URI
                + "?ver=" + NAVICON_API_VERSION
                + "&ll=" + lat + "," + lon
                + "&addr=" + Uri.encode(address)
                + "&appName=" + mApiKey
                + "&title=" + Uri.encode(title)
                + "&radKM=" + NAVICON_RADIUS_KM;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(naviconUri));
    }
}
