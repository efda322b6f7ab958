/*
 * Loads a paged list of rooms for one hotel and shows them, with a footer row that fetches the
 * next page. onCreate turns the RoomSearchParam argument into a request map, and onCreateView
 * starts the first fetch while mRooms holds no accessible data. The HTTP call runs on a plain
 * thread and hands its JSON to the Task AsyncTask, which passes it to mRooms.set and installs a
 * RoomListAdapter. Tapping a room replaces the fragment with a RoomDetailFragment on the back
 * stack; tapping the footer writes the next page number into the same map and lets TaskNextPage
 * append the result. Because the instance is retained, mRooms, mAdapter and mRequestParams outlive
 * view recreation, and onActivityCreated re-attaches the adapter.
 */
package ws.velvelio.rakutabi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ws.velvelio.rakutabi.classes.PagingInfo;
import ws.velvelio.rakutabi.classes.Room;
import ws.velvelio.rakutabi.classes.RoomListAdapter;
import ws.velvelio.rakutabi.classes.RoomSearchParam;
import ws.velvelio.rakutabi.classes.Rooms;
import ws.velvelio.rakutabi.net.ApiRequest;
import ws.velvelio.rakutabi.view.RoomListView;

public class RoomListFragment extends ListFragment {

    /**
     * Argument key for the RoomSearchParam passed to newInstance.
     */
    public static final String KEY_ROOM_SEARCH_PARAM = "room_search_param";
    /**
     * Built once in onCreate; loadMoreRooms later writes the page number into it, so once extra
     * pages are loaded it carries the page last requested.
     */
    private Map<String, String> mRequestParams;
    /**
     * Filled by Task's background step and extended by TaskNextPage; the adapter shows its list.
     */
    private Rooms mRooms;
    private OnRoomListLoadingListener mListener;
    private RoomListAdapter mAdapter;
    private LinearLayout mProgressLayout;
    private TextView mEmptyTextView;

