/*
 * Shows a list of hotels fetched from a search API, with a footer row that loads further pages.
 * The search parameters are copied from the arguments into a map, and a request type is picked
 * from which keys are present. On the first view a thread fetches JSON and hands it to Task, which
 * parses it into mHotels and installs the adapter. Tapping a hotel opens the detail screen, and
 * tapping the row just past the hotels adds a page parameter and runs TaskNextPage to append that
 * page. Because the instance is retained, mHotels survives rotation and a recreated view reuses it
 * instead of fetching again.
 */
package ws.velvelio.rakutabi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ws.velvelio.rakutabi.classes.Hotel;
import ws.velvelio.rakutabi.classes.HotelListAdapter;
import ws.velvelio.rakutabi.classes.Hotels;
import ws.velvelio.rakutabi.classes.PagingInfo;
import ws.velvelio.rakutabi.net.ApiRequest;
import ws.velvelio.rakutabi.net.ImageCache;
import ws.velvelio.rakutabi.view.HotelListView;

public class HotelListFragment extends ListFragment {
	private LinearLayout mProgressLayout;
	private TextView mEmptyTextView;
	private HotelListAdapter mAdapter;
	private Map<String, String> mRequestParams; // リクエストパラメータ。
	private int mRequestType;					// リクエスト種別。
	
	/**
	 * Parsed hotels and paging state, shared by the list, both tasks and the click handler, and
	 * kept across rotation because the instance is retained.
	 */
	private Hotels mHotels;
	
	/**
	 * ホテル検索完了時に呼ばれるコールバック関数。
	 */
	public interface OnHotelListLoadingListener {
		/**
		 * Receives the subtitle text that setHotelCountSubTitle builds from the last shown record
		 * number and the total record count.
		 */
		void onHotelListLoaded(String word);
	}
	
    /**
     * Copies every map entry into the argument bundle as a string, but onCreate reads back only
     * the keys named by the string resources it lists, so any other key is ignored.
     */
    public static HotelListFragment newInstance(Map<String, String> requestParams) {
    	HotelListFragment fragment = new HotelListFragment();
    	Bundle args = new Bundle();
    	for (Map.Entry<String, String> params : requestParams.entrySet()) {
    		args.putString(params.getKey(), params.getValue());
    	}
    	fragment.setArguments(args);
    	return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // 画面回転時にリロードしないようにする。
		setRetainInstance(true);

        // ホテル一覧クラスを初期化。
        mHotels = new Hotels();
        // Both are built in onCreate, which a retained fragment does not repeat on rotation, so
        // every new view works on the same objects.
        mRequestParams = new HashMap<String, String>();
        
        Bundle args = this.getArguments();
        if (args != null) {
            // Each call copies one argument only when it is present, so absent keys stay out of
            // the map and getRequestType can rely on containsKey.
            setRequestParams(args, R.string.large_class);
            setRequestParams(args, R.string.middle_class);
            setRequestParams(args, R.string.small_class);
            setRequestParams(args, R.string.detail_class);
            setRequestParams(args, R.string.latitude);
            setRequestParams(args, R.string.longitude);
            setRequestParams(args, R.string.keyword);
            setRequestParams(args, R.string.radius);
            setRequestParams(args, R.string.hits);
            setRequestParams(args, R.string.thumbSize);
            setRequestParams(args, R.string.sort);
            
            // Without arguments mRequestType keeps the int default of 0 (REQ_AREA), not the
            // REQ_HOTEL_LIST_FROM_AREA that getRequestType falls back to.
            mRequestType = getRequestType(mRequestParams);
        }
	}
	
