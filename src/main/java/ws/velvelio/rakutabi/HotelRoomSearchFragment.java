/*
 * Collects the conditions for a room search on one hotel and starts RoomActivity with them packed
 * into a RoomSearchParam. The conditions are check-in and check-out dates, guest counts per
 * category, room count, price range and facility filters. The dates live in six year/month/day int
 * fields, and the two buttons display them. The nested DatePickerFragment reads those fields from
 * its target fragment to seed the picker, and the two date-set listeners write picked dates back
 * through updateCheckInOutButtons. The listeners are built in onCreateView, and the dialog reads
 * them from the form. Guest, charge and facility values are read from the activity's views only
 * when search is pressed.
 */
package ws.velvelio.rakutabi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ws.velvelio.rakutabi.classes.RoomSearchParam;

/**
 * A fragment for entering the conditions of a room search for one hotel.
 */
public class HotelRoomSearchFragment extends Fragment {

    /**
     * Weekday suffixes indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
     */
    private static final String[] WEEKS = new String[]{"(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)"};
    public static final String KEY_HOTEL_NAME = "hotelName";
    private static final String KEY_HOTEL_NO = "hotelNo";
    /**
     * Stays -1 when the fragment was created without arguments.
     */
    private int mHotelNo = -1;
    private String mHotelName;
    private static final String KEY_CHECK_TYPE = "key_check_type";
    private static final String TAG_CHECK_IN_DATE_DIALOG = "check_in_date_dialog";
    private static final String TAG_CHECK_OUT_DATE_DIALOG = "check_out_date_dialog";
    private static final int TYPE_CHECK_IN = 0;
    private static final int TYPE_CHECK_OUT = 1;

    /**
     * These start at 0, and year 0 is below any current year, so initCheckInOutButtons replaces
     * them with today and tomorrow on first display. Months are zero-based, as in Calendar.
     */
    private int mCheckInYear;
    private int mCheckInMonth;
    private int mCheckInDay;
    private int mCheckOutYear;
    private int mCheckOutMonth;
    private int mCheckOutDay;

    private Button mCheckInButton;
    private Button mCheckOutButton;

    private DatePickerDialog.OnDateSetListener mCheckInListener;
    private DatePickerDialog.OnDateSetListener mCheckOutListener;

    public HotelRoomSearchFragment() {
    }

