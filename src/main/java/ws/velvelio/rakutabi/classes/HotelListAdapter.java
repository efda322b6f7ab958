/*
 * Draws one search-result row per Hotel: name, special notes and address as text, a rating and
 * minimum charge shown only when positive, and a thumbnail fetched in the background. Rows are
 * recycled, so every optional view is hidden and cleared first and shown again only when the
 * current hotel has a value. The context is kept to format the rating and charge through string
 * resources.
 */
package ws.velvelio.rakutabi.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import ws.velvelio.rakutabi.R;
import ws.velvelio.rakutabi.net.DownloadThumbnailTask;

/**
 * 宿泊施設一覧表示用のリストビューアダプタ
 * 宿泊施設情報リストを保持する
 */
public class HotelListAdapter extends BaseAdapter{

    /**
     * Kept for formatting text through string resources in getView.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Held by reference; the adapter reads the caller's list on every call.
     */
    private List<Hotel> mList;

    /**
     * コンストラクタ
     * @param context 親コンテキスト
     * @param list 宿泊施設情報リスト
     */
    public HotelListAdapter(Context context, List<Hotel> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * コア：総数の取得
     * @return 個数
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * コア：要素の取得
     * @param i 位置
     * @return 要素
     */
    @Override
    public Object getItem(int i) {
        return this.mList.get(i);
    }

    /**
     * コア：IDの取得
     * @param i 位置
     * @return ID(位置をそのまま返す)
     */
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list order changes.
        return i;
    }

    /**
     * コア：View
     * @param i 位置
     * @param convertView 変換Viewオブジェクト
     * @param parent 親ViewGroup
     * @return view
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Hotel hotel = (Hotel)this.getItem(i);

        // A fresh row is inflated only when none is offered for reuse.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.hotel_list_item, null);
        }

        if (convertView != null) {
            TextView hotel_name = (TextView)convertView.findViewById(R.id.hotel_name);
            hotel_name.setText(hotel.getHotelName());

            TextView hotel_special = (TextView)convertView.findViewById(R.id.hotel_special);
            hotel_special.setText(hotel.getHotelSpecial());

            TextView hotel_address = (TextView)convertView.findViewById(R.id.hotel_address);
            hotel_address.setText(hotel.getAddress2());

            float reviewAverage = hotel.getReviewAverage();
            RatingBar hotel_review = (RatingBar)convertView.findViewById(R.id.hotel_review);
            // Hidden first because a recycled row may still show the previous hotel's rating; a
            // hotel with 0 keeps it hidden.
            hotel_review.setVisibility(View.GONE);

            TextView hotel_review_value = (TextView)convertView.findViewById(R.id.hotel_review_value);
            hotel_review_value.setVisibility(View.GONE);
            hotel_review_value.setText("");

            // For example, 4.25 sets the bar to 4.25 stars and formats the number through the
            // hotel_review_value resource.
            if (reviewAverage > 0) {
                hotel_review.setRating(reviewAverage);
                hotel_review.setVisibility(View.VISIBLE);

                String reviewText = this.mContext.getString(R.string.hotel_review_value,reviewAverage);
                hotel_review_value.setText(reviewText);
                hotel_review_value.setVisibility(View.VISIBLE);
            }

            int hotelMinCharge = hotel.getHotelMinCharge();
            TextView hotel_min_charge = (TextView)convertView.findViewById(R.id.hotel_min_charge);
            // Same reset as the rating: a charge of 0 or the -1 set for an unparseable value
            // leaves the field hidden, while 8000 is formatted through hotel_list_min_charge.
            hotel_min_charge.setVisibility(View.GONE);
            hotel_min_charge.setText("");
            if (hotelMinCharge > 0) {
                String minCharge = this.mContext.getString(R.string.hotel_list_min_charge, hotelMinCharge);
                hotel_min_charge.setText(minCharge);
                hotel_min_charge.setVisibility(View.VISIBLE);
            }

            ImageView thumbnailImageView = (ImageView)convertView.findViewById(R.id.thumbnail);
            String hotelThumbnailUrl = hotel.getHotelThumbnailUrl();
            if (hotelThumbnailUrl != null) {
                // The URL is stored as the content description, and the old image is cleared so
                // the row does not show the previous hotel's picture while the download runs.
                thumbnailImageView.setContentDescription(hotelThumbnailUrl);
                thumbnailImageView.setImageDrawable(null);
                // A new task starts on every bind, including when a row is redrawn for the same
                // hotel.
                DownloadThumbnailTask task = new DownloadThumbnailTask(thumbnailImageView);
                task.execute(hotelThumbnailUrl);
            }
        }

        return convertView;
    }
}
