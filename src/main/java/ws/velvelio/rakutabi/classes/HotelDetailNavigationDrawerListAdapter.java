/*
 * Supplies drawer rows for the hotel detail screen from a list of DetailDrawerItem objects,
 * inflating a row layout when no recycled view is given and filling its icon, title and
 * description.
 */
package ws.velvelio.rakutabi.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ws.velvelio.rakutabi.R;

public class HotelDetailNavigationDrawerListAdapter extends BaseAdapter{

    /**
     * Held by reference, so changes to the caller's list show after the adapter is told the data
     * changed.
     */
    private List<DetailDrawerItem> mItems;
    private LayoutInflater mLayoutInflater;

    public HotelDetailNavigationDrawerListAdapter(Context context, List<DetailDrawerItem> items) {
        this.mItems = items;
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItems.get(position);
    }

    /**
     * Uses the item's own id rather than its position, so click handlers receive that id.
     */
    @Override
    public long getItemId(int position) {
        DetailDrawerItem item = (DetailDrawerItem)this.getItem(position);
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated only when the list offers no recycled row; otherwise the old row's views
            // are refilled.
            convertView = this.mLayoutInflater.inflate(R.layout.hotel_detail_navigation_drawer_item, null);
        }

        if (convertView != null) {
            DetailDrawerItem item = (DetailDrawerItem) this.getItem(position);

            // Each view lookup is null-checked, so a row layout without an icon, title or
            // description view is skipped rather than failing.
            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            if (iconView != null) {
                Drawable icon = item.getIcon();
                // An item with no icon shows the layout's default icon, also in a recycled view.
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else {
                    iconView.setImageResource(R.drawable.ic_drawer_item);
                }
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            if (titleView != null) {
                // Title is always overwritten, so a recycled row never keeps the previous item's
                // title.
                titleView.setText(item.getTitle());
            }

            TextView descriptionView = (TextView) convertView.findViewById(R.id.description);
            String description = item.getDescription();
            // A null description clears the recycled view's previous text.
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
        }

        return convertView;
    }
}
