/*
 * Drives the merchandise details screen. The constructor binds the views and the plus/minus
 * buttons, resets the shared UFormValidator and fills its country spinner. setMerchandiseDetails
 * must run before any quantity click or order, since setQuantity and getOrderRequest read mBean.
 * Each quantity change recomputes the subtotal and total in RM from the per-unit price in cents,
 * or hands the total to the activity's voucher check when a voucher is applied. getOrderRequest
 * and getPaymentId turn the screen's state into the order map and the chosen payment id.
 */
package com.talbefen.moveon_android.controller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.UFormValidator;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.MerchandiseDetailsActivity;
import com.talbefen.moveon_android.api.response.CountryListResponse;
import com.talbefen.moveon_android.model.beans.MerchandiseBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The merchandise details screen: the item in its colours, the quantity (1 to 10), the delivery
 * details (checked through UFormValidator, countries from the constants' postage list) and the
 * price summary in RM. Delivery is free.
 */
public class MerchandiseDetailsCtrl extends BaseController {
    MerchandiseDetailsActivity mActivity;
    MerchandiseBean mBean;
    ImageView ivProduct;
    TextView tvDescription, tvPrice, tvQuantity, tvSummarySubTotal, tvSummaryPostageFee;
    public TextView tvSummaryTotal;
    Spinner spnColor;
    Button btnBuy;
    /**
     * Kept within 1..10 by setQuantity.
     */
    int mQuantity = 1;
    /**
     * mTotalPrice is the subtotal in RM, that is cents divided by 100.
     */
    public double mTotalPrice, mDiscountedTotal;
    /**
     * An index into R.array.payment_id_array, set from outside and read by getPaymentId.
     */
    public int mSelectedPaymentMethodPosition;

    public MerchandiseDetailsCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (MerchandiseDetailsActivity) activity;
        ivProduct = mActivity.find(R.id.ivProduct);
        tvDescription = mActivity.findTextView(R.id.tvDescription);
        tvPrice = mActivity.findTextView(R.id.tvPrice);
        tvQuantity = mActivity.findTextView(R.id.tvQuantity);
        tvSummarySubTotal = mActivity.findTextView(R.id.tvSummarySubTotal);
        tvSummaryPostageFee = mActivity.findTextView(R.id.tvSummaryPostageFee);
        tvSummaryTotal = mActivity.findTextView(R.id.tvSummaryTotal);
        spnColor = mActivity.find(R.id.spnColor);
        btnBuy = mActivity.find(R.id.btnBuy);
        // Clicks pass the raw next value and setQuantity clamps it, so minus at 1 or plus at 10
        // just redraws the same values.
        mActivity.find(R.id.btnMinus).setOnClickListener(v -> setQuantity(mQuantity - 1));
        mActivity.find(R.id.btnPlus).setOnClickListener(v -> setQuantity(mQuantity + 1));
        mActivity.findTextView(R.id.tvPostageTitle).setText(R.string.summary_postage_fee);

        // The order matters: reset, then get, then init with this activity, all before the country
        // adapter and listener are set on that instance.
        UFormValidator.reset();
        UFormValidator form = UFormValidator.get();
        form.init(mActivity);
        // Position 0 is the placeholder.
        List<String> countries = new ArrayList<>();
        countries.add(mActivity.getString(R.string.select_country));
        // The postage list may be absent; then only the placeholder is offered.
        List<CountryListResponse.CountryPostageItem> postage = Warehouse.getInstance().getConstantKeyItem().getCountryPostage();
        if (postage != null) {
            for (CountryListResponse.CountryPostageItem item : postage) countries.add(item.getCountry());
        }
        form.setCountryAdapter(countries);
        form.spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never reaches setSelectedCountry. Other positions index the same list
                // that filled the adapter, so the name matches the row shown.
                if (position > 0) form.setSelectedCountry(countries.get(position), null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setMerchandiseDetails(MerchandiseBean bean) {
        mBean = bean;
        tvDescription.setText(bean.getDescription());
        // Prices arrive in cents: 2590 is passed to UFormat as 25.9.
        tvPrice.setText(UFormat.format(mActivity.getString(R.string.rm), bean.getPricePerUnit() / 100.0));

        List<String> colors = new ArrayList<>();
        // Spinner positions line up with getMerchandiseColors indices, which the image listener
        // and getOrderRequest both rely on.
        for (MerchandiseBean.MerchandiseColorsItem item : bean.getMerchandiseColors()) colors.add(item.getColor());
        spnColor.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, colors));
        spnColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Image paths are relative and prefixed with C.HOST. dontAnimate drops the
                // transition when the colour changes.
                Glide.with(mActivity)
                        .load(C.HOST + bean.getMerchandiseColors().get(position).getImageUrl())
                        .placeholder(R.mipmap.placeholder)
                        .dontAnimate()
                        .into(ivProduct);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Resets the quantity to 1 for the new item and draws its first price summary.
        setQuantity(1);
    }

    void setQuantity(int quantity) {
        // Clamp: 0 becomes 1 and 11 becomes 10.
        mQuantity = Math.max(1, Math.min(10, quantity));
        tvQuantity.setText(String.valueOf(mQuantity));

        // Cents times quantity, then divided by 100.0: 2590 × 3 = 7770, giving 77.7.
        mTotalPrice = mBean.getPricePerUnit() * mQuantity / 100.0;
        tvSummarySubTotal.setText(UFormat.format(mActivity.getString(R.string.rm), mTotalPrice));
        // Postage is always shown as 0.
        tvSummaryPostageFee.setText(UFormat.format(mActivity.getString(R.string.rm), 0.0));
        // While a voucher is applied, its check sets the total again for the new amount.
        if (mActivity.resp != null && mActivity.resp.getCouponCode() != null) {
            mActivity.validateCouponAPI();
        } else {
            tvSummaryTotal.setText(UFormat.format(mActivity.getString(R.string.rm), mTotalPrice));
        }
    }

    public Button getBtnBuy() {
        return btnBuy;
    }

    /** The order to save: item, colour, quantity, delivery details and the applied voucher code. */
    public Map<String, Object> getOrderRequest() {
        UFormValidator form = UFormValidator.get();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("merchandiseId", mBean.getId());
        // The colour id comes from the bean's list at the spinner's current position, which
        // follows the order the adapter was filled in.
        order.put("colorId", mBean.getMerchandiseColors().get(spnColor.getSelectedItemPosition()).getId());
        order.put("quantity", mQuantity);
        order.put("name", form.getFullName());
        order.put("email", form.getEmail());
        order.put("phoneNo", form.getContact());
        // Address fields are read straight from the form's EditTexts and trimmed; the name, email,
        // contact and country come through the form's getters.
        order.put("address", form.etAddress.getText().toString().trim());
        order.put("postcode", form.etPostcode.getText().toString().trim());
        order.put("city", form.etCity.getText().toString().trim());
        order.put("state", form.etState.getText().toString().trim());
        order.put("country", form.getCountry());
        // Reads mActivity.resp directly, so a voucher response must exist when the order is built;
        // with no voucher applied its code is null.
        order.put("coupon", mActivity.resp.getCouponCode());
        return order;
    }

    public String getPaymentId() {
        // The payment method position must fall within the string array.
        return mActivity.getResources().getStringArray(R.array.payment_id_array)[mSelectedPaymentMethodPosition];
    }
}
