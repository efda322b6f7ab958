/*
 * Shows one hotel's details, its bookmark state and a three-day weather forecast. newInstance
 * packs the hotel detail and a weather area code into the fragment arguments. onCreate reads them
 * back into fields, and onCreateView fills the inflated layout from the detail and then starts the
 * weather lookup. Bookmark state lives in a local database that each helper method opens and
 * closes on every call; removing a bookmark also reports a result to the host activity. Weather
 * JSON is fetched on a plain thread and parsed by TaskWeather, which then loads the forecast
 * images and link into views found through the host activity.
 */
package ws.velvelio.rakutabi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ws.velvelio.rakutabi.classes.Bookmark;
import ws.velvelio.rakutabi.classes.Detail;
import ws.velvelio.rakutabi.db.BookmarkDao;
import ws.velvelio.rakutabi.db.BookmarkDatabaseHelper;
import ws.velvelio.rakutabi.lib.Utils;
import ws.velvelio.rakutabi.net.DownloadThumbnailTask;
import ws.velvelio.rakutabi.weather.DownloadWeatherImageTask;
import ws.velvelio.rakutabi.weather.WeatherApiRequest;
import ws.velvelio.rakutabi.weather.WeatherInfo;

/**
 * A fragment representing a single Hotel detail screen.
 */
public class HotelDetailFragment extends Fragment {
	/**
	 * Log tag taken from the class's simple name, so it follows the class if it is renamed.
	 */
	private static final String TAG = HotelDetailFragment.class.getSimpleName();
	/**
	 * The fragment argument holding the hotel detail shown by this fragment.
	 */
	public static final String KEY_DETAIL = "key_detail";
	/**
	 * Fragment argument holding the weather area code; when it is null, setWeatherInfoView starts
	 * no lookup.
	 */
	public static final String KEY_WEATHER_AREA_CODE = "key_weather_area_code";

	/**
	 * Both fields are set only from the arguments in onCreate. onCreateView reads mDetail without
	 * a null check, so the fragment must be created through newInstance.
	 */
	private Detail mDetail;
	private String mWeatherAreaCode;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @param p_detail hotel detail
	 * @param p_weatherAreaCode weather area code
	 * @return A new instance of fragment HotelDetailFragment.
	 */
	public static HotelDetailFragment newInstance(Detail p_detail, String p_weatherAreaCode) {
		// Values go into the arguments bundle rather than into constructor fields, because the
		// framework keeps arguments when it recreates the fragment through the empty constructor.
		HotelDetailFragment fragment = new HotelDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_DETAIL, p_detail);
		args.putString(KEY_WEATHER_AREA_CODE, p_weatherAreaCode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public HotelDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mDetail = (Detail) getArguments().getSerializable(KEY_DETAIL);
			mWeatherAreaCode = getArguments().getString(KEY_WEATHER_AREA_CODE);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_hotel_detail, container, false);

