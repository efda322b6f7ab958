package ws.velvelio.rakutabi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ws.velvelio.rakutabi.classes.Detail;
import ws.velvelio.rakutabi.classes.DetailDrawerItem;
import ws.velvelio.rakutabi.classes.HotelDetailNavigationDrawerListAdapter;
import ws.velvelio.rakutabi.net.ApiRequest;
import ws.velvelio.rakutabi.weather.WeatherAreas;

/**
 * Fetches one hotel's detail and shows its screens, chosen from the navigation drawer.
 */
public class HotelDetailActivity extends ActionBarActivity {

	private static final int ITEM_DETAIL = 0;
	private static final int ITEM_OTHER = 1;
	private static final int ITEM_ROOM_SEARCH = 2;

	private int mHotelNo;
	private Detail mDetail;
	private String mWeatherAreaCode;
	private DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_detail);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mHotelNo = getIntent().getIntExtra(getString(R.string.hotel_no), -1);

		// The request runs on a plain thread and the task is started from it, as in the list
		// fragments.
		final Task task = new Task();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(getString(R.string.hotel_no), String.valueOf(mHotelNo));
				task.execute(ApiRequest.getJson(ApiRequest.REQ_HOTEL_DETAIL, params));
			}
		}).start();
	}

	protected class Task extends AsyncTask<String, Void, Detail> {
		@Override
		protected Detail doInBackground(String... args) {
			return new Detail(args[0]);
		}

		@Override
		protected void onPostExecute(Detail detail) {
			if (isFinishing()) {
				return;
			}
			if (detail.getStatus() != Detail.STATUS_SUCCESS) {
				((TextView) findViewById(android.R.id.empty))
						.setText(detail.getStringValue(Detail.KEY_ERROR_DESCRIPTION));
				return;
			}
			mDetail = detail;
			mWeatherAreaCode = new WeatherAreas(HotelDetailActivity.this).getAreaCode(
					detail.getStringValue(Detail.KEY_MIDDLE_CLASS_CODE),
					detail.getStringValue(Detail.KEY_SMALL_CLASS_CODE));
			initDrawer();
			// After a rotation the fragment manager has restored the screen that was shown.
			if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
				showScreen(ITEM_DETAIL);
			}
		}
	}

	private void initDrawer() {
		List<DetailDrawerItem> items = new ArrayList<DetailDrawerItem>();
		items.add(new DetailDrawerItem(ITEM_DETAIL, null, getString(R.string.drawer_detail),
				mDetail.getStringValue(Detail.KEY_HOTEL_NAME)));
		items.add(new DetailDrawerItem(ITEM_OTHER, null, getString(R.string.drawer_other), null));
		items.add(new DetailDrawerItem(ITEM_ROOM_SEARCH, null, getString(R.string.drawer_room_search), null));

		ListView drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new HotelDetailNavigationDrawerListAdapter(this, items));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showScreen((int) id);
				mDrawerLayout.closeDrawers();
			}
		});
	}

	private void showScreen(int itemId) {
		Fragment fragment;
		switch (itemId) {
			case ITEM_OTHER:
				fragment = HotelOtherFragment.newInstance(mDetail);
				break;
			case ITEM_ROOM_SEARCH:
				fragment = HotelRoomSearchFragment.newInstance(mHotelNo,
						mDetail.getStringValue(Detail.KEY_HOTEL_NAME));
				break;
			default:
				fragment = HotelDetailFragment.newInstance(mDetail, mWeatherAreaCode);
				break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commit();
	}
}
