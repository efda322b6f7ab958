/*
 * Shows a hotel's facility details: two images, check-in and check-out times, lists of facilities
 * and several free-text notes. newInstance passes the Detail as a serializable argument, onCreate
 * reads it back, and onCreateView draws it into a new layout each time a view is created. Images
 * are downloaded asynchronously into their ImageViews, and each list is joined with the
 * ideographic comma.
 */
package ws.velvelio.rakutabi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ws.velvelio.rakutabi.classes.Detail;
import ws.velvelio.rakutabi.net.DownloadThumbnailTask;

public class HotelOtherFragment extends Fragment {
	public static final String KEY_DETAIL = "key_detail";

	private Detail mDetail;
	
    public static HotelOtherFragment newInstance(Detail detail) {
    	HotelOtherFragment fragment = new HotelOtherFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework needs an empty public constructor to recreate the fragment, which then gets
     * its Detail back from the arguments.
     */
    public HotelOtherFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	// The fragment must be created with newInstance, because onCreateView reads mDetail
        	// without a null check.
        	mDetail = (Detail)getArguments().getSerializable(KEY_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hotel_other, container, false);
        setHotelFacilitiesInfoView(view);
        return view;
    }

    /**
     * 指定された項目のテキスト列を書き換える。
     * @param view	View.
     * @param id	書き換える項目のリソースID。
     * @param text	設定するテキスト。nullの場合は書き換えない。
     */
    private void setText(View view, int id, String text) {
    	if (text == null)
    		return;
    	
        TextView textView = (TextView)view.findViewById(id);
        textView.setText(text);
    }
    
    /**
     * 指定された項目のテキスト列をリストの連結文字列で書き換える。
     * @param view	View.
     * @param id	書き換える項目のリソースID。
     * @param list	連結して設定する文字列のリスト。
     */
    private void setList(View view, int id, List<String> list) {
        // Joins the items with the ideographic comma, with none before the first, so [A, B, C]
        // becomes A、B、C and an empty list sets empty text.
        StringBuilder sb  = new StringBuilder();
    	for (int i = 0; i < list.size(); i++) {
    		if (i > 0)
    			sb.append("、");
    		sb.append(list.get(i));
    	}
    	
        TextView textView = (TextView)view.findViewById(id);
        textView.setText(sb.toString());
    }
    
    /**
     * ホテル設備情報View。
     * 
     * @param view	設備情報を表示するView。
     */
    private void setHotelFacilitiesInfoView(View view) {
        ImageView iv = (ImageView)view.findViewById(R.id.hotel_image);
        String url = mDetail.getStringValue("hotelImageUrl");
        // Without a URL no download starts and the view keeps its layout image; with one, the URL
        // also becomes the content description.
        if (url != null) {
        	iv.setContentDescription(url);
	        DownloadThumbnailTask task = new DownloadThumbnailTask(iv);
	        task.execute(url);
        }

        iv = (ImageView)view.findViewById(R.id.room_image);
        url = mDetail.getStringValue("roomImageUrl");
        if (url != null) {
        	iv.setContentDescription(url);
	        DownloadThumbnailTask task = new DownloadThumbnailTask(iv);
	        task.execute(url);
        }

        // Single values are set only when present, while the list fields below always overwrite
        // their text, even with an empty string.
        setText(view, R.id.check_in, mDetail.getStringValue("checkinTime"));
        setText(view, R.id.check_out, mDetail.getStringValue("checkoutTime"));
        setText(view, R.id.last_check_in, mDetail.getStringValue("lastCheckinTime"));
        setText(view, R.id.hotel_room_count, mDetail.getStringValue("hotelRoomNum"));
        
        setList(view, R.id.room_facilities, mDetail.getRoomFacilities());
        setList(view, R.id.breakfast_place, mDetail.getBreakfastPlace());
        setList(view, R.id.dinner_place, mDetail.getDinnerPlace());
        setList(view, R.id.bath_type, mDetail.getBathType());
        setList(view, R.id.bath_quality, mDetail.getBathQuality());
        setList(view, R.id.bath_benefits, mDetail.getBathBenefits());
        setList(view, R.id.handicapped_facilities, mDetail.getHandicappedFacilities());
        
        // These fields use Detail's multi-line or comma-handling getters instead of the plain
        // value.
        setText(view, R.id.linguistic_level, mDetail.getMultiLineStringValue("linguisticLevel"));
        setText(view, R.id.leisure, mDetail.getMultiByteCommaStringValue("aboutLeisure"));
        setText(view, R.id.cancel_policy, mDetail.getMultiLineStringValue("cancelPolicy"));
        
        setList(view, R.id.available_card, mDetail.getAvailableCreditCard());
        
        setText(view, R.id.about_point_add, mDetail.getStringValue("aboutPointAdd"));
        setText(view, R.id.about_mileage_add, mDetail.getStringValue("aboutMileageAdd"));
        setText(view, R.id.note, mDetail.getMultiLineStringValue("note"));
        setText(view, R.id.privilege, mDetail.getStringValue("privilege"));
        setText(view, R.id.other_information, mDetail.getMultiLineStringValue("otherInformation"));
    }
}