		// The weather call does not use rootView; TaskWeather finds its views through the activity
		// once the result arrives.
		setHotelInfoView(rootView, mDetail);
		setWeatherInfoView(mWeatherAreaCode);
		return rootView;
	}

	/**
	 * A null text leaves the view's layout text in place instead of clearing it. The id must name
	 * a TextView inside view.
	 */
	private void setText(View view, int id, String p_text) {
		if (p_text != null) {
			((TextView) view.findViewById(id)).setText(p_text);
		}
	}

	private void setHotelInfoView(View view, final Detail detail) {

		// サムネイルを取得する
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		String thumbnailUrl = detail.getStringValue("hotelThumbnailUrl");
		if (thumbnailUrl != null) {
			// The URL is stored as the content description and the old drawable is cleared, so no
			// stale image shows while DownloadThumbnailTask loads the new one.
			thumbnail.setContentDescription(thumbnailUrl);
			thumbnail.setImageDrawable(null);
			DownloadThumbnailTask task = new DownloadThumbnailTask(thumbnail);
			task.execute(thumbnailUrl);
		}

		final String hotelName = detail.getStringValue("hotelName");
		setText(view, R.id.hotel_name, hotelName);

		setText(view, R.id.hotel_name_kana, detail.getStringValue("hotelKanaName"));

		setBookmarkIcon(detail, view);

		// 最低料金
		int minCharge = 0;
		// A missing or non-numeric charge keeps minCharge at 0, and any value of 0 or less hides
		// the line. For example, "8000" is formatted through hotel_list_min_charge, while "" shows
		// nothing.
		if (Utils.isInt(detail.getStringValue("hotelMinCharge"))) {
			minCharge = detail.getIntegerValue("hotelMinCharge");
		}
		if (minCharge > 0) {
			setText(view, R.id.hotel_min_charge,
					getString(R.string.hotel_list_min_charge, minCharge));
		}

		// 周辺情報
		setText(view, R.id.hotel_special, detail.getStringValue("hotelSpecial"));

		// 住所に関する情報
		setText(view, R.id.hotel_postal_code
				, getString(R.string.hotel_postal_code, detail.getStringValue("postalCode")));
		// A missing part is left out, so that the text "null" never shows in the address.
		String address1 = detail.getStringValue("address1");
		String address2 = detail.getStringValue("address2");
		setText(view, R.id.hotel_address,
				(address1 == null ? "" : address1) + (address2 == null ? "" : address2));
		setText(view, R.id.hotel_access, detail.getStringValue("access"));

		// 最寄り駅
		String nearestStation = detail.getStringValue("nearestStation");
		// Without a station the view keeps its layout text, so the format string is never filled
		// with null.
		if (nearestStation != null) {
			setText(view, R.id.hotel_nearest_station,
					getString(R.string.hotel_nearest_station, nearestStation));
		}

		// 駐車場
		setText(view, R.id.hotel_parking,
				detail.getStringValue("parkingInformation"));

		// 地図を開くボタン
		View.OnClickListener onClickListenerOpenGoogleMap = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The intent names a fixed maps activity by package and class, and its data URI
				// comes from the google_map_uri format filled with latitude, longitude and hotel
				// name.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");

				String latitude = detail.getStringValue("latitude");
				String longitude = detail.getStringValue("longitude");
				String uriStr = getString(R.string.google_map_uri, latitude, longitude, hotelName);
				intent.setData(Uri.parse(uriStr));

				startActivity(intent);
			}
		};
		View btnOpenGoogleMap = view.findViewById(R.id.btn_open_google_map);
		btnOpenGoogleMap.setOnClickListener(onClickListenerOpenGoogleMap);


		// 電話
		final String telephoneNo = detail.getStringValue("telephoneNo");
		setText(view, R.id.hotel_tel, telephoneNo);
		View.OnClickListener onClickListenerTel = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String uriStr = getString(R.string.tel_dial, telephoneNo);
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call. If no app handles it, the user gets a toast and the error is
					// logged.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriStr));
					startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getActivity(),
							getString(R.string.msg_intent_action_dial_not_found), Toast.LENGTH_SHORT).show();
					Log.e(TAG, getString(R.string.msg_intent_action_dial_not_found) + " e1 : " + e1.getMessage());
				}
			}
		};
		View btnTel = view.findViewById(R.id.btn_hotel_tel);
		btnTel.setOnClickListener(onClickListenerTel);

		// Uses the same numeric guard as the minimum charge, but the count is always shown, as "0"
		// when it is missing.
		int reviewCount = 0;
		if (Utils.isInt(detail.getStringValue("reviewCount"))) {
			reviewCount = detail.getIntegerValue("reviewCount");
		}
		setText(view, R.id.review_count, String.valueOf(reviewCount));

		// ユーザーレビュー
		if (reviewCount > 0) {
			ViewGroup scrollView = (ViewGroup) view.findViewById(R.id.hotel_user_review_container);
			// Inflating with the container as root attaches the review layout to it, so the review
			// views appear inside hotel_user_review_container.
			View reviewLayout = getActivity().getLayoutInflater().inflate(R.layout.review, scrollView);
			if (reviewLayout != null) {
				float review = detail.getFloatValue("reviewAverage");
				// Only a positive average shows the rating bar, its value text and the rating
				// container; an average of 0.0 keeps all three hidden.
				if (review > 0.0f) {
					RatingBar ratingBar = ((RatingBar) reviewLayout.findViewById(R.id.hotel_review));
					ratingBar.setRating(review);
					ratingBar.setVisibility(View.VISIBLE);
					setText(reviewLayout, R.id.hotel_review_value,
							getString(R.string.hotel_review_value, String.valueOf(review)));
					view.findViewById(R.id.hotel_rating_container).setVisibility(View.VISIBLE);
				}

				String reviewText = detail.getStringValue("userReview");
				// 【ダメな例】アンロックが大変。騒音問題が・・<grd_inline class="grd-logo-rakutendotcom-small"><small>つづきはこちら</small></grd_inline>
				// 【良い例】 <grd_expand>音編…<a class="grd-link-trip-text--underlined">つづきはこちら</a></grd_expand>
				if (!TextUtils.isEmpty(reviewText)) {
					// Every tag and the "つづきはこちら" link text are removed, as in the examples above,
					// so that only the review text stays.
					Pattern p = Pattern.compile("<[^>]+>|つづきはこちら");
					// With the first example above, both tags and the link text are removed,
					// leaving "【ダメな例】アンロックが大変。騒音問題が・・".
					Matcher mc = p.matcher(reviewText);
					setText(reviewLayout, R.id.hotel_review_description, mc.replaceAll(""));
					reviewLayout.findViewById(R.id.hotel_review_description).setVisibility(View.VISIBLE);
				}

				// The more-review button is shown only when there is at least one review, and it
				// opens reviewUrl through openUri.
				final ImageButton btnOpenMoreReview = (ImageButton) reviewLayout.findViewById(R.id.btn_open_more_review);
				btnOpenMoreReview.setVisibility(View.VISIBLE);
				btnOpenMoreReview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openUri(detail.getStringValue("reviewUrl"));
					}
				});
			}
		}
	}

	/**
	 * The DAO answers the lookup, and the finally block closes the database and its helper even
	 * after the return. A SQLiteException is logged and reported as not bookmarked.
	 */
	private boolean isBookmark(Context context, int p_hotelId) {
		BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// ブックマークの存在チェック
			BookmarkDao dao = new BookmarkDao(db, true);
			return dao.hasBookmark(p_hotelId);
		} catch (SQLiteException e1) {
			Log.e(TAG, "isBookmark e1 : " + e1.getMessage());
			e1.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		return false;
	}

	/**
	 * Database errors are logged and swallowed, so the caller still switches the icon and shows
	 * its toast.
	 */
	private void insertBookmark(Context context, Bookmark p_bookmark) {
		BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// ブックマークの追加
			BookmarkDao dao = new BookmarkDao(db);
			dao.insert(p_bookmark);
		} catch (SQLiteException e1) {
			Log.e(TAG, "insertBookmark e1 : " + e1.getMessage());
			e1.printStackTrace();
		} finally {
			if(db != null) {
				db.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * Database errors are handled the same way as in insertBookmark: logged and swallowed, with
	 * both resources closed in finally.
	 */
	private void deleteBookmark(Context context, int p_hotelId) {
		BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// ブックマークの削除
			BookmarkDao dao = new BookmarkDao(db);
			dao.delete(p_hotelId);
		} catch (SQLiteException e1) {
			Log.e(TAG, "deleteBookmark e1 : " + e1.getMessage());
			e1.printStackTrace();
		} finally {
			if(db != null) {
				db.close();
			}
			dbHelper.close();
		}

	}

	private void setBookmarkIcon(final Detail detail, View view) {

		final Context context = getActivity();
		final Resources res = context.getResources();
		// hotelNo is the key for every bookmark lookup, insert and delete made from this screen.
		final int hotelId = detail.getIntegerValue("hotelNo");

		// ブックマークの登録状態を設定
		final ImageView bookmarkImageView = (ImageView) view.findViewById(R.id.bookmark_icon);
		bookmarkImageView.setImageDrawable(
				res.getDrawable((isBookmark(context, hotelId))? R.drawable.ic_action_bookmarked
						: R.drawable.ic_action_no_bookmarked));

		// ブックマークへの登録・削除
		bookmarkImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// ブックマークの登録・削除
				if (isBookmark(context, hotelId)) {
					deleteBookmark(context, hotelId);
					bookmarkImageView.setImageDrawable(
							res.getDrawable(R.drawable.ic_action_no_bookmarked));
					Toast.makeText(context, R.string.bookmark_deleted, Toast.LENGTH_SHORT).show();
					// Only a deletion sets RESULT_OK, with a true extra keyed by the
					// bookmark_edited string, so the caller learns that a bookmark was removed; an
					// insert sets no result.
					Intent data = new Intent();
					data.putExtra(getString(R.string.bookmark_edited), true);
					getActivity().setResult(Activity.RESULT_OK, data);
				} else {
					// The bookmark is built from the hotel number, the hotel name and the second
					// address part.
					Bookmark bookmark = new Bookmark(
							-1, detail.getIntegerValue("hotelNo"),
							detail.getStringValue("hotelName"),
							detail.getStringValue("address2"), 0);
					insertBookmark(context, bookmark);
					bookmarkImageView.setImageDrawable(
							res.getDrawable(R.drawable.ic_action_bookmarked));
					Toast.makeText(context, R.string.bookmark_inserted, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shared by the review button and the weather button; it opens the URI with whatever app
	 * handles ACTION_VIEW.
	 */
	private void openUri(String uriStr) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)));
	}

	private void setWeatherInfoView(final String areaCode) {
		final TaskWeather task;

		// A null area code skips the weather section entirely. The network request runs on a new
		// thread so it does not block the UI, and its JSON is then handed to TaskWeather.
		if (areaCode != null) {
			task = new TaskWeather();
			// 天気情報の取得は別スレッドで行う
			new Thread(new Runnable() {
				@Override
				public void run() {
					String json = WeatherApiRequest.getJSON(areaCode);
					task.execute(json);
				}
			}).start();
		}
	}

	/**
	 * Parses the JSON into a WeatherInfo in doInBackground, and onPostExecute applies the result
	 * on the main thread.
	 */
	protected class TaskWeather extends AsyncTask<String, Void, WeatherInfo> {

		@Override
		protected WeatherInfo doInBackground(String... strings) {
			return new WeatherInfo(strings[0]);
		}

		@Override
		protected void onPostExecute(WeatherInfo weatherInfo) {
			// getActivity returns null if the fragment has been detached by the time the result
			// arrives, and then nothing is updated. The host must be a HotelDetailActivity for
			// this cast.
			HotelDetailActivity activity = ((HotelDetailActivity) getActivity());
			if (activity != null) {
				ImageView todayImageView = (ImageView) activity.findViewById(R.id.weather_today_image);
				ImageView tomorrowImageView =
						(ImageView) activity.findViewById(R.id.weather_tomorrow_image);
				ImageView dayAfterTomorrowImageView =
						(ImageView) activity.findViewById(R.id.weather_day_after_tomorrow_image);
				ImageButton openWeatherInfoButton =
						(ImageButton) activity.findViewById(R.id.open_weather_info_button);

				String imgUrl = weatherInfo.getTodayImageUrl();
				// Each of the three days loads its image only when both its view and its URL
				// exist; a day without either is left as it is.
				if (todayImageView != null && imgUrl != null) {
					todayImageView.setContentDescription(imgUrl);

					DownloadWeatherImageTask task = new DownloadWeatherImageTask(todayImageView);
					task.execute(imgUrl);
				}

				imgUrl = weatherInfo.getTomorrowImageUrl();
				if (tomorrowImageView != null && imgUrl != null) {
					tomorrowImageView.setContentDescription(imgUrl);

					DownloadWeatherImageTask task = new DownloadWeatherImageTask(tomorrowImageView);
					task.execute(imgUrl);
				}

				imgUrl = weatherInfo.getDayAfterTomorrowImageUrl();
				if (dayAfterTomorrowImageView != null && imgUrl != null) {
					dayAfterTomorrowImageView.setContentDescription(imgUrl);

					DownloadWeatherImageTask task =
							new DownloadWeatherImageTask(dayAfterTomorrowImageView);
					task.execute(imgUrl);
				}

				final String weatherUrl = weatherInfo.getLinkUrl();
				// The weather button is enabled and given a click handler only when a link URL
				// exists.
				if (weatherUrl != null && openWeatherInfoButton != null) {
					openWeatherInfoButton.setEnabled(true);
					openWeatherInfoButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openUri(weatherUrl);
						}
					});
				}
			}
		}
	}
}
