/*
 * Parses a forecast JSON response into a detail link and up to three icon URLs, for today,
 * tomorrow and the day after. The constructor parses at once, and each getter returns null for
 * anything that was absent or not reached. Each entry of the forecasts array is routed by its
 * dateLabel through getDateType to a constant, and setImageUrl then stores that entry's image.url.
 * Parse errors are printed, not thrown, so fields set before an error keep their values.
 */
package ws.velvelio.rakutabi.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {
    /**
     * Used only to select a case in setImageUrl; getDateType returns -1 for any label it does not
     * recognise.
     */
    private static final int TODAY = 1;
    private static final int TOMORROW = 2;
    private static final int DAY_AFTER_TOMORROW = 3;

    private String mLinkUrl;              // 詳細情報のURL
    private String mTodayImageUrl;        // 今日の天気アイコンURL
    private String mTomorrowImageUrl;     // 明日の天気アイコンURL
    private String mDayAfterTomorrowImageUrl;    // 明後日の天気アイコンURL

    public WeatherInfo(String json) {
        parseJson(json);
    }

    /**
     * 詳細情報のURLを取得する
     * @return 詳細情報のURL
     */
    public String getLinkUrl() {
        return mLinkUrl;
    }

    /**
     * 今日の天気アイコンURLを取得する
     * @return 今日の天気アイコンURL
     */
    public String getTodayImageUrl() {
        return mTodayImageUrl;
    }

    /**
     * 明日の天気アイコンURLを取得する
     * @return 明日の天気アイコンURL
     */
    public String getTomorrowImageUrl() {
        return mTomorrowImageUrl;
    }

    /**
     * 明後日の天気アイコンURLを取得する
     * @return 明後日の天気アイコンURL
     */
    public String getDayAfterTomorrowImageUrl() {
        return mDayAfterTomorrowImageUrl;
    }

    /**
     * JSONのパースを行い天気情報を設定する
     * @param json JSONデータ
     */
    private void parseJson(String json) {
        // A null json, as WeatherApiRequest returns on failure, leaves every field null.
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The link is read first; if it is missing, the exception skips the forecasts and
                // no icon URL is set.
                mLinkUrl = jsonObject.getString("link");
                JSONArray forecastsJsonArray = jsonObject.getJSONArray("forecasts");
                // A later entry with the same dateLabel overwrites an earlier one. A JSONException
                // in any entry ends the loop, keeping the URLs from entries before it.
                for (int i = 0; i < forecastsJsonArray.length(); ++i) {
                    JSONObject forecastsJsonObject = forecastsJsonArray.getJSONObject(i);
                    setImageUrl(forecastsJsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 天気アイコンURLを取得する
     * @param forecastsJsonObject forecasts
     * @throws JSONException 処理失敗
     */
    private void setImageUrl(JSONObject forecastsJsonObject) throws JSONException {
        // Throws JSONException when the entry has no dateLabel, which ends parsing in parseJson.
        String dateLabel = forecastsJsonObject.getString("dateLabel");

        // -1 matches no case, so an unknown label is skipped without reading its image; e.g. "今日"
        // maps to 1 and sets today's URL.
        switch (getDateType(dateLabel)) {
        case TODAY:
            mTodayImageUrl = forecastsJsonObject.getJSONObject("image").getString("url");
            break;
        case TOMORROW:
            mTomorrowImageUrl = forecastsJsonObject.getJSONObject("image").getString("url");
            break;
        case DAY_AFTER_TOMORROW:
            // A known label whose entry lacks image or image.url throws JSONException up to
            // parseJson.
            mDayAfterTomorrowImageUrl =
                    forecastsJsonObject.getJSONObject("image").getString("url");
            break;
        }
    }

    /**
     * JSONデータから取得したdateLabelを定数に変換して返す
     * @param dateLabel dateLabel
     * @return 定数
     */
    private int getDateType(String dateLabel) {
        // Labels must match exactly; a null label yields -1 because equals is called on the
        // literal.
        int dateType = -1;
        if ("今日".equals(dateLabel)) {
            dateType = TODAY;
        } else if ("明日".equals(dateLabel)) {
            dateType = TOMORROW;
        } else if ("明後日".equals(dateLabel)) {
            dateType = DAY_AFTER_TOMORROW;
        }
        return dateType;
    }
}