    /**
     * Inflates the layout, and starts a request and shows the progress layout only while mHotels
     * is empty; a view rebuilt after rotation finds the retained hotels and skips the request.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_list, container, false);
        if (view == null)
            return null;
        
        // Looked up on every new view, because the retained fragment outlives the old one.
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_container);
        mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
        // Cleared so no message shows while the first request is running.
        mEmptyTextView.setText("");
        
        // 検索結果が無い場合はJSON解析。
		if (mHotels != null && mHotels.isEmpty()) {
			// Returns at once; the views are updated later in Task.onPostExecute.
			loadJson();
			
	        // プログレスバー表示。
			mProgressLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
        return view;
    }
    
    /**
     * When the retained mHotels already holds hotels, the subtitle and footer are rebuilt and the
     * kept adapter is attached to the new list without another request.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mHotels.isEmpty()) {
            // リストビューを構成する。
	        initListView();
            
            // リストビューアダプターをセット。
            if (mAdapter != null)
            	setListAdapter(mAdapter);        	
        }        
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

        try {
        	// The hosting activity must implement the listener; any other activity fails here with
        	// a message naming it.
        	mListener = (OnHotelListLoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHotelListLoadingListener");
        }    
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Cleared so that nothing is sent to a detached activity; setHotelCountSubTitle and
    	// onListItemClick both check for null.
    	mListener = null;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	ImageCache.clearCache();
    }
    
    @Override
    public void onDestroyView() {
    	// ListViewのアダプタを明示的にクリア。
    	setListAdapter(null);
    	super.onDestroyView();
    }		

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if (mListener != null) {
			List<Hotel> hotelInfos = mHotels.get();
			PagingInfo pagingInfo = mHotels.getPagingInfo();
			// Positions below the hotel count are hotel rows, and the position equal to the count
			// is the footer added by initListView; with 30 hotels, position 30 is the more-button.
			if (position < hotelInfos.size()) {
				// クリックされたホテルのホテル番号を取得。
				Hotel hotel = hotelInfos.get(position);
        		Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
        		// ホテル番号を渡す。
        		intent.putExtra(getString(R.string.hotel_no), hotel.getHotelNo());
        		// ホテル詳細へ遷移。
        		startActivityForResult(intent, 0);
			}
			else if (pagingInfo.hasNextPage() && position == hotelInfos.size()) {
			// 「もっと見る」が押された。	
				loadMoreHotels(l, pagingInfo);
			}
		}
	}
    /**
     * Set in onAttach and cleared in onDetach, so null means no activity is attached.
     */
    private OnHotelListLoadingListener mListener;	
    /**
     * Forwards the text to the activity only while one is attached.
     */
    public void setHotelCountSubTitle(String word) {
    	if (mListener != null)
    		mListener.onHotelListLoaded(word);
    }
    
