package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.api.base.BasicResponse;

import java.io.Serializable;
import java.util.List;

/** The postage countries; its items also make up ConstantResp's countryPostage list. */
public class CountryListResponse extends BasicResponse {
    public List<CountryPostageItem> viewAObject;

    public static class CountryPostageItem implements Serializable {
        private String country;

        public String getCountry() {
            return country;
        }
    }
}
