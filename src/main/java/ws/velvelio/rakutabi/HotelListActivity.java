/*
 * Builds the search parameters for a hotel list and shows the list fragment. onCreate merges
 * intent extras (area classes, coordinates, keyword, title) with preference values for radius, hit
 * count and thumbnail size. A search URI can then replace the coordinates, and openFragment swaps
 * in a new HotelListFragment built from the parameter map. Sort menu items change the sort entry
 * and rebuild the fragment, and the fragment reports back through onHotelListLoaded, which sets
 * the action bar subtitle.
 */
package ws.velvelio.rakutabi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity representing a list of Hotels.
 * <p/>
 * The list of items is a {@link HotelListFragment}.
 * <p/>
 * This activity also implements the required
 * {@link HotelListFragment.OnHotelListLoadingListener} interface.
 */
public class HotelListActivity extends ActionBarActivity
		implements HotelListFragment.OnHotelListLoadingListener {
	/**
	 * Extra key for a title chosen by the starting activity; without it the title stays
	 * app_name_ja.
	 */
	public static final String KEY_TITLE = "activity_title";

	/**
	 * Query parameters keyed by string resource values, shared by onCreate and the sort menu; each
	 * openFragment call passes the map to HotelListFragment.newInstance.
	 */
	private Map<String, String> mApiParams = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_list);

		// タイトルの設定
		String title = getString(R.string.app_name_ja);

		// 設定の取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference values stay strings, matching the map's value type. Unset preferences fall
		// back to radius "3.0", hits "30" and thumbnail size "2".
		String radius = sp.getString(getString(R.string.pref_key_radius),
				"3.0");
		String hits = sp.getString(getString(R.string.pref_key_hits),
				"30");
		String thumbSize = sp.getString(getString(R.string.pref_key_thumbnail_size),
				"2");

		// API発行の為のパラメータを設定する
		Bundle bundle = getIntent().getExtras();
		// Preferences, the default sort and the title are applied only when extras exist. With no
		// extras, the map holds at most the coordinates taken from a search URI.
		if (bundle != null) {
			mApiParams.put(getString(R.string.large_class), bundle.getString(getString(R.string.large_class)));
			mApiParams.put(getString(R.string.middle_class), bundle.getString(getString(R.string.middle_class)));
			mApiParams.put(getString(R.string.small_class), bundle.getString(getString(R.string.small_class)));
			mApiParams.put(getString(R.string.detail_class), bundle.getString(getString(R.string.detail_class)));
			mApiParams.put(getString(R.string.latitude), bundle.getString(getString(R.string.latitude)));
			mApiParams.put(getString(R.string.longitude), bundle.getString(getString(R.string.longitude)));
			mApiParams.put(getString(R.string.keyword), bundle.getString(getString(R.string.keyword)));

			mApiParams.put(getString(R.string.radius), radius);
			mApiParams.put(getString(R.string.hits), hits);
			mApiParams.put(getString(R.string.thumbSize), thumbSize);
			mApiParams.put(getString(R.string.sort), getString(R.string.sort_standard));

			// 画面起動元のアクティビティから設定されたタイトルがある場合、設定する
			if (bundle.containsKey(KEY_TITLE)) {
				title = bundle.getString(KEY_TITLE);
			}
		}

		// 検索インテントの URI から位置情報を取得する
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri uri = intent.getData();

		// Only ACTION_SEARCH with the "rakutabi" scheme replaces the coordinates. A query
		// parameter missing from that URI puts null into the map.
		if (Intent.ACTION_SEARCH.equals(action) && uri != null
				&& "rakutabi".equals(uri.getScheme())) {
			String latitude = uri.getQueryParameter(getString(R.string.latitude));
			String longitude = uri.getQueryParameter(getString(R.string.longitude));

			mApiParams.put(getString(R.string.latitude), latitude);
			mApiParams.put(getString(R.string.longitude), longitude);
		}

		// On recreation the fragment manager restores the existing list fragment, so a new one is
		// built only on first creation.
		if (savedInstanceState == null) {
			openFragment();
		}

		// Set the title in the action bar.
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hotel_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// Each sort item overwrites the sort entry and rebuilds the fragment, which reloads the
		// list in the new order; other items go to the superclass.
		switch (item.getItemId()) {
			case R.id.action_order_price_low: {
				mApiParams.put(getString(R.string.sort), getString(R.string.sort_price_low));
				openFragment();
				break;
			}
			case R.id.action_order_price_high: {
				mApiParams.put(getString(R.string.sort), getString(R.string.sort_price_high));
				openFragment();
				break;
			}
			case R.id.action_order_standard: {
				mApiParams.put(getString(R.string.sort), getString(R.string.sort_standard));
				openFragment();
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

	/**
	 * Callback method from {@link ws.velvelio.rakutabi.HotelListFragment.OnHotelListLoadingListener}
	 * indicating that the Hotel list was loaded.
	 * @param p_subTitle sub title as a message
	 */
	@Override
	public void onHotelListLoaded(String p_subTitle) {
		// サブタイトルを設定する
		getSupportActionBar().setSubtitle(p_subTitle);
	}

	private void openFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		HotelListFragment fragment = HotelListFragment.newInstance(mApiParams);
		// replace rather than add, so the container holds only one list fragment after every sort
		// change.
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}
}
