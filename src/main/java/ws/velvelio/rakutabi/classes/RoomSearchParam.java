/*
 * Serializable holder of the criteria for a room search at one hotel: dates, guest counts by
 * category, room count, a charge range, boolean filters and a sort key. It only stores values:
 * each setter overwrites one field and each getter returns it, with no checks on ranges or on
 * check-out following check-in. Unset fields keep Java defaults, which are zero for numbers, false
 * for the filters and null for the two dates, except the sort key, which starts as "standard".
 */
package ws.velvelio.rakutabi.classes;

import java.io.Serializable;
import java.util.Calendar;

public class RoomSearchParam implements Serializable {
	
	/**
	 * Set only by the constructor and no setter exists, so a search at another hotel needs a new
	 * instance.
	 */
	private int mHotelNo;
	private String mSort;
	private int mHits;
	/**
	 * Calendar is itself Serializable, so these dates go through Java serialization with the rest
	 * of the object.
	 */
	private Calendar mCheckInDate;
	private Calendar mCheckOutDate;
	private int mAdultNum;
	private int mUpClassNum;
	private int mLowClassNum;
	private int mInfantWithMealBedNum;
	private int mInfantWithMealNum;
	private int mInfantWithBedNum;
	private int mInfantWithoutMealBedNum;
	private int mRoomNum;
	/**
	 * Both charge bounds default to zero and are not checked against each other, so a maximum
	 * below the minimum is stored as given.
	 */
	private long mMaxCharge;
	private long mMinCharge;
	/**
	 * Each squeeze flag defaults to false and changes only through its own setter.
	 */
	private boolean mSqueezeNoSmoking;
	private boolean mSqueezeInternet;
	private boolean mSqueezeLargeBath;
	private boolean mSqueezeSpa;
	private boolean mSqueezeBreakfast;
	private boolean mSqueezeDinner;
	
	public RoomSearchParam(int hotelNo) {
		
		mHotelNo = hotelNo;
		mSort = "standard";
		
	}
	
	public int getHotelNo() {
		
		return mHotelNo;
		
	}
	
	public void setHits(int hits) {
		
		mHits = hits;
		
	}
	
	public int getHits() {
		
		return mHits;
		
	}

	public void setCheckInDate(Calendar cal) {
		
		// Stores the reference, so later changes the caller makes to this Calendar also change the
		// stored check-in date.
		mCheckInDate = cal;
		
	}
	
	public Calendar getCheckInDate() {
		
		return mCheckInDate;
		
	}
	
	public void setCheckOutDate(Calendar cal) {
		
		mCheckOutDate = cal;
		
	}
	
	public Calendar getCheckOutDate() {
		
		return mCheckOutDate;
		
	}
	
	public void setAdultNum(int adultNum) {
		
		mAdultNum = adultNum;
		
	}

	public int getAdultNum() {
		
		return mAdultNum;
		
	}
	
	public void setUpClassNum(int upClassNum) {
		
		mUpClassNum = upClassNum;
		
	}

	public int getUpClassNum() {
		
		return mUpClassNum;
		
	}
	
	public void setLowClassNum(int lowClassNum) {
		
		mLowClassNum = lowClassNum;
		
	}

	public int getLowClassNum() {
		
		return mLowClassNum;
		
	}

	public void setInfantWithMealBedNum(int infantWithMealBedNum) {
		
		mInfantWithMealBedNum = infantWithMealBedNum;
		
	}

	public int getInfantWithMealBedNum() {
		
		return mInfantWithMealBedNum;
		
	}

	public void setInfantWithMealNum(int infantWithMealNum) {
		
		mInfantWithMealNum = infantWithMealNum;
		
	}

	public int getInfantWithMealNum() {
		
		return mInfantWithMealNum;
		
	}

	public void setInfantWithBedNum(int infantWithBedNum) {
		
		mInfantWithBedNum = infantWithBedNum;
		
	}

	public int getInfantWithBedNum() {
		
		return mInfantWithBedNum;
		
	}

	public void setInfantWithoutMealBedNum(int infantWithoutMealBedNum) {
		
		mInfantWithoutMealBedNum = infantWithoutMealBedNum;
		
	}

	public int getInfantWithoutMealBedNum() {
		
		return mInfantWithoutMealBedNum;
		
	}
	
	public void setRoomNum(int roomNum) {
		
		mRoomNum = roomNum;
		
	}

	public int getRoomNum() {
		
		return mRoomNum;
		
	}
	
	public void setMaxCharge(long maxCharge) {
		
		mMaxCharge = maxCharge;
		
	}

	public long getMaxCharge() {
		
		return mMaxCharge;
		
	}

	public void setMinCharge(long minCharge) {
		
		mMinCharge = minCharge;
		
	}

	public long getMinCharge() {
		
		return mMinCharge;
		
	}
	
	public void setSqueezeNoSmoking(boolean noSmoking) {
		
		mSqueezeNoSmoking = noSmoking;
		
	}
	
	public boolean getSqueezeNoSmoking() {
		
		return mSqueezeNoSmoking;
		
	}

	public void setSqueezeInternet(boolean internet) {
		
		mSqueezeInternet = internet;
		
	}
	
	public boolean getSqueezeInternet() {
		
		return mSqueezeInternet;
		
	}

	public void setSqueezeLargeBath(boolean largeBath) {
		
		mSqueezeLargeBath = largeBath;
		
	}
	
	public boolean getSqueezeLargeBath() {
		
		return mSqueezeLargeBath;
		
	}
	
	public void setSqueezeSpa(boolean spa) {
		
		mSqueezeSpa = spa;
		
	}
	
	public boolean getSqueezeSpa() {
		
		return mSqueezeSpa;
		
	}

	public void setSqueezeBreakfast(boolean breakfast) {
		
		mSqueezeBreakfast = breakfast;
		
	}
	
	public boolean getSqueezeBreakfast() {
		
		return mSqueezeBreakfast;
		
	}
	
	public void setSqueezeDinner(boolean dinner) {
		
		mSqueezeDinner = dinner;
		
	}
	
	public boolean getSqueezeDinner() {
		
		return mSqueezeDinner;
		
	}
	
	public void setSort(String sort) {
		
		// Replaces the default "standard"; the value is kept as given, null included.
		mSort = sort;
		
	}
	
	public String getSort() {
		
		return mSort;
		
	}
	
}
