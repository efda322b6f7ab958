package ws.velvelio.rakutabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ws.velvelio.rakutabi.classes.AreaClass;

@RunWith(RobolectricTestRunner.class)
public class AreaBrowsingTest {

    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Taps the row with the text in the shown list and returns the list shown then. */
    private ListView tap(String text) {
        ListView list = ((ListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        TestSupport.waitUntil(() -> list.getCount() > 0);
        int position = 0;
        while (!text.equals(list.getItemAtPosition(position).toString())) {
            position++;
        }
        list.performItemClick(null, position, position);
        TestSupport.waitUntil(() -> true);
        return ((ListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    @Test
    public void tapsDownToTheHotelListOfAnArea() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap("関東");
        tap("東京都");
        tap("東京23区内");
        tap("品川・新橋・大井町・浜松町・お台場");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        HotelListActivity hotelList = Robolectric.buildActivity(HotelListActivity.class, intent).setup().get();
        assertEquals("品川・新橋・大井町・浜松町・お台場", hotelList.getSupportActionBar().getTitle());
        ListView list = (ListView) hotelList.findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> list.getCount() > 0);
        assertEquals(3, list.getCount());
        assertEquals("新橋ビジネスホテル汐留", list.getItemAtPosition(0).toString());

        mActivity.onBackPressed();
        tap("立川・八王子・府中・調布");
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("tama", intent.getStringExtra("smallClassCode"));
        assertNull(intent.getStringExtra("detailClassCode"));
    }

    @Test
    public void rotationWhileLoadingShowsProgressThenAreasOnTheNewScreen() throws InterruptedException {
        List<Runnable> tasks = TestSupport.holdTasks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        View progress = controller.get().findViewById(R.id.progress_container);
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.runHeld(tasks);
        TestSupport.waitUntil(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(AreaClass.LARGE_CLASS_AREA_NAMES.length,
                ((ListView) controller.get().findViewById(android.R.id.list)).getCount());
    }
}
