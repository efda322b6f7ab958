package ws.velvelio.rakutabi.classes;

import android.graphics.drawable.Drawable;

/**
 * One screen of the hotel detail drawer. The icon may be null.
 */
public class DetailDrawerItem {

    private int id;
    private Drawable icon;
    private String title;
    private String description;

    public DetailDrawerItem(int id, Drawable icon, String title, String description) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return this.id;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }
}
