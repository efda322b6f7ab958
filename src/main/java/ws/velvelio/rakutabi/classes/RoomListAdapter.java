/*
 * Supplies list rows for a list of Room objects, inflating room_list_item only when no recycled
 * view is passed in, then filling four text fields from each room's basic info and daily charge.
 * The list is kept by reference, so getCount and getItem read its current contents, and setText
 * hides any field whose text is empty or null.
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

public class RoomListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Room> mList;
	
	public RoomListAdapter(Context context, List<Room> list) {
		
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// The row id is the position itself, so a row's id changes when items before it are added
		// or removed.
		return position;
		
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Room room = (Room)getItem(position);
		if (view == null) {
			
			// Inflated without a parent, because the list view attaches the returned view itself.
			view = mInflater.inflate(R.layout.room_list_item, null);
			
		}
		if (view != null) {
			
			RoomBasicInfo info = room.getRoomBasicInfo();
			DailyCharge charge = room.getDailyCharge();
			setText(view, R.id.room_name, info.getRoomName());
			setText(view, R.id.plan_name, info.getPlanName());
			// Price and total are formatted through string resources, so the number format and
			// surrounding text come from the resource files.
			setText(view, R.id.price, mContext.getString(R.string.room_price_format_string, charge.getRakutenCharge()));
			setText(view, R.id.total, mContext.getString(R.string.room_total_format_string, charge.getTotal()));
			
		}
		return view;
		
	}
	
	private void setText(View view, int id, String text) {

		TextView tv = (TextView)view.findViewById(id);
		if (tv != null) {
			
			// An empty or null text hides its view; any other text shows it again, as rows are
			// recycled.
			if (TextUtils.isEmpty(text)) {

				text = "";
				tv.setVisibility(View.GONE);
				
			} else {

				tv.setVisibility(View.VISIBLE);

			}
			tv.setText(text);
			
		}
	}
	
}
