/*
 * Robolectric test that opens the main screen against the test backend and checks the events list:
 * it merges three kinds of event, orders them by start time and opens the matching details screen
 * when an item is tapped.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.event.EventDetailsActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunDetailsActivity;
import com.talbefen.moveon_android.model.beans.EventCompatBean;
import com.talbefen.moveon_android.model.beans.VirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutEventBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsPageTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void eventsPageListsAllKindsEarliestFirstAndOpensTheirDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // Waits until the backend reply has filled the adapter.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // Three lists of 3, 1 and 2 items give the six rows the adapter shows.
        List<EventCompatBean> events = Warehouse.getInstance().getEventCompatList(1000, 2000, 3000);
        assertEquals(3, Warehouse.getInstance().getVirtualRunList().size());
        assertEquals(1, Warehouse.getInstance().getVirtualRaceList().size());
        assertEquals(2, Warehouse.getInstance().getWorkoutEventList().size());
        assertEquals(6, list.getAdapter().getItemCount());
        // Start times must never decrease from one row to the next.
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i - 1).getStartAt() <= events.get(i).getStartAt());
        }

        // Measuring and laying out at 5000 pixels high creates view holders for all six positions
        // before they are clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        Intent opened = null;
        for (int i = 0; i < events.size(); i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            int type = events.get(i).getType();
            // Type 1000 opens VirtualRunDetailsActivity and type 3000 opens EventDetailsActivity,
            // each with the tapped item's bean; any other type starts nothing.
            if (type == 1000) {
                assertEquals(VirtualRunDetailsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(events.get(i).getId(), ((VirtualRunBean) next.getSerializableExtra("Object")).getId());
            } else if (type == 3000) {
                assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(events.get(i).getId(), ((WorkoutEventBean) next.getSerializableExtra("Object")).getId());
                opened = next;
            } else {
                assertEquals(null, next);
            }
        }
        // Ensures at least one type 3000 item was present and opened.
        assertTrue(opened != null);
    }
}
