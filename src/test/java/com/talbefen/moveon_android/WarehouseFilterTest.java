/*
 * Exercises Warehouse.applyFilter on three lists built from JSON: virtual runs, virtual races and
 * workout events. A call takes an activity, a lower and an upper start date, and a distance; -1
 * leaves a criterion unused and "All" accepts any activity. Each call rebuilds the filtered lists
 * from the full lists, so it never narrows the previous result: "All" with dates after a cycling
 * filter still finds both runs. The activity match ignores case ("running" finds RUNNING). Only
 * runs carry a type. resetFilter after a narrowing filter gives back the full lists.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbefen.moveon_android.model.beans.VirtualRaceBean;
import com.talbefen.moveon_android.model.beans.VirtualRunBean;
import com.talbefen.moveon_android.model.beans.WorkoutEventBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarehouseFilterTest {

    /**
     * Gson reads the unquoted names and single-quoted strings leniently; the anonymous TypeToken
     * subclass keeps the element type that erasure would drop.
     */
    private static <T> List<T> list(String json, TypeToken<List<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    @Test
    public void filterByActivityDatesAndDistanceThenReset() {
        Warehouse warehouse = Warehouse.getInstance();
        warehouse.setVirtualRunList(list("[{id:1,type:'RUNNING',distance:[5,10],startDate:100,endDate:900},"
                + "{id:2,type:'CYCLING',distance:[30],startDate:300,endDate:400}]", new TypeToken<List<VirtualRunBean>>() {}));
        warehouse.setVirtualRaceList(list("[{id:3,distance:10.0,startTime:200,endTime:250}]", new TypeToken<List<VirtualRaceBean>>() {}));
        // Event 5 has no distance list and starts at 50, so it passes activity filters but fails
        // the date and distance filters.
        warehouse.setWorkoutEventList(list("[{id:4,distance:[21,10],eventstartDate:500,eventendDate:600},{id:5,eventstartDate:50}]",
                new TypeToken<List<WorkoutEventBean>>() {}));

        // Activity: only runs of that type; races and workout events are never cycling.
        warehouse.applyFilter("running", -1, -1, -1);
        assertEquals(1, warehouse.getVirtualRunFiltered().get(0).getId());
        assertEquals(1, warehouse.getVirtualRunFiltered().size());
        assertEquals(1, warehouse.getVirtualRaceFiltered().size());
        assertEquals(2, warehouse.getWorkoutEventFilteredList().size());
        warehouse.applyFilter("CYCLING", -1, -1, -1);
        assertEquals(2, warehouse.getVirtualRunFiltered().get(0).getId());
        assertEquals(0, warehouse.getVirtualRaceFiltered().size());
        assertEquals(0, warehouse.getWorkoutEventFilteredList().size());

        // Dates bound the start only: run 1 starts at 100 and ends at 900, inside 100..300 by its start.
        warehouse.applyFilter("All", 100, 300, -1);
        // Run 1 starts at 100 and run 2 at 300, so both bounds are inclusive; the race starts at
        // 200, and the workout events at 500 and 50 fall outside.
        assertEquals(2, warehouse.getVirtualRunFiltered().size());
        assertEquals(1, warehouse.getVirtualRaceFiltered().size());
        assertEquals(0, warehouse.getWorkoutEventFilteredList().size());

        // Distance: a run offering it, a race of exactly it, a workout event listing it; none without distances.
        warehouse.applyFilter("All", -1, -1, 10);
        // Run 1 lists 10 and run 2 only 30; the race's 10.0 equals 10; event 4 lists 10 and event
        // 5 lists nothing.
        assertEquals(1, warehouse.getVirtualRunFiltered().size());
        assertEquals(1, warehouse.getVirtualRaceFiltered().size());
        assertEquals(4, warehouse.getWorkoutEventFilteredList().get(0).getId());
        assertEquals(1, warehouse.getWorkoutEventFilteredList().size());

        // No criterion resets to full copies, as resetFilter does.
        warehouse.applyFilter("All", -1, -1, -1);
        assertEquals(2, warehouse.getVirtualRunFiltered().size());
        assertEquals(2, warehouse.getWorkoutEventFilteredList().size());
        warehouse.applyFilter("CYCLING", -1, -1, -1);
        warehouse.resetFilter();
        assertEquals(2, warehouse.getVirtualRunFiltered().size());
        assertEquals(1, warehouse.getVirtualRaceFiltered().size());
        assertEquals(2, warehouse.getWorkoutEventFilteredList().size());
    }
}
