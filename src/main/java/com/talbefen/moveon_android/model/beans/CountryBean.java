/*
 * Maps the country JSON to a list whose entries expose only a name; countryEntity is null until
 * the data fills it.
 */
package com.talbefen.moveon_android.model.beans;

import java.util.List;

/** The country list of assets/Country.json. */
public class CountryBean {
    private List<CountryEntity> countryEntity;

    public List<CountryEntity> getCountryEntity() {
        return countryEntity;
    }

    public static class CountryEntity {
        private String name;

        public String getName() {
            return name;
        }
    }
}
