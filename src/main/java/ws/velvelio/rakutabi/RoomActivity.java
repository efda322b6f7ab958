/*
 * Hosts the room list and room detail screens in one container view. onCreate reads the search
 * parameters from the launching intent and, only on a fresh start, places a list fragment built
 * from them; after recreation the fragment manager restores whatever fragment was showing. Both
 * fragments report back through the two listener callbacks, which set the action bar subtitle.
 * Choosing a sort item changes the sort on the same parameter object and replaces the container's
 * fragment with a new list built from it.
 */
package ws.velvelio.rakutabi;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import ws.velvelio.rakutabi.classes.RoomSearchParam;

public class RoomActivity extends ActionBarActivity implements RoomListFragment.OnRoomListLoadingListener, RoomDetailFragment.OnRoomDetailLoadedListener {

    /**
     * Intent extra key under which the launching intent carries a serializable RoomSearchParam.
     */
    public static final String KEY_ROOM_PARAMS = "key_room_params";
    private RoomSearchParam mRoomSearchParam;

    @Override
    public void onRoomListLoaded(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    @Override
    public void onRoomDetailLoaded(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        getSupportActionBar().setTitle(R.string.activity_title_hotel_room_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRoomSearchParam = (RoomSearchParam) bundle.getSerializable(KEY_ROOM_PARAMS);
            // On recreation the restored fragment is already in the container, so placing a new
            // list here is skipped.
            if (savedInstanceState == null) {
                setRoomListFragment(mRoomSearchParam);
            }
            // The generic title from above stays unless the intent also carries a non-empty hotel
            // name.
            String hotelName = bundle.getString("hotelName");
            if (!TextUtils.isEmpty(hotelName)) {
                getSupportActionBar().setTitle(getString(R.string.activity_title_hotel_room_list_with_hotel_name, hotelName));
            }
        }
    }

    private void setRoomListFragment(RoomSearchParam params) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RoomListFragment fragment = RoomListFragment.newInstance(params);
        // replace discards whatever the container holds, including a detail fragment that is
        // showing, so a sort change always returns to a fresh list.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.room_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort items are consumed here and report true; any other item falls through to the
        // superclass, whose result is returned.
        boolean isDone = true;
        switch(item.getItemId()) {
            case R.id.action_room_search_sort_standard:
                // The list fragment builds its request map from the parameters only when it is
                // created, so the new sort takes effect through the fresh fragment placed on the
                // next line.
                mRoomSearchParam.setSort(getString(R.string.sort_standard));
                setRoomListFragment(mRoomSearchParam);
                break;
            case R.id.action_room_search_sort_high:
                mRoomSearchParam.setSort(getString(R.string.sort_price_high));
                setRoomListFragment(mRoomSearchParam);
                break;
            case R.id.action_room_search_sort_low:
                mRoomSearchParam.setSort(getString(R.string.sort_price_low));
                setRoomListFragment(mRoomSearchParam);
                break;
            default:
                isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }
}
