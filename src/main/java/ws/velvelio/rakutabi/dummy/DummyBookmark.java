/*
 * Holds a fixed list of three sample Bookmark objects, filled once by the static block when the
 * class loads. ITEMS is public and mutable, so every caller shares and can change the same list.
 */
package ws.velvelio.rakutabi.dummy;

import java.util.ArrayList;
import java.util.List;

import ws.velvelio.rakutabi.classes.Bookmark;

public class DummyBookmark {

    /**
     * An array of sample (dummy) items.
     */
    public static List<Bookmark> ITEMS = new ArrayList<Bookmark>();

    static {
        // Add some sample items.
        addItem(new Bookmark(1, 98, "志摩観光ホテル", "三重県伊勢市", 0));
        addItem(new Bookmark(2, 127, "ホテル法華クラブ札幌", "サッポロ", 0));
        addItem(new Bookmark(5, 1214, "神戸 西神オリエンタルホテル", "西区", 0));
    }

    private static void addItem(Bookmark item) {
        ITEMS.add(item);
    }
}