    /**
     * Fetches on a plain thread and passes the JSON string to Task, whose doInBackground parses it
     * and whose onPostExecute updates the views.
     */
    private void loadJson() {
    	final Task task = new Task(); 
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the type and parameters that onCreate prepared.
				String json = ApiRequest.getJson(mRequestType, mRequestParams);
				task.execute(json);
			}
		}).start();
    }

    /**
     * Parses the JSON into mHotels in the background, then shows either the list or the error
     * text; the list returned by mHotels.set becomes the adapter's data.
     */
    protected class Task extends AsyncTask<String, Void, List<Hotel>> {
		@Override
		protected List<Hotel> doInBackground(String... args) {
			return mHotels.set(args[0]);
		}
		
		@Override
		protected void onPostExecute(List<Hotel> result) {
			// The activity may be gone by the time the request ends, and the views could not be
			// updated then, so the result is dropped.
			if (HotelListFragment.this.getActivity() == null)
				return;

			// Success builds the list, and the other statuses show the error description. Any other
			// value changes neither, but the adapter is still set below.
			switch (mHotels.getStatus()) {
        	case Hotels.STATUS_SUCCESS:
				mEmptyTextView.setText("");
				
				// リストビューを構成する。
		        initListView();
	        	break;
	        	
        	case Hotels.STATUS_ERROR:
        	case Hotels.STATUS_JSON_EXCEPTION:
        	case Hotels.STATUS_UNKNOWN:
        		// エラー内容を表示。
        		Map<String, String> errorValues = mHotels.getErrorValues();
        		mEmptyTextView.setText(errorValues.get("error_description"));
        		break;
        	}

			mProgressLayout.setVisibility(LinearLayout.INVISIBLE);
			
            // Created after every request, whether it succeeded or not.
            mAdapter = new HotelListAdapter(getActivity(), result);
	        setListAdapter(mAdapter);
			
			super.onPostExecute(result);
		}
    }

    /**
     * Updates the subtitle with the last shown record and the total count, then shows the footer
     * only when another page exists. It reaches the list through the activity, so the host must be
     * HotelListActivity and its list a HotelListView.
     */
    private void initListView() {
        HotelListActivity hla = (HotelListActivity) getActivity();
        HotelListView listView = (HotelListView)hla.findViewById(android.R.id.list);

		PagingInfo pagingInfo = mHotels.getPagingInfo();

		// ホテル件数表示。
        setHotelCountSubTitle(getString(R.string.activity_sub_title_hotel_list, pagingInfo.getLast(), pagingInfo.getRecordCount()));
        
        // ページング情報に基づいて不要なviewをあらかじめ非表示にする。
        if (pagingInfo.hasNextPage()) {
        	listView.addFooterView(hla.getLayoutInflater().inflate(R.layout.hotel_list_footer, null));
        	listView.setFooterVisibility(true);
        } else {
        	listView.setFooterVisibility(false);
        }
    }
    
    /**
     * 「もっと見る」ボタンを選択した時にAPIにリクエストし、その取得結果をJSONで受け取る。
     * @param l          ホテル一覧のリストビュー。
     * @param pagingInfo ページング情報。
     */
    private void loadMoreHotels(ListView l, PagingInfo pagingInfo) {
        // The cast needs the list to be a HotelListView, and the progress bar is looked up inside
        // the footer that belongs to the list.
        final HotelListView listView = (HotelListView)l;
        final ProgressBar progress = (ProgressBar)listView.findViewById(R.id.more_progress);
        
        // The check on footer visibility keeps a second request from starting once the last page
        // has been reached, and the visible progress bar while the next page is still loading.
        if (listView.isFooterVisible() && progress.getVisibility() != ProgressBar.VISIBLE) {
	        // プログレスアイコントレイアウトを有効化。
			progress.setVisibility(ProgressBar.VISIBLE);

			// 次ページ引数をリクエストパラメータにセット。
			mRequestParams.put(getString(R.string.page), String.valueOf(pagingInfo.getNextPage()));

			// The page key stays in mRequestParams, so every later request from this fragment asks
			// for the page set here.
			final TaskNextPage task = new TaskNextPage();
			// 次ページ結果送信。
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reuses the type chosen in onCreate, so the next page follows the same
					// search.
					String json = ApiRequest.getJson(mRequestType, mRequestParams);
					task.execute(json);
				}
			}).start();
        }
    }
    
    /**
     * doInBackground returns the JSON unchanged, so its only job is to bring the fetched string
     * onto the main thread for onPostExecute.
     */
    protected class TaskNextPage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			return args[0];
		}
		
		@Override
		protected void onPostExecute(String json) {
			HotelListActivity hla = (HotelListActivity) getActivity();
			if (hla == null)
				return;

			// Appends the next page to the parsed hotels on the main thread. Because this is the
			// same list the adapter holds, notifyDataSetChanged is enough.
			mHotels.add(json);
			ProgressBar progress = (ProgressBar)hla.findViewById(R.id.more_progress);
			// Rebuilds the subtitle and footer from the new paging info, which hides the footer
			// once the last page has loaded.
			initListView();
        	progress.setVisibility(ProgressBar.INVISIBLE);
        	mAdapter.notifyDataSetChanged();
			
			super.onPostExecute(json);
		}
    }

    /**
     * 引数に格納されたhttpリクエストパラメータをリクエストパラメータにセットする。
     * ただし、以下の場合はパラメータ値はセットされない。
     * - パラメータ値がnullの場合。 
     * @param args      引数。 
     * @param resId     パラメータIDのリソースID。
     */
    private void setRequestParams(Bundle args, int resId) {
    	if (args.getString(getString(resId)) != null)
			mRequestParams.put(getString(resId), args.getString(getString(resId)));    	
    }
    
    /**
     * リクエストパラメータマップを解析してリクエスト種別を返す。
     * 
     * @param params  リクエストパラメータマップ。
     * @return        リクエスト種別コード。
     */
    private int getRequestType(Map<String, String> params) {
        // Keyword takes priority over coordinates, and coordinates over prefecture. Latitude and
        // longitude count only when both are present. With none of these keys the type is still
        // REQ_HOTEL_LIST_FROM_AREA.
        int requestType = ApiRequest.REQ_HOTEL_LIST_FROM_AREA;

        // キーワード。
		if (params.containsKey(getString(R.string.keyword)))
			requestType = ApiRequest.REQ_HOTEL_LIST_FROM_KEYWORD;
		// 半径指定。
		else if (params.containsKey(getString(R.string.latitude)) && params.containsKey(getString(R.string.longitude)))
		    requestType = ApiRequest.REQ_HOTEL_LIST_FROM_MAP;
		// 県指定。
		else if (params.containsKey(getString(R.string.large_class)))
			requestType = ApiRequest.REQ_HOTEL_LIST_FROM_AREA;

		return requestType;
    }
}
