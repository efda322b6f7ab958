package ws.velvelio.rakutabi.classes;

import com.google.android.gms.maps.model.LatLng;

/**
 * One hotel found around the map centre, filled by MapFragment.
 */
public class HotelMap {

    private int hotelNo;
    private String hotelName;
    private double latitude;
    private double longitude;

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

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LatLng getHotelLocation() {
        return new LatLng(this.latitude, this.longitude);
    }
}
