/*
 * Supplies Bookmark objects to a list view, showing each bookmark's name, address and count in a
 * row that is either reused or newly inflated. The list is held by reference, so changes to it
 * appear on the next getCount or getView call.
 */
package ws.velvelio.rakutabi.classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ws.velvelio.rakutabi.R;

/**
 * ブックマーク一覧表示用アダプタです。
 */
public class BookmarkListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Bookmark> mList;
	
	public BookmarkListAdapter(Context context, List<Bookmark> list) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bookmark hotel = (Bookmark) getItem(position);
		
		// A row is inflated only when no recycled view is passed in; a reused row is fully
		// overwritten, because all three text fields are set on every call.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bookmark_list_item, null);
		}
		
		setText(convertView, R.id.hotel_name, hotel.getName());
		setText(convertView, R.id.hotel_address, hotel.getAddress());
		
		setText(convertView, R.id.count, String.valueOf(hotel.getCount()));
		
		return convertView;
	}

	/**
	 * Null or empty text clears the view.
	 */
	private void setText(View convertView, int id, String text){
		TextView textView = (TextView) convertView.findViewById(id);
		textView.setText(TextUtils.isEmpty(text) ? "" : text);
		
	}
}
