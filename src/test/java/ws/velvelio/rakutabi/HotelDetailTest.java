package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ws.velvelio.rakutabi.classes.DetailDrawerItem;
import ws.velvelio.rakutabi.classes.HotelDetailNavigationDrawerListAdapter;
import ws.velvelio.rakutabi.db.BookmarkDao;
import ws.velvelio.rakutabi.db.BookmarkDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {
    private String base;
    private HotelDetailActivity activity;

    @Before
    public void setUp() {
        base = TestSupport.server().getBaseUrl();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.hotel_name) != null);
    }

    private void open(int hotelNo) {
        open(new Intent().putExtra("hotelNo", hotelNo));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private int width(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private boolean bookmarked(int hotelNo) {
        SQLiteDatabase db = new BookmarkDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try {
            return new BookmarkDao(db).hasBookmark(hotelNo);
        } finally {
            db.close();
        }
    }

    private int icon() {
        return shadowOf(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bookmark_icon)).getDrawable())
                .getBitmap()).getCreatedFromResId();
    }

    @Test
    public void tappedHotelShowsItsDetail() {
        Intent list = new Intent(RuntimeEnvironment.getApplication(), HotelListActivity.class)
                .putExtra("largeClassCode", "japan").putExtra("middleClassCode", "tokyo")
                .putExtra("smallClassCode", "tokyo");
        HotelListActivity hotels = Robolectric.buildActivity(HotelListActivity.class, list).setup().get();
        ListView listView = (ListView) hotels.findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> listView.getCount() > 0);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        open(shadowOf(hotels).getNextStartedActivity());
        TestSupport.waitUntil(() -> width(R.id.thumbnail) == 64);

        assertEquals("ホテル銀座みゆき通り", text(R.id.hotel_name));
        assertEquals("ほてるぎんざみゆきどおり", text(R.id.hotel_name_kana));
        assertEquals("7600円〜", text(R.id.hotel_min_charge));
        assertTrue(text(R.id.hotel_special).startsWith("銀座駅徒歩2分。"));
        assertEquals("〒104-0061", text(R.id.hotel_postal_code));
        assertEquals("東京都中央区銀座5-8-1", text(R.id.hotel_address));
        assertEquals("地下鉄銀座駅A1出口より徒歩2分,JR有楽町駅より徒歩6分", text(R.id.hotel_access));
        assertEquals("最寄り駅: 銀座", text(R.id.hotel_nearest_station));
        assertEquals("駐車場なし（近隣のコインパーキングをご利用ください）", text(R.id.hotel_parking));
        assertEquals("03-3571-0001", text(R.id.hotel_tel));
        assertEquals("128", text(R.id.review_count));
        assertEquals(4.25f, ((RatingBar) activity.findViewById(R.id.hotel_review)).getRating(), 0.001f);
        assertEquals("4.25", text(R.id.hotel_review_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotel_rating_container).getVisibility());
        assertEquals("駅からすぐで買い物にとても便利でした。部屋は広くはありませんが清潔で快適に過ごせました。大浴場があるのも嬉しい…",
                text(R.id.hotel_review_description));

        Intent dial = click(R.id.btn_hotel_tel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-3571-0001", dial.getDataString());
        Intent map = click(R.id.btn_open_google_map);
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertEquals("geo:35.6712,139.764?q=35.6712,139.764(ホテル銀座みゆき通り)", map.getDataString());
        assertEquals(base + "/review/10001", click(R.id.btn_open_more_review).getDataString());
    }

    @Test
    public void unknownHotelShowsErrorDescription() {
        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class,
                new Intent().putExtra("hotelNo", 99999)).setup().get();
        TextView empty = (TextView) detail.findViewById(android.R.id.empty);
        TestSupport.waitUntil(() -> empty.getText().length() > 0);
        assertEquals("data not found", empty.getText().toString());
    }

    @Test
    public void weatherShowsForKnownAreaOnly() {
        open(10001);
        TestSupport.waitUntil(() -> width(R.id.weather_today_image) == 50 && width(R.id.weather_tomorrow_image) == 50
                && width(R.id.weather_day_after_tomorrow_image) == 50);
        assertEquals(base + "/img/weather/rain.png",
                activity.findViewById(R.id.weather_day_after_tomorrow_image).getContentDescription());
        assertEquals(base + "/forecast/130010", click(R.id.open_weather_info_button).getDataString());

        open(50001);
        assertNull(activity.findViewById(R.id.weather_today_image).getContentDescription());
        assertNull(click(R.id.open_weather_info_button));
    }

    @Test
    public void bookmarkIconAddsAndDeletes() {
        open(10001);
        assertEquals(R.drawable.ic_action_no_bookmarked, icon());
        activity.findViewById(R.id.bookmark_icon).performClick();
        assertTrue(bookmarked(10001));
        assertEquals(R.drawable.ic_action_bookmarked, icon());
        assertEquals("ブックマークに追加しました", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.bookmark_icon).performClick();
        assertFalse(bookmarked(10001));
        assertEquals(R.drawable.ic_action_no_bookmarked, icon());
        assertEquals("ブックマークを削除しました", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bookmark_edited", false));
    }

    @Test
    public void drawerShowsFacilitiesAndPolicies() {
        open(40002);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        assertTrue(drawer.getAdapter() instanceof HotelDetailNavigationDrawerListAdapter);
        assertEquals("設備・ポリシー", ((DetailDrawerItem) drawer.getItemAtPosition(1)).getTitle());
        drawer.performItemClick(null, 1, drawer.getAdapter().getItemId(1));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.check_in) != null
                && width(R.id.hotel_image) == 320 && width(R.id.room_image) == 320);

        assertEquals("15:00", text(R.id.check_in));
        assertEquals("10:00", text(R.id.check_out));
        assertEquals("24:00", text(R.id.last_check_in));
        assertEquals("40", text(R.id.hotel_room_count));
        assertEquals("テレビ、冷蔵庫、電気ポット、ドライヤー、温水洗浄便座、無線LAN（無料）", text(R.id.room_facilities));
        assertEquals("レストラン", text(R.id.breakfast_place));
        assertEquals("個室食事処", text(R.id.dinner_place));
        assertEquals("大浴場、露天風呂、客室露天風呂", text(R.id.bath_type));
        assertEquals("天然温泉（ナトリウム塩化物泉）、源泉かけ流し", text(R.id.bath_quality));
        assertEquals("神経痛、筋肉痛、冷え性", text(R.id.bath_benefits));
        assertEquals("エレベーター（車椅子対応）", text(R.id.handicapped_facilities));
        assertEquals("VISA、JCB、マスター、アメックス、ダイナース", text(R.id.available_card));
        String n = System.lineSeparator();
        assertEquals("英語：日常会話程度" + n + "中国語：対応不可" + n + "韓国語：対応不可", text(R.id.linguistic_level));
        assertEquals("渓谷散策、冬季はスノーシュー体験", text(R.id.leisure));
        assertEquals("宿泊日の2日前から前日：宿泊料金の20%" + n + "当日：宿泊料金の50%" + n + "不泊：宿泊料金の100%",
                text(R.id.cancel_policy));
        assertEquals("ポイントのご利用・加算ができます。", text(R.id.about_point_add));
        assertEquals("※全館禁煙です。" + n + "※未成年者のみのご宿泊は保護者の同意書が必要です。", text(R.id.note));
        assertEquals("ホテル周辺にコンビニエンスストアがございます。" + n + "近隣の病院まで徒歩10分です。",
                text(R.id.other_information));
    }
}
