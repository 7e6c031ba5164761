/*
 * Holds one event's details as read from the server, with getters only except for
 * selectedCategory, which the participant form sets. Categories and postages are Serializable
 * nested items, so the whole bean, with the choice, passes on as one Serializable value.
 */
package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One event's details: its dates in ms, its categories and postage options (fees in RM) and the
 * apparel sizes. selectedCategory is the participant form's choice, handed back with the form.
 */
public class EventDetailsBean implements Serializable {
    private int id;
    private String name;
    private String description;
    private String venue;
    private long startDate;
    private long endDate;
    private boolean userIdRequired;
    /**
     * These lists are null until the data fills them, so check them before iterating.
     */
    private List<CategoriesItem> categories;
    private List<PostageItem> postages;
    private List<String> apparelSizes;
    /**
     * It is null until setSelectedCategory is called. Its fee is the RM event fee for the chosen
     * category.
     */
    private CategoriesItem selectedCategory;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVenue() {
        return venue;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isUserIdRequired() {
        return userIdRequired;
    }

    public List<CategoriesItem> getCategories() {
        return categories;
    }

    public List<PostageItem> getPostages() {
        return postages;
    }

    public List<String> getApparelSizes() {
        return apparelSizes;
    }

    public CategoriesItem getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(CategoriesItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public static class CategoriesItem implements Serializable {
        private int id;
        private String name;
        /**
         * The fee is in RM as a double, e.g. 50.0 for RM50, unlike the cent amounts of the
         * merchandise and voucher classes.
         */
        private double fee;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getFee() {
            return fee;
        }
    }

    public static class PostageItem implements Serializable {
        private int id;
        private String country;
        /**
         * This is the fee in RM for postage to country.
         */
        private double fee;

        public int getId() {
            return id;
        }

        public String getCountry() {
            return country;
        }

        public double getFee() {
            return fee;
        }
    }
}
