/*
 * Holds the summary fields of one hotel, filled by Hotels while parsing a search result and read
 * by HotelListAdapter to draw a row.
 */
package ws.velvelio.rakutabi.classes;

public class Hotel {

    private int hotelNo;
    private String hotelName;
    private String hotelSpecial;
    private String address2;
    /**
     * -1 when the source value could not be parsed as an integer; the list hides the charge unless
     * it is above zero.
     */
    private int hotelMinCharge;
    /**
     * 0 when no usable review value was found; the list shows a rating only above zero.
     */
    private float reviewAverage;
    private String hotelThumbnailUrl;

    public void setHotelNo(int hotelNo) {
        this.hotelNo = hotelNo;
    }

    public int getHotelNo() {
        return this.hotelNo;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelName() {
        return this.hotelName;
    }

    public void setHotelSpecial(String hotelSpecial) {
        this.hotelSpecial = hotelSpecial;
    }

    public String getHotelSpecial() {
        return this.hotelSpecial;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return this.address2;
    }

    public void setHotelMinCharge(int hotelMinCharge) {
        this.hotelMinCharge = hotelMinCharge;
    }

    public int getHotelMinCharge() {
        return hotelMinCharge;
    }

    public void setReviewAverage(float reviewAverage) {
        this.reviewAverage = reviewAverage;
    }

    public float getReviewAverage() {
        return this.reviewAverage;
    }

    public void setHotelThumbnailUrl(String hotelThumbnailUrl) {
        this.hotelThumbnailUrl = hotelThumbnailUrl;
    }

    public String getHotelThumbnailUrl() {
        return this.hotelThumbnailUrl;
    }

    /**
     * List widgets that render items by toString show the hotel name; this is null if no name was
     * set.
     */
    public String toString() {
        return hotelName;
    }
}
