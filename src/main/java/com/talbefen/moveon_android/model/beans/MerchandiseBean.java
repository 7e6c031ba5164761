/*
 * Maps one merchandise item and its colour options to read-only fields. The nested items are
 * Serializable, so the whole item passes on as one value.
 */
package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;
import java.util.List;

/** An item of the merchandise page: price per unit in cents, its colours with their pictures. */
public class MerchandiseBean implements Serializable {
    private int id;
    private String name;
    private String description;
    /**
     * The price is an int in cents, e.g. 2590 shows as 25.90. Divide by 100.0, not 100, or integer
     * division drops the cents.
     */
    private int pricePerUnit;
    /**
     * The field is primitive, so a missing value reads as false, meaning not available.
     */
    private boolean availability;
    private List<MerchandiseColorsItem> merchandiseColors;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPricePerUnit() {
        return pricePerUnit;
    }

    public boolean isAvailability() {
        return availability;
    }

    public List<MerchandiseColorsItem> getMerchandiseColors() {
        return merchandiseColors;
    }

    public static class MerchandiseColorsItem implements Serializable {
        private int id;
        private String color;
        private String imageUrl;

        public int getId() {
            return id;
        }

        public String getColor() {
            return color;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
