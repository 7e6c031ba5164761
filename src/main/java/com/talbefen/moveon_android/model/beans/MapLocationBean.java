/*
 * Maps a route JSON to an ordered list of points that are read through getters only; pathList is
 * null until the data fills it.
 */
package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;
import java.util.List;

/** An event's route for MapActivity: its points from start to end. */
public class MapLocationBean implements Serializable {
    private List<MapLocationItem> pathList;

    public List<MapLocationItem> getPathList() {
        return pathList;
    }

    public static class MapLocationItem implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
