/*
 * Pairs a room's basic plan information with its daily charge as a plain holder; both start null
 * until set.
 */
package ws.velvelio.rakutabi.classes;

public class Room {
    private RoomBasicInfo roomBasicInfo;
    private DailyCharge dailyCharge;

    public void setRoomBasicInfo(RoomBasicInfo roomInfo) {
        this.roomBasicInfo = roomInfo;
    }

    public RoomBasicInfo getRoomBasicInfo() {
        return this.roomBasicInfo;
    }

    public void setDailyCharge(DailyCharge dailyCharge) {
        this.dailyCharge = dailyCharge;
    }

    public DailyCharge getDailyCharge() {
        return this.dailyCharge;
    }
}
