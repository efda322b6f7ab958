/*
 * Holds the basic and plan details of one room offer, with helpers that turn the integer flags
 * into booleans. Room and plan names and plan contents pass through checkNull, which turns the
 * text "null" into null and escaped line breaks into real ones. The class is Serializable so
 * offers can be passed whole between components.
 */
package ws.velvelio.rakutabi.classes;

import java.io.Serializable;

public class RoomBasicInfo implements Serializable{
    /**
     * Named codes for the sales form and payment kinds; the fields below store raw values and are
     * not checked against these.
     */
    public static final int SALES_FORM_PLAN = 0;
    public static final int SALES_FORM_ROOM = 1;
    public static final int SALES_FORM_LIMITED = 2;

    public static final int PAYMENT_CASH = 0;
    public static final int PAYMENT_CARD_AND_CASH = 1;
    public static final int PAYMENT_CARD = 2;

    private String roomClass;
    private String roomName;
    private int planId;
    private String planName;
    private int pointRate;
    private int withDinnerFlag;
    private int dinnerSelectFlag;
    private int withBreakfastFlag;
    private int breakfastSelectFlag;
    private String payment;
    private String reserveUrl;
    private int salesformFlag;
    private String planContents;

    public void setRoomClass(String roomClass) {
        this.roomClass = roomClass;
    }

    public String getRoomClass() {
        return this.roomClass;
    }

    public void setRoomName(String roomName) {
        this.roomName = checkNull(roomName);
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanId() {
        return this.planId;
    }

    public void setPlanName(String planName) {
        this.planName = checkNull(planName);
    }

    public String getPlanName() {
        return this.planName;
    }

    public void setPointRate(int pointRate) {
        this.pointRate = pointRate;
    }

    public int getPointRate() {
        return this.pointRate;
    }

    public void setWithDinnerFlag(int withDinnerFlag) {
        this.withDinnerFlag = withDinnerFlag;
    }

    public int getWithDinnerFlag() {
        return this.withDinnerFlag;
    }

    /**
     * True only for exactly 1; 0 or any other value means no dinner. The other flag helpers follow
     * the same rule.
     */
    public boolean withDinner() {
        return this.withDinnerFlag == 1;
    }

    public void setDinnerSelectFlag(int dinnerSelectFlag) {
        this.dinnerSelectFlag = dinnerSelectFlag;
    }

    public int getDinnerSelectFlag() {
        return this.dinnerSelectFlag;
    }

    public boolean canSelectDinner() {
        return this.dinnerSelectFlag == 1;
    }

    public void setWithBreakfastFlag(int withBreakfastFlag) {
        this.withBreakfastFlag = withBreakfastFlag;
    }

    public int getWithBreakfastFlag() {
        return this.withBreakfastFlag;
    }

    public boolean withBreakfast() {
        return this.withBreakfastFlag == 1;
    }

    public void setBreakfastSelectFlag(int breakfastSelectFlag) {
        this.breakfastSelectFlag = breakfastSelectFlag;
    }

    public int getBreakfastSelectFlag() {
        return this.breakfastSelectFlag;
    }

    public boolean canSelectBreakfast() {
        return this.breakfastSelectFlag == 1;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPayment() {
        return this.payment;
    }

    public void setReserveUrl(String reserveUrl) {
        this.reserveUrl = reserveUrl;
    }

    public String getReserveUrl() {
        return this.reserveUrl;
    }

    public void setSalesformFlag(int salesformFlag) {
        this.salesformFlag = salesformFlag;
    }

    public int getSalesformFlag() {
        return this.salesformFlag;
    }

    public void setPlanContents(String planContents) {
        this.planContents = checkNull(planContents);
    }

    public String getPlanContents() {
        return this.planContents;
    }

    /**
     * Input must not be null, since replace is called on it. "null" becomes null; otherwise each
     * two-character sequence backslash-n becomes the platform line separator, so "A\nB" as sent
     * turns into two lines.
     */
    private String checkNull(String value) {
        if ("null".equals(value)) {
            value = null;
        } else {
            value = value.replace("\\n", System.getProperty("line.separator"));
        }
        return value;
    }
}
