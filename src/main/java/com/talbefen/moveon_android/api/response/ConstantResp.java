/*
 * Holds the server's constant lists. All but countryPostage are ConstantBean lists; countryPostage
 * uses CountryListResponse's item type. isValid keeps a successful answer in the Warehouse, and
 * other screens read the lists from there, as WorkOutFilterActivity does with getCategoryWorkout.
 */
package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.api.base.BaseResponse;
import com.talbefen.moveon_android.model.beans.ConstantBean;

import java.util.List;

/** The server's constants: workout categories and levels, sizes, member types, races, postage. */
public class ConstantResp extends BaseResponse {
    /**
     * A list absent from the answer is null here.
     */
    private List<ConstantBean> categoryWorkout;
    private List<ConstantBean> levelWorkoutRunning;
    private List<ConstantBean> levelWorkoutCycling;
    private List<ConstantBean> shoeSize;
    private List<ConstantBean> shirtSize;
    private List<ConstantBean> memberType;
    private List<ConstantBean> race;
    private List<CountryListResponse.CountryPostageItem> countryPostage;

    public List<ConstantBean> getCategoryWorkout() {
        return categoryWorkout;
    }

    public List<ConstantBean> getLevelWorkoutRunning() {
        return levelWorkoutRunning;
    }

    public List<ConstantBean> getLevelWorkoutCycling() {
        return levelWorkoutCycling;
    }

    public List<ConstantBean> getShoeSize() {
        return shoeSize;
    }

    public List<ConstantBean> getShirtSize() {
        return shirtSize;
    }

    public List<ConstantBean> getMemberType() {
        return memberType;
    }

    public List<ConstantBean> getRace() {
        return race;
    }

    public List<CountryListResponse.CountryPostageItem> getCountryPostage() {
        return countryPostage;
    }

    /** Kept in the Warehouse for every screen. */
    @Override
    public boolean isValid(BaseActivity activity) {
        // A refused answer is not stored, so the Warehouse keeps whatever constants it held
        // before.
        if (getCode()) Warehouse.getInstance().setConstantKeyItem(this);
        return getCode();
    }

    @Override
    public boolean onError(BaseActivity activity) {
        // Takes no action and reports false.
        return false;
    }
}
