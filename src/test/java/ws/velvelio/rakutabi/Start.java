/*
 * Runs MainActivity against the local server and waits for its first list to load. It then prints
 * the action bar title, the tabs with the selected one marked, and either the rows or the
 * empty-list text, and finally draws the window into target/start.png.
 */
package ws.velvelio.rakutabi;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher against the stand-in servers, prints its first screen and writes
 * target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in servers at " + TestSupport.server().getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        final TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        // Either rows or an empty-list message marks the end of the first load; waiting for rows
        // alone would time out when nothing is found.
        TestSupport.waitUntil(() -> list.getCount() > 0 || empty.getText().length() > 0);

        ActionBar actionBar = activity.getSupportActionBar();
        System.out.println("title: " + actionBar.getTitle());
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            System.out.println("tab: " + tab.getText() + (tab == actionBar.getSelectedTab() ? " (selected)" : ""));
        }
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("row: " + list.getItemAtPosition(i));
        }
        if (list.getCount() == 0) {
            System.out.println("empty: " + empty.getText());
        }

        View root = activity.getWindow().getDecorView();
        // The NATIVE graphics mode makes drawing produce real pixels, and the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }
}
