package ws.velvelio.rakutabi.classes;

/**
 * One bookmarked hotel as stored by BookmarkDao; id is the row id, count the times it was opened.
 */
public class Bookmark {

    private int id;
    private int hotelId;
    private String name;
    private String address;
    private int count;

    public Bookmark(int id, int hotelId, String name, String address, int count) {
        this.id = id;
        this.hotelId = hotelId;
        this.name = name;
        this.address = address;
        this.count = count;
    }

    public int getId() {
        return this.id;
    }

    public int getHotelId() {
        return this.hotelId;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public int getCount() {
        return this.count;
    }

    public void countUp() {
        this.count++;
    }
}
