/*
 * Lets the user pick a voucher. onCreate posts the GetVoucherListRequest from the "voucherListReq"
 * extra with the session headers and parses the reply into the nested VoucherListResp. setVouchers
 * then turns each voucher into a two-line row of name and code and shows the empty label when
 * there are none. Tapping a row returns that VoucherBean as the result and closes the screen.
 */
package com.talbefen.moveon_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.model.GetVoucherListRequest;
import com.talbefen.moveon_android.model.beans.VoucherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the member's vouchers that fit the "voucherListReq" product and amount; the tapped one
 * comes back as "selectedVoucher".
 */
public class SelectVoucherActivity extends BaseActivity {

    /**
     * Shape of the voucher list reply: the base response's code plus the vouchers in viewAObject.
     */
    public static class VoucherListResp extends BasicResponse {
        public List<VoucherBean> viewAObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voucher);
        _SetToolbarTitle(getString(R.string.select_voucher));

        GetVoucherListRequest request = (GetVoucherListRequest) getIntent().getSerializableExtra("voucherListReq");
        HLoading.Dialog.Show(this);
        HAPI.getInstance().POST(new Container(C.URL.App.GET_VOUCHER_LIST)
                .setHeaders(HAPI.getInstance().getHeader())
                .setRequestBody(request)
                .setOnResult((status, container, geeksone, exception) -> {
                    HLoading.Dialog.Hide();
                    VoucherListResp resp = status ? geeksone.getClazz(VoucherListResp.class) : null;
                    // A failed request, a false code or a missing list all become an empty list,
                    // so the no-voucher label shows instead of a blank screen.
                    setVouchers(resp != null && resp.getCode() && resp.viewAObject != null ? resp.viewAObject : new ArrayList<>());
                }));
    }

    void setVouchers(List<VoucherBean> vouchers) {
        find(R.id.tvNoVoucher).setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
        // One map per voucher. Its keys "name" and "code" are the from-array bound to text1 and
        // text2 of the two-line row.
        List<Map<String, String>> rows = new ArrayList<>();
        for (VoucherBean voucher : vouchers) {
            Map<String, String> row = new HashMap<>();
            row.put("name", voucher.getName());
            row.put("code", voucher.getCode());
            rows.add(row);
        }
        ListView lvVoucher = find(R.id.lvVoucher);
        lvVoucher.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "code"}, new int[]{android.R.id.text1, android.R.id.text2}));
        lvVoucher.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes vouchers directly, since rows were built one per voucher in the
            // same order; position 0 returns the first voucher.
            setResult(RESULT_OK, new Intent().putExtra("selectedVoucher", vouchers.get(position)));
            finish();
        });
    }
}
