/*
 * Shows the details of one room plan for one stay date and links out to its reservation page.
 * newInstance stores the plan info and daily charge as serializable arguments, onCreate reads them
 * back, and onCreateView fills the layout through setText, which reveals only views that receive
 * non-empty text. Once the activity exists, the room name goes to the host through
 * OnRoomDetailLoadedListener to become the subtitle; onAttach requires the host to implement it.
 * The options menu is emptied while this fragment is shown.
 */
package ws.velvelio.rakutabi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ws.velvelio.rakutabi.classes.DailyCharge;
import ws.velvelio.rakutabi.classes.RoomBasicInfo;

public class RoomDetailFragment extends Fragment {

    private static final String ARG_ROOM_BASIC_INFO = "arg_room_basic_info";
    private static final String ARG_DAILY_CHARGE = "arg_daily_charge";
    private OnRoomDetailLoadedListener mListener;
    private RoomBasicInfo mRoomBasicInfo;
    private DailyCharge mDailyCharge;

    /**
     * The framework re-creates fragments through this empty constructor; all state travels in the
     * arguments instead.
     */
    public RoomDetailFragment() {}

    public static RoomDetailFragment newInstance(RoomBasicInfo roomBasicInfo, DailyCharge dailyCharge) {
        RoomDetailFragment fragment = new RoomDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROOM_BASIC_INFO, roomBasicInfo);
        args.putSerializable(ARG_DAILY_CHARGE, dailyCharge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mRoomBasicInfo and mDailyCharge across configuration changes
        // without reading the arguments again.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu below is never called and the activity's sort items
        // would stay visible.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mRoomBasicInfo = (RoomBasicInfo) getArguments().getSerializable(ARG_ROOM_BASIC_INFO);
            mDailyCharge = (DailyCharge) getArguments().getSerializable(ARG_DAILY_CHARGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_room_detail, container, false);
        if (rootView != null) {
            setText(rootView, R.id.room_name, mRoomBasicInfo.getRoomName());

            String planName = mRoomBasicInfo.getPlanName();
            if (!TextUtils.isEmpty(planName)) {
                setText(rootView, R.id.room_plan, planName);
            }

            String planContents = mRoomBasicInfo.getPlanContents();
            if (!TextUtils.isEmpty(planContents)) {
                setText(rootView, R.id.plan_contents, planContents);
            }

            setText(rootView, R.id.stay_date, mDailyCharge.getStayDate());

            // A plan id of zero or less counts as absent and leaves its view as the layout defines
            // it.
            int planId = mRoomBasicInfo.getPlanId();
            if (planId > 0) {
                setText(rootView, R.id.plan_id, String.valueOf(planId));
            }

            // Both charges go through the same format resource, which receives the charge value as
            // its argument.
            setText(rootView, R.id.rakuten_charge,
                    getString(R.string.room_detail_charge_format, mDailyCharge.getRakutenCharge()));
            // The total charge view shows the plan's total, as the room list does.
            setText(rootView, R.id.total_charge,
                    getString(R.string.room_detail_charge_format, mDailyCharge.getTotal()));

            // The charge flag is used directly as an index, so it must lie within the array; a
            // flag of 1, for example, selects the second entry.
            String[] chargeUnits = getResources().getStringArray(R.array.charge_units);
            setText(rootView, R.id.charge_unit, chargeUnits[mDailyCharge.getChargeFlag()]);

            String[] payments = getResources().getStringArray(R.array.payments);
            // The payment field must parse as an integer index into the payments array; "0"
            // selects the first entry, while a non-numeric value throws NumberFormatException.
            setText(rootView, R.id.payment, payments[Integer.parseInt(mRoomBasicInfo.getPayment())]);

            // Each meal flag shows as a circle when true and a cross when false.
            setText(rootView, R.id.breakfast, getFlaggedText(mRoomBasicInfo.withBreakfast()));
            setText(rootView, R.id.can_select_breakfast, getFlaggedText(mRoomBasicInfo.canSelectBreakfast()));

            setText(rootView, R.id.dinner, getFlaggedText(mRoomBasicInfo.withDinner()));
            setText(rootView, R.id.can_select_dinner, getFlaggedText(mRoomBasicInfo.canSelectDinner()));

            rootView.findViewById(R.id.btn_move_to_reservation_site).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reserve URL opens in whatever activity handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mRoomBasicInfo.getReserveUrl()));
                    startActivity(intent);
                }
            });

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set in onAttach, so by now the host can update its action bar; an empty
        // room name leaves the subtitle unchanged.
        if (mRoomBasicInfo != null) {
            String roomName = mRoomBasicInfo.getRoomName();
            if (!TextUtils.isEmpty(roomName)) {
                setRoomDetailSubTitle(roomName);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items the activity inflated, hiding the sort actions while the detail is
        // shown.
        menu.clear();
    }

    public void setRoomDetailSubTitle(String subTitle) {
        // The listener is null between onDetach and the next onAttach; a subtitle sent then is
        // dropped.
        if (mListener != null) {
            mListener.onRoomDetailLoaded(subTitle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, and the cast error is
            // rethrown with a message naming the activity.
            mListener = (OnRoomDetailLoadedListener) activity;
        } catch (ClassCastException e) {
            throw  new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Nothing happens when the text is empty or the id is missing from the view, so such views
     * keep the visibility they already have.
     */
    private void setText(View view, int id, String text) {
        TextView tv = (TextView) view.findViewById(id);
        if (!TextUtils.isEmpty(text) && tv != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    private String getFlaggedText(boolean flag) {
        return (flag) ? "○" : "×";
    }

    public interface OnRoomDetailLoadedListener {
        void onRoomDetailLoaded(String subTitle);
    }

}