    /**
     * The hotel number and name go into the arguments bundle so they survive the platform
     * recreating the fragment; onCreate reads them back.
     */
    public static HotelRoomSearchFragment newInstance(int hotelNo, String hotelName) {
        HotelRoomSearchFragment fragment = new HotelRoomSearchFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_HOTEL_NO, hotelNo);
        args.putString(KEY_HOTEL_NAME, hotelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHotelNo = getArguments().getInt(KEY_HOTEL_NO);
            mHotelName = getArguments().getString(KEY_HOTEL_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_room_search, container, false);
        if (view == null) {
            return null;
        }
        mCheckInButton = (Button) view.findViewById(R.id.check_in_button);
        mCheckOutButton = (Button) view.findViewById(R.id.check_out_button);

        // Shows the current check-in/out dates on the buttons
        initCheckInOutButtons();

        // Defines a listener for the check-in button
        mCheckInListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Picking a check-in always resets check-out to the next day; for example, 31
                // March gives 1 April, because add rolls over into the next month.
                Calendar checkInCal = Calendar.getInstance();
                checkInCal.set(year, month, day, 1, 0, 0);
                Calendar checkOutCal = Calendar.getInstance();
                checkOutCal.set(year, month, day, 0, 0, 0);
                checkOutCal.add(Calendar.DATE, 1);
                updateCheckInOutButtons(checkInCal, checkOutCal);
            }
        };

        // Defines a listener for the check-out button
        mCheckOutListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar checkOutCal = Calendar.getInstance();
                checkOutCal.set(year, month, day, 0, 0, 0);
                // checkInCal keeps the current time of day, because set with three arguments
                // leaves the time fields, while check-out is at midnight. So picking the same day
                // as check-in also counts as not after.
                Calendar checkInCal = Calendar.getInstance();
                checkInCal.set(mCheckInYear, mCheckInMonth, mCheckInDay);
                // If check-out is not after check-in, check-in moves to the day before the picked
                // check-out; for example, with check-in on the 10th, picking the 8th gives
                // check-in on the 7th. Otherwise null tells updateCheckInOutButtons to keep
                // check-in as it is.
                if (checkOutCal.after(checkInCal) == false) {
                    checkInCal.set(year, month, day, 0, 0, 0);
                    checkInCal.add(Calendar.DATE, -1);
                } else {
                    checkInCal = null;
                }
                updateCheckInOutButtons(checkInCal, checkOutCal);
            }
        };

        // Attaches listeners to the buttons
        mCheckInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets only the date type in its arguments and this fragment as its
                // target; it reads the dates and the listener from the target when it builds the
                // picker.
                DialogFragment dialog = new DatePickerFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Bundle args = new Bundle();
                args.putInt(KEY_CHECK_TYPE, TYPE_CHECK_IN);
                dialog.setArguments(args);
                dialog.setTargetFragment(HotelRoomSearchFragment.this, 0);
                dialog.show(fm, TAG_CHECK_IN_DATE_DIALOG);
            }
        });
        mCheckOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialog = new DatePickerFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Bundle args = new Bundle();
                args.putInt(KEY_CHECK_TYPE, TYPE_CHECK_OUT);
                dialog.setArguments(args);
                dialog.setTargetFragment(HotelRoomSearchFragment.this, 0);
                dialog.show(fm, TAG_CHECK_OUT_DATE_DIALOG);
            }
        });

        view.findViewById(R.id.btn_room_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search parameters are built at click time from the current state of the form
                // and passed with the hotel name to RoomActivity.
                Intent intent = new Intent(getActivity(), RoomActivity.class);
                intent.putExtra("key_room_params", getRoomSearchParam());
                intent.putExtra(KEY_HOTEL_NAME, mHotelName);
                startActivityForResult(intent, 0);
            }
        });
        return view;
    }

    /**
     * Dates from an earlier pick are kept when the view is recreated, as long as their year is not
     * before the current one. Only the year is compared, so an earlier day in the same year is
     * kept.
     */
    private void initCheckInOutButtons() {

        // Falls back to today if the check-in year is earlier than this year
        Calendar cal = Calendar.getInstance();
        if (mCheckInYear < cal.get(Calendar.YEAR)) {
            mCheckInYear = cal.get(Calendar.YEAR);
            mCheckInMonth = cal.get(Calendar.MONTH);
            mCheckInDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        Calendar checkInCal = Calendar.getInstance();
        checkInCal.set(mCheckInYear, mCheckInMonth, mCheckInDay);
        mCheckInButton.setText(getFullDateText(checkInCal));

        // Falls back to tomorrow if the check-out year is earlier than tomorrow's year
        cal.add(Calendar.DATE, 1);
        if (mCheckOutYear < cal.get(Calendar.YEAR)) {
            mCheckOutYear = cal.get(Calendar.YEAR);
            mCheckOutMonth = cal.get(Calendar.MONTH);
            mCheckOutDay = cal.get(Calendar.DAY_OF_MONTH);
        }
        Calendar checkOutCal = Calendar.getInstance();
        checkOutCal.set(mCheckOutYear, mCheckOutMonth, mCheckOutDay);
        mCheckOutButton.setText(getFullDateText(checkOutCal));
    }

    /**
     * A null checkInCal leaves the check-in fields and button unchanged; check-out is always
     * updated.
     */
    private void updateCheckInOutButtons(Calendar checkInCal, Calendar checkOutCal) {

        if (checkInCal != null) {
            mCheckInYear = checkInCal.get(Calendar.YEAR);
            mCheckInMonth = checkInCal.get(Calendar.MONTH);
            mCheckInDay = checkInCal.get(Calendar.DAY_OF_MONTH);
            mCheckInButton.setText(getFullDateText(checkInCal));
        }
        mCheckOutYear = checkOutCal.get(Calendar.YEAR);
        mCheckOutMonth = checkOutCal.get(Calendar.MONTH);
        mCheckOutDay = checkOutCal.get(Calendar.DAY_OF_MONTH);
        mCheckOutButton.setText(getFullDateText(checkOutCal));
    }

    /**
     * Formats the date with the pattern from the string resource and appends the weekday suffix.
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one stays inside the seven entries.
     */
    private String getFullDateText(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.full_date_string_ja));

        return sdf.format(cal.getTime()) + WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private RoomSearchParam getRoomSearchParam() {
        RoomSearchParam param = new RoomSearchParam(mHotelNo);

        // Stays at 30 when there is no activity, or when the preference string does not parse as
        // an integer.
        int hits = 30;
        Context ctx = getActivity();
        if (ctx != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            try {
                hits = Integer.parseInt(sp.getString(getString(R.string.pref_key_hits), "30"));
            } catch (NumberFormatException e) {
            }
        }
        param.setHits(hits);

        Calendar checkInDate = Calendar.getInstance();
        // Only the date fields come from the form; the time of day stays at the current time.
        checkInDate.set(mCheckInYear, mCheckInMonth, mCheckInDay);
        param.setCheckInDate(checkInDate);

        Calendar checkOutDate = Calendar.getInstance();
        checkOutDate.set(mCheckOutYear, mCheckOutMonth, mCheckOutDay);
        param.setCheckOutDate(checkOutDate);

        // Spinner positions are used as counts. Adult and room counts add one, so position 0 means
        // one adult or one room, while the other categories allow zero.
        param.setAdultNum(getSpinnerValue(R.id.adult_num) + 1);
        param.setUpClassNum(getSpinnerValue(R.id.up_class_num));
        param.setLowClassNum(getSpinnerValue(R.id.low_class_num));
        param.setInfantWithMealBedNum(getSpinnerValue(R.id.infant_with_meal_and_bed_num));
        param.setInfantWithMealNum(getSpinnerValue(R.id.infant_with_meal_num));
        param.setInfantWithBedNum(getSpinnerValue(R.id.infant_with_bed_num));
        param.setInfantWithoutMealBedNum(getSpinnerValue(R.id.infant_without_meal_and_bed_num));
        param.setRoomNum(getSpinnerValue(R.id.number_of_rooms) + 1);

        // A blank or non-digit charge is sent as 0.
        param.setMaxCharge(getChargeValue(R.id.max_charge));
        param.setMinCharge(getChargeValue(R.id.min_charge));

        param.setSqueezeNoSmoking(getCheckBoxValue(R.id.no_smoking));
        param.setSqueezeInternet(getCheckBoxValue(R.id.internet));
        param.setSqueezeLargeBath(getCheckBoxValue(R.id.large_bath));
        param.setSqueezeSpa(getCheckBoxValue(R.id.spa));
        param.setSqueezeBreakfast(getCheckBoxValue(R.id.breakfast));
        param.setSqueezeDinner(getCheckBoxValue(R.id.dinner));

        return param;
    }

    private int getSpinnerValue(int id) {
        // Looks the view up in the whole activity layout, so it needs an attached activity that
        // holds a Spinner with this id.
        Spinner spinner = (Spinner) getActivity().findViewById(id);

        return spinner.getSelectedItemPosition();
    }

    private long getChargeValue(int id) {
        long charge = 0;
        EditText editText = (EditText) getActivity().findViewById(id);
        if (editText.getText() != null) {
            String chargeStr = editText.getText().toString();
            // isDigitsOnly rejects signs and separators; for example, "5,000" gives 0.
            if (!(TextUtils.isEmpty(chargeStr)) && TextUtils.isDigitsOnly(chargeStr)) {
                charge = Long.valueOf(chargeStr);
            }
        }
        return charge;
    }

    private boolean getCheckBoxValue(int id) {
        CheckBox checkBox = (CheckBox) getActivity().findViewById(id);
        return checkBox.isChecked();
    }

    /**
     * Reads the dates and listeners of the form that shows it, its target fragment, so that the
     * platform can recreate it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cast relies on the target set by the click listeners. As a nested class, the
            // dialog reads the form's private fields directly.
            HotelRoomSearchFragment form = (HotelRoomSearchFragment) getTargetFragment();

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Today's date and the check-in listener remain when the type matches neither
            // constant.
            DatePickerDialog.OnDateSetListener listener = form.mCheckInListener;

            int type = getArguments().getInt(KEY_CHECK_TYPE);
            switch (type) {
                case TYPE_CHECK_IN:
                    year = form.mCheckInYear;
                    month = form.mCheckInMonth;
                    day = form.mCheckInDay;
                    listener = form.mCheckInListener;
                    break;
                case TYPE_CHECK_OUT:
                    year = form.mCheckOutYear;
                    month = form.mCheckOutMonth;
                    day = form.mCheckOutDay;
                    listener = form.mCheckOutListener;
                    break;
            }

            // The picker takes a zero-based month, which matches the stored fields.
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            datePicker.updateDate(year, month, day);
        }
    }

}