    public static RoomListFragment newInstance(RoomSearchParam roomSearchParam) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ROOM_SEARCH_PARAM, roomSearchParam);
        fragment.setArguments(args);
        return fragment;
    }

    public RoomListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per retained instance, so a rotation keeps the loaded rooms instead
        // of fetching them again.
        setRetainInstance(true);
        mRooms = new Rooms();

        if (getArguments() != null) {
            mRequestParams = makeRequestParams((RoomSearchParam) getArguments().getSerializable(KEY_ROOM_SEARCH_PARAM));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.room_list, container, false);
        if (rootView != null) {
            // Views are looked up on every creation, because the retained instance outlives the
            // first view hierarchy.
            mProgressLayout = (LinearLayout) rootView.findViewById(R.id.progress_container);
            mEmptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
            mEmptyTextView.setText("");
            // A fetch starts only when no result is held and parameters exist; the progress layout
            // stays visible until Task.onPostExecute hides it.
            if (!mRooms.isAccessible() && mRequestParams != null) {
                loadJson();
                mProgressLayout.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This path covers a view recreated after data has loaded; on first creation
        // Task.onPostExecute sets up the list instead.
        if (mRooms.isAccessible() && !mRooms.isEmpty()) {
            initListView();
            if(mAdapter != null) {
                setListAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRoomListLoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRoomListLoadingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // The retained adapter is detached before the old list view goes away; onActivityCreated
        // sets it on the new view.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Taps are ignored while the fragment is detached.
        if (null != mListener) {
            List<Room> rooms = mRooms.get();
            PagingInfo info = mRooms.getPagingInfo();
            // Positions below the room count are rooms, and the position equal to the count is the
            // footer row; with 30 rooms, position 29 opens the last room and position 30 loads the
            // next page.
            if (position < rooms.size()) {
                setRoomDetailFragment(rooms.get(position));
            } else if (info.hasNextPage() && (position == rooms.size())) {
                loadMoreRooms(info);
            }
        }
    }

    public void setRoomCountSubTitle(String subTitle) {
        if (mListener != null) {
            mListener.onRoomListLoaded(subTitle);
        }
    }

    private void loadJson() {
        mEmptyTextView.setText("");
        // The request runs on a new thread, and the resulting JSON is handed to the task through
        // execute.
        final RoomListFragment.Task task = new RoomListFragment.Task();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiRequest.getJson(ApiRequest.REQ_ROOM_LIST, mRequestParams);
                task.execute(json);
            }
        }).start();
    }

    private void initListView() {
        RoomActivity activity = (RoomActivity) getActivity();
        // The list is looked up through the activity, so this needs the fragment to be attached.
        RoomListView listView = (RoomListView) activity.findViewById(android.R.id.list);
        PagingInfo info = mRooms.getPagingInfo();
        // The subtitle format receives the paging info's last value and its record count.
        setRoomCountSubTitle(getString(R.string.activity_sub_title_room_list, info.getLast(), info.getRecordCount()));
        // While more pages exist, a footer row is added and marked visible; on the last page it is
        // marked hidden, which also makes loadMoreRooms ignore taps.
        if (info.hasNextPage()) {
            listView.addFooterView(activity.getLayoutInflater().inflate(R.layout.room_list_footer, null));
            listView.setFooterVisibility(true);
        } else {
            listView.setFooterVisibility(false);
        }
    }

    private void loadMoreRooms(final PagingInfo info) {
        RoomActivity activity = (RoomActivity) getActivity();
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.more_progress);
        RoomListView listView = (RoomListView) activity.findViewById(android.R.id.list);
        // Loading is ignored while the footer is hidden, which is the case once the last page has
        // arrived, and while the progress bar shows that the next page is still loading.
        if (listView.isFooterVisible() && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            // The page number is stored in the shared request map, so every later request from
            // this fragment carries it too.
            mRequestParams.put(getString(R.string.page), String.valueOf(info.getNextPage()));
            final RoomListFragment.TaskNextPage task = new RoomListFragment.TaskNextPage();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = ApiRequest.getJson(ApiRequest.REQ_ROOM_LIST, mRequestParams);
                    task.execute(json);
                }
            }).start();
        }
    }

    /**
     * Keys come from string resources, so each request parameter name is set there rather than in
     * code.
     */
    private Map<String, String> makeRequestParams(RoomSearchParam roomSearchParam) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.hotel_no), String.valueOf(roomSearchParam.getHotelNo()));
        params.put(getString(R.string.hits), String.valueOf(roomSearchParam.getHits()));
        params.put(getString(R.string.check_in_date), getCheckInOutDateText(roomSearchParam.getCheckInDate()));
        params.put(getString(R.string.check_out_date), getCheckInOutDateText(roomSearchParam.getCheckOutDate()));
        params.put(getString(R.string.adult_num), String.valueOf(roomSearchParam.getAdultNum()));
        params.put(getString(R.string.up_class_num), String.valueOf(roomSearchParam.getUpClassNum()));
        params.put(getString(R.string.low_class_num), String.valueOf(roomSearchParam.getLowClassNum()));
        params.put(getString(R.string.infant_with_mb_num), String.valueOf(roomSearchParam.getInfantWithMealBedNum()));
        params.put(getString(R.string.infant_with_b_num), String.valueOf(roomSearchParam.getInfantWithBedNum()));
        params.put(getString(R.string.infant_with_m_num), String.valueOf(roomSearchParam.getInfantWithMealNum()));
        params.put(getString(R.string.infant_without_mb_num), String.valueOf(roomSearchParam.getInfantWithoutMealBedNum()));
        params.put(getString(R.string.room_num), String.valueOf(roomSearchParam.getRoomNum()));

        // A charge limit of zero or less is left out of the request entirely.
        if (roomSearchParam.getMaxCharge() > 0) {
            params.put(getString(R.string.max_charge), String.valueOf(roomSearchParam.getMaxCharge()));
        }
        if (roomSearchParam.getMinCharge() > 0) {
            params.put(getString(R.string.min_charge), String.valueOf(roomSearchParam.getMinCharge()));
        }

        // Each selected condition appends its token and a comma in fixed order; no smoking plus
        // spa gives "kinen,onsen,", and nothing selected sends an empty value.
        String squeeze = "";
        if (roomSearchParam.getSqueezeNoSmoking()) {
            squeeze += "kinen,";
        }
        if (roomSearchParam.getSqueezeInternet()) {
            squeeze += "internet,";
        }
        if (roomSearchParam.getSqueezeLargeBath()) {
            squeeze += "daiyoku,";
        }
        if (roomSearchParam.getSqueezeSpa()) {
            squeeze += "onsen,";
        }
        if (roomSearchParam.getSqueezeBreakfast()) {
            squeeze += "breakfast,";
        }
        if (roomSearchParam.getSqueezeDinner()) {
            squeeze += "dinner,";
        }
        params.put(getString(R.string.squeeze_condition), squeeze);
        params.put(getString(R.string.sort), roomSearchParam.getSort());

        return params;
    }

    private String getCheckInOutDateText(Calendar cal) {
        // A new formatter is built on each call from the pattern resource, using the default
        // locale.
        SimpleDateFormat sdf =
                new SimpleDateFormat(getString(R.string.check_in_out_date_format));
        return sdf.format(cal.getTime());
    }

    private void setRoomDetailFragment(Room room) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RoomDetailFragment fragment =
                RoomDetailFragment.newInstance(room.getRoomBasicInfo(), room.getDailyCharge());
        // The list goes on the back stack, so Back returns to it; the retained fragment still
        // holds its rooms.
        fragmentTransaction.addToBackStack("room_list");
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The background step only passes the JSON through; parsing happens in onPostExecute through
     * mRooms.add.
     */
    protected class TaskNextPage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String json) {
            RoomActivity activity = (RoomActivity) getActivity();
            // If the activity is gone, the page is dropped and the progress bar is not reset.
            if (activity != null) {
                // Appends the parsed page to mRooms on the main thread; the adapter's list sees the
                // additions when notified.
                mRooms.add(json);
                ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.more_progress);
                // Refreshes the subtitle and footer state from the paging info of the page just
                // added.
                initListView();
                progressBar.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(json);
            }
        }
    }

    protected class Task extends AsyncTask<String, Void, List<Room>> {

        @Override
        protected List<Room> doInBackground(String... strings) {
            // The background step stores the parsed rooms in mRooms and returns the list that the
            // adapter will show.
            return mRooms.set(strings[0]);
        }

        @Override
        protected void onPostExecute(List<Room> rooms) {
            // A result arriving after detachment is discarded without touching the views.
            if (getActivity() != null) {
                mProgressLayout.setVisibility(View.INVISIBLE);
                if (rooms != null && rooms.size() > 0) {
                    mEmptyTextView.setText("");
                    initListView();
                } else {
                    mEmptyTextView.setText(R.string.msg_no_rooms);
                }
                // The adapter is installed even for a null or empty result, leaving the list empty
                // while mEmptyTextView shows the no-rooms message.
                mAdapter = new RoomListAdapter(getActivity(), rooms);
                setListAdapter(mAdapter);
                super.onPostExecute(rooms);
            }
        }
    }

    public interface OnRoomListLoadingListener {
        void onRoomListLoaded(String subTitle);
    }
}
