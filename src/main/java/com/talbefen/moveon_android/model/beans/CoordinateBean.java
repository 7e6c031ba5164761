/*
 * Maps the stored route JSON to a list of points. The fields lat and lng match the JSON keys,
 * while the accessors use the names latitude and longitude.
 */
package com.talbefen.moveon_android.model.beans;

import java.util.List;

/** A workout's route as stored by the server: {"location": [{"lat": .., "lng": ..}, ...]}. */
public class CoordinateBean {
    private List<CoordinatesItem> location;

    public List<CoordinatesItem> getLocation() {
        return location;
    }

    public void setLocation(List<CoordinatesItem> location) {
        this.location = location;
    }

    public static class CoordinatesItem {
        private double lat;
        private double lng;

        public double getLatitude() {
            return lat;
        }

        /**
         * The setters return this, so a point builds in one chain, e.g. new
         * CoordinatesItem().setLatitude(1.5).setLongitude(2.5).
         */
        public CoordinatesItem setLatitude(double latitude) {
            lat = latitude;
            return this;
        }

        public double getLongitude() {
            return lng;
        }

        public CoordinatesItem setLongitude(double longitude) {
            lng = longitude;
            return this;
        }
    }
}
