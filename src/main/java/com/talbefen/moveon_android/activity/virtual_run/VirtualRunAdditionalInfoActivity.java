/*
 * Runs the final step of a virtual run registration. It shows the collected entries through its
 * controller, lets the user toggle a delete mode from the toolbar menu, applies a voucher picked
 * on another screen, checks that voucher with the server and posts the registration. Leaving while
 * entries exist asks for confirmation first. Child screens report back through onActivityResult:
 * codes 153 and 154 reload the info, and 142 carries a chosen voucher. The controller keeps totals
 * as doubles, while the server sends and receives them in cents.
 */
package com.talbefen.moveon_android.activity.virtual_run;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ValidateCouponResp;
import com.talbefen.moveon_android.api.response.VirtualRunRegistrationResp;
import com.talbefen.moveon_android.controller.virtual_run.VirtualRunAdditionalInfoCtrl;
import com.talbefen.moveon_android.ipay.CustomPaymentListener;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Request;
import com.talbefen.moveon_android.model.beans.VoucherBean;
import com.orhanobut.logger.Logger;

/**
 * Implementing CustomPaymentListener makes onPaymentResult the entry point for payment outcomes.
 */
public class VirtualRunAdditionalInfoActivity extends BaseActivity implements CustomPaymentListener {
    /**
     * Static, so the value is shared by every instance and outlives this activity. True means
     * delete mode is on, and the menu title then reads Done. hideDeleteItem resets it to false.
     */
    public static boolean isDelete;
    VirtualRunRegistrationResp mRegistrationResp;
    /**
     * Assigned in onCreateOptionsMenu. onActivityResult and hideDeleteItem dereference it, so they
     * rely on the menu having been created.
     */
    private MenuItem itm;
    VirtualRunAdditionalInfoCtrl mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_additional_info);
        _SetToolbarTitle(getString(R.string.activity_additional_info));
        // The toolbar's back arrow goes through the same confirmation as the system back button.
        _Toolbar.setNavigationOnClickListener(view -> showConfirmExitDialog());

        mController = new VirtualRunAdditionalInfoCtrl(this);
        // Also called again from onActivityResult after an edit screen returns with RESULT_OK.
        mController.setAdditionalInfo();
    }

    @Override
    public void onBackPressed() {
        showConfirmExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);

        // The title is built from the current isDelete, so a recreated menu keeps the mode that
        // was last chosen.
        itm = menu.findItem(R.id.profile_update).setIcon(null).setVisible(true).setTitle(setTextWithColor(isDelete))
                .setOnMenuItemClickListener(item -> {
                    // Flips the mode, relabels the item, then asks the controller to refresh its
                    // list so the rows follow the new mode.
                    isDelete = !isDelete;
                    item.setTitle(setTextWithColor(isDelete));
                    mController.notifyRvAdapter();
                    return true;
                });

        return true;
    }

    private void showConfirmExitDialog() {
        // The prompt appears only when the registration list has entries; with an empty list the
        // screen closes at once.
        if (!mController.manager.getRequest().getRegistrationList().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.registration_clear_title)
                    .setMessage(getString(R.string.registration_clear_message))
                    .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                        // This calls super.onBackPressed rather than onBackPressed, because the
                        // overridden onBackPressed would just show this dialog again.
                        super.onBackPressed();
                    })
                    .setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * The parameter picks the label: true gives Done and false gives Delete. The red span covers
     * the whole text, from 0 to its length.
     */
    SpannableString setTextWithColor(boolean isDone) {
        SpannableString spannableString = new SpannableString((isDone) ? "Done" : "Delete");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Takes the combined request from the controller's manager, logs it as JSON, then posts it
     * with the loading dialog shown.
     */
    public void registerVirtualRun() {
        VirtualRunRegisterV2Request apiRequest = mController.manager.getAPIRequest();
        Logger.json(UGson.flatten(apiRequest));

        HLoading.Dialog.Show(this);
        HAPI.getInstance().POST(new Container(C.URL.App.MULTIPLE_REGISTER_VIRTUAL_RUN)
                .setHeaders(HAPI.getInstance().getHeader())
                .setRequestBody(apiRequest)
                .setOnResult((status, container, geeksone, exception) -> {
                    HLoading.Dialog.Hide();
                    if (status) {
                        mRegistrationResp = geeksone.getClazz(VirtualRunRegistrationResp.class);
                        if (mRegistrationResp != null) {
                            // The analytics event is sent for any parsed response, before isValid
                            // judges its content.
                            _Application.sendEvent(2, "Register Event", "Clicked", "Successful");
                            mRegistrationResp.isValid(this);
                        } else {
                            // A body that can't be parsed shows the raw response as a plain
                            // message, while a failed request below shows it as a critical error.
                            MDialog.Message(_Activity, geeksone.getResponse());
                        }

                    } else {
                        MDialog.CriticalError(_Activity, geeksone.getResponse());
                    }
                }));

    }

    public void validateCouponAPI() {
        HLoading.Dialog.Show(_Activity);

        // The server takes amounts in cents: a total of 45.50 is sent as 4550, rounded to the cent.
        mController.validateVoucherRequest.setAmount((int) Math.round(mController.mTotalPrice * 100));
        // selectedVoucherBean must already hold the chosen voucher; onActivityResult sets it
        // before calling this method.
        mController.validateVoucherRequest.setCode(mController.selectedVoucherBean.getCode());
        mController.validateVoucherRequest.setProductId(mController.getVoucherListRequest.getProductId());
        mController.validateVoucherRequest.setProductType(mController.getVoucherListRequest.getProductType());

        Logger.json(UGson.flatten(mController.validateVoucherRequest));

        HAPI.getInstance().POST(new Container(C.URL.App.VALIDATE_COUPON)
                .setHeaders(HAPI.getInstance().getHeader())
                .setRequestBody(mController.validateVoucherRequest)
                .setOnResult((status, container, geeksone, exception) -> {
                    HLoading.Dialog.Hide();
                    if (status) {
                        mController.resp = geeksone.getClazz(ValidateCouponResp.class);
                        if (mController.resp != null && mController.resp.isValid(this)) {
                            // Converts cents back to a decimal amount, so 4000 becomes 40.0.
                            mController.mDiscountedTotal = (double) mController.resp.getAfterDiscountPrice() / 100;
                            // Shows the discount with a leading minus. For example, 550 cents is
                            // passed as 5.5 into the rm format string.
                            findTextView(R.id.tvSummaryDiscount).setText(String.format("- " + getString(R.string.rm), (double) mController.resp.getTotalDiscount() / 100));
                            mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), (double) mController.resp.getAfterDiscountPrice() / 100));
                            findTextView(R.id.tvVoucherCode).setText(String.format(getString(R.string.voucher_applied), mController.resp.getCouponCode()));

                        } else {
                            // A refused or unreadable check takes the voucher off, as its remove
                            // link does.
                            find(R.id.tvRemove).callOnClick();
                            MDialog.Message(_Activity, geeksone.getResponse());
                        }
                    } else {
                        // A failed request also takes the voucher off before the critical error is
                        // shown.
                        find(R.id.tvRemove).callOnClick();
                        MDialog.CriticalError(_Activity, geeksone.getResponse());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, leave the screen's state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 153:
                case 154:// DONE with edit info page
                    // The item is made visible again because hideDeleteItem may have hidden it,
                    // and its title is redrawn from the current isDelete.
                    itm.setVisible(true).setTitle(setTextWithColor(isDelete));
                    mController.setAdditionalInfo();
                    break;

                case 142:
                    // Without data no voucher is applied, and the remove listener is not
                    // installed.
                    if (data != null) {
                        // Show discount text
                        find(R.id.llEmptyVoucher).setVisibility(View.GONE);
                        find(R.id.llVoucherApplied).setVisibility(View.VISIBLE);
                        find(R.id.llSummaryDiscount).setVisibility(View.VISIBLE);

                        mController.selectedVoucherBean = (VoucherBean) data.getSerializableExtra("selectedVoucher");
                        // The applied-voucher sections are shown before validation returns. The
                        // totals only change in the success path of validateCouponAPI; a failed
                        // check removes the voucher again through the listener set below.
                        validateCouponAPI();

                        // Besides the user's tap, the failure paths of validateCouponAPI trigger
                        // this through callOnClick.
                        find(R.id.tvRemove).setOnClickListener(v -> {
                            // Reset: the voucher and the validation response become empty objects,
                            // and the shown total goes back to mTotalPrice without a discount.
                            mController.selectedVoucherBean = new VoucherBean();

                            find(R.id.llEmptyVoucher).setVisibility(View.VISIBLE);
                            find(R.id.llVoucherApplied).setVisibility(View.GONE);
                            find(R.id.llSummaryDiscount).setVisibility(View.GONE);
                            mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), mController.mTotalPrice));
                            mController.resp = new ValidateCouponResp();

                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onPaymentResult(boolean success, int requestCode, int resultCode, Object object) {
        // On success the result object is not used. On failure it is cast to String, so a failed
        // payment must deliver its message as a String.
        if (success) {
            showSuccessDialog();
        } else {
            MDialog.Message(this, (String) object);
        }
    }

    public VirtualRunAdditionalInfoCtrl getController() {
        return mController;
    }

    /**
     * Requires the options menu to exist, since itm is dereferenced.
     */
    public void hideDeleteItem() {
        isDelete = false;
        itm.setVisible(false);
    }

    public void showSuccessDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.prompt, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so the dialog is left only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getString(R.string.reg_success));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(getString(R.string.register_participant_event_success));

        TextView btnTop = view.findViewById(R.id.dialog_btnTop);
        LinearLayout llTop = view.findViewById(R.id.llbtnTop);

        TextView btnBottom = view.findViewById(R.id.dialog_btnBottom);
        LinearLayout llBottom = view.findViewById(R.id.llbtnBottom);

        btnTop.setText(getString(R.string.btn_buy_merchandise));
        // Both buttons dismiss the dialog and start MainActivity with the same flags. Only the
        // startFragment extra differs: the top button passes 2.
        llTop.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(_Activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("startFragment", "2");
            startActivity(intent);
        });

        btnBottom.setText(getString(R.string.btn_more_event));
        llBottom.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(_Activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The bottom button passes 0 for startFragment.
            intent.putExtra("startFragment", "0");
            startActivity(intent);
        });
    }
}
