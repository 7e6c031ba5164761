package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/** The postage countries; its items also make up ConstantResp's countryPostage list. */
public class CountryListResponse extends BaseResponse {
    public List<CountryPostageItem> viewAObject;

    public static class CountryPostageItem implements Serializable {
        private String country;

        public String getCountry() {
            return country;
        }
    }

    @Override
    public boolean isValid(BaseActivity activity) {
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        return false;
    }
}
