/*
 * Collects extra participant details for an event registration, lets the user apply a voucher, and
 * submits the registration with or without a payment step. onCreate passes the intent's request,
 * form details and holder position to EventAdditionalInfoCtrl, which holds the totals, the
 * participant list and the submit button. Submit checks the controller's validation, then either
 * opens the payment-method sheet or calls registerEvent directly. Choosing credit card or FPX
 * records a position on the controller before registering. A voucher picked with request code 142
 * is checked by validateCouponAPI, which rewrites the controller's discounted total and the
 * summary views; the remove link undoes this. The Delete/Done toggle lives in a public static
 * flag, so it outlives any single instance.
 */
package com.talbefen.moveon_android.activity.event;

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
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.SelectVoucherActivity;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.EventRegistrationResp;
import com.talbefen.moveon_android.api.response.ValidateCouponResp;
import com.talbefen.moveon_android.controller.event.EventAdditionalInfoCtrl;
import com.talbefen.moveon_android.ipay.CustomPaymentListener;
import com.talbefen.moveon_android.model.EventRegisterRequest;
import com.talbefen.moveon_android.model.GetVoucherListRequest;
import com.talbefen.moveon_android.model.ValidateVoucherRequest;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;
import com.talbefen.moveon_android.model.beans.VoucherBean;
import com.orhanobut.logger.Logger;

/**
 * Payment outcomes also arrive here through onPaymentResult, as a CustomPaymentListener.
 */
public class EventAdditionalInfoActivity extends BaseActivity implements CustomPaymentListener {
    /**
     * Static, so its value carries over between instances and is not reset in onCreate; only the
     * menu click and hideDeleteItem change it. The menu title reads "Done" while it is true and
     * "Delete" while it is false.
     */
    public static boolean isDelete;
    /**
     * Holds the last voucher validation result. The remove link resets it to an empty response,
     * and each validateCouponAPI callback replaces it.
     */
    public ValidateCouponResp resp;
    LinearLayout llBottomSheet, llCancel, llCreditCard, llFpx, llVoucher;
    EventRegisterRequest mRegistrationReq;
    EventRegistrationResp mRegistrationResp;
    EventAdditionalInfoCtrl mController;
    /**
     * The voucher row fills in the product id and type before it opens the picker.
     * validateCouponAPI later copies them, so they are set by the time a voucher comes back.
     */
    GetVoucherListRequest getVoucherListRequest;
    public ValidateVoucherRequest validateVoucherRequest;
    /**
     * An empty VoucherBean stands for no voucher applied; the remove link restores that state.
     */
    VoucherBean selectedVoucherBean;

    /**
     * Set in onCreateOptionsMenu, so onActivityResult and hideDeleteItem rely on the menu having
     * been created first.
     */
    private MenuItem itm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_additional_info);
        _SetToolbarTitle(getString(R.string.activity_additional_info));
        // Toolbar navigation uses the same confirmation as the system back button, so data can't
        // be dropped by either path without asking.
        _Toolbar.setNavigationOnClickListener(view -> showConfirmExitDialog());

        if (getIntent().getSerializableExtra("Object") != null)  mRegistrationReq = (EventRegisterRequest) getIntent().getSerializableExtra("Object");

        validateVoucherRequest = new ValidateVoucherRequest();
        getVoucherListRequest = new GetVoucherListRequest();
        selectedVoucherBean = new VoucherBean();
        resp = new ValidateCouponResp();

        mController = new EventAdditionalInfoCtrl(this);
        // The holder position falls back to -1 when the intent has no "holderPosition" extra.
        mController.setAdditionalInfo(mRegistrationReq, (EventDetailsBean) getIntent().getSerializableExtra("RegistrationFormDetails"), getIntent().getIntExtra("holderPosition", -1));

        llBottomSheet = findViewById(R.id.bottom_sheet);
        llCancel = findViewById(R.id.llCancel);
        llCreditCard = findViewById(R.id.llCreditCardPayment);
        llFpx = findViewById(R.id.llFpxPayment);
        llVoucher = findViewById(R.id.llVoucher);

        // The same behavior object is captured by the submit and cancel listeners, which expand
        // and hide the sheet.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(llBottomSheet);

        // The voucher row starts hidden, and nothing in this class shows it again.
        llVoucher.setVisibility(View.GONE);
        llVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventAdditionalInfoActivity.this, SelectVoucherActivity.class);
                getVoucherListRequest.setProductId(mRegistrationReq.getEventId());
                getVoucherListRequest.setProductType("event");
                // Sent in cents, for example a total of 12.50 becomes 1250. Rounded, since 19.90 * 100
                // is just below 1990 in floating point.
                getVoucherListRequest.setAmount((int) Math.round(mController.mTotalPrice * 100));
                intent.putExtra("voucherListReq", getVoucherListRequest);
                // Request code 142 sends the chosen voucher back to the voucher branch of
                // onActivityResult.
                startActivityForResult(intent, 142);
            }
        });

        mController.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController.validateAdditionalInfo()) {
                    // A total of 0.01 or less counts as free. For example, 0.00 skips the sheet
                    // and registers at once, while 0.02 opens the payment choices.
                    if (mController.mTotalPrice > 0.01) {
                        llBottomSheet.setVisibility(View.VISIBLE);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        // No payment needed, register directly
                        registerEvent();
                    }
                }else {
                    MDialog.Message(EventAdditionalInfoActivity.this, getString(R.string.error_minimum_1_participant));
                }
            }
        });

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


       llCreditCard.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The position is set before registerEvent, so the controller already holds the
               // chosen method when the request is built.
               mController.mSelectedPaymentMethodPosition = 0;
               //CreditCard
               registerEvent();
           }
       });
        llFpx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.mSelectedPaymentMethodPosition = 1;
                //FPX
                registerEvent();
            }
        });

    }

    @Override
    public void onBackPressed() {
        showConfirmExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // The title comes from the current static flag, so a toggle made earlier survives a menu
        // rebuild. Each click flips the flag, updates the title and asks the controller to refresh
        // its list.
        itm = menu.findItem(R.id.profile_update).setIcon(null).setVisible(true).setTitle(setTextWithColor(isDelete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                isDelete = !isDelete;
                item.setTitle(setTextWithColor(isDelete));
                mController.notifyRvAdapter();
                return true;
            }
        });
        return true;
    }

    /**
     * An empty request list means nothing would be lost, so the screen closes at once. Otherwise
     * OK calls the superclass back handling directly, which skips this class's override and stops
     * the dialog from reopening.
     */
    private void showConfirmExitDialog() {
        // Ask the user to confirm before discarding entered data
        if(!mController.mEventRegisterReqList.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.registration_clear_title)
                    .setMessage(getString(R.string.registration_clear_message))
                    .setPositiveButton(getString(R.string.btn_ok), (d, i) -> super.onBackPressed())
                    .setNegativeButton(getString(R.string.btn_cancel), (d, i) -> d.dismiss())
                    .create().show();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The red span runs from index 0 to the full length, so the whole word is colored.
     */
    SpannableString setTextWithColor(boolean isDone) {
        SpannableString spannableString = new SpannableString(isDone?"Done":"Delete");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * The loading dialog is hidden first in every branch. If the call succeeds and the body
     * parses, an analytics event is sent and the response's isValid decides what happens next. If
     * the body doesn't parse, the raw response is shown as a message; if the call fails, it is
     * shown as a critical error.
     */
    void registerEvent() {
        HLoading.Dialog.Show(_Activity);
        EventRegisterRequest.ParticipantList participantList =  mController.getEventRegisterRequest();
        Logger.json(new Gson().toJson(participantList));
        HAPI.getInstance().POST(new Container(C.URL.App.REGISTER_EVENT).setHeaders(HAPI.getInstance().getHeader()).setRequestBody(participantList).setOnResult(new OnResultListener() {
            @Override
            public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception e) {
                HLoading.Dialog.Hide();
                if (status) {
                    mRegistrationResp = geeksone.getClazz(EventRegistrationResp.class);
                    if(mRegistrationResp != null) {
                            _Application.sendEvent(2, "Register Event", "Clicked", "Successful");
                            mRegistrationResp.isValid(EventAdditionalInfoActivity.this);
                    }else{
                        MDialog.Message(_Activity, geeksone.getResponse());
                        }
                }else{
                    MDialog.CriticalError(_Activity, geeksone.getResponse());
                }
            }
        }));
    }

    /**
     * Checks the selected voucher against the current undiscounted total. The product id and type
     * come from getVoucherListRequest, which the voucher row filled in.
     */
    public void validateCouponAPI() { // Apply Voucher
        HLoading.Dialog.Show(_Activity);
        // Rounded to whole cents after scaling by 100.
        validateVoucherRequest.setAmount((int) Math.round(mController.mTotalPrice * 100));
        validateVoucherRequest.setCode(selectedVoucherBean.getCode());
        validateVoucherRequest.setProductId(getVoucherListRequest.getProductId());
        validateVoucherRequest.setProductType(getVoucherListRequest.getProductType());
        Logger.json(UGson.flatten(validateVoucherRequest));

        HAPI.getInstance().POST(new Container(C.URL.App.VALIDATE_COUPON).setHeaders(HAPI.getInstance().getHeader()).setRequestBody(validateVoucherRequest).setOnResult(new OnResultListener() {
            @Override
            public void OnResult(Boolean status, Container container, Geeksone geeksone, Exception e) {
                HLoading.Dialog.Hide();
                if (status) {
                    resp = geeksone.getClazz(ValidateCouponResp.class);
                    // Only a response that passes isValid updates the discounted total, the
                    // discount line, the summary total and the applied code. Otherwise the voucher
                    // is taken off, as its remove link does, and the server message is shown.
                    if (resp != null && resp.isValid(EventAdditionalInfoActivity.this)) {
                        // The server gives amounts in cents, so 1150 becomes 11.50. mTotalPrice is
                        // left unchanged, which lets the remove link show the original total
                        // again.
                        mController.mDiscountedTotal = resp.getAfterDiscountPrice() / 100.00;
                        // For example, a total discount of 350 cents is shown as a minus sign
                        // followed by the currency format applied to 3.50.
                        findTextView(R.id.tvSummaryDiscount).setText(String.format("- " + getString(R.string.rm), (resp.getTotalDiscount()) / 100.00));
                        mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), resp.getAfterDiscountPrice() / 100.00));
                        findTextView(R.id.tvVoucherCode).setText(String.format(getString(R.string.voucher_applied), resp.getCouponCode()));
                    } else {
                        find(R.id.tvRemove).callOnClick();
                        MDialog.Message(_Activity, geeksone.getResponse());
                    }
                } else {
                    find(R.id.tvRemove).callOnClick();
                    MDialog.CriticalError(_Activity, geeksone.getResponse());
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Codes 153 and 154 both return an updated request, form details and holder position.
            // These reset the controller and make the Delete/Done item visible again with its
            // current title.
            if (requestCode == 154 || requestCode == 153) {
                itm.setVisible(true).setTitle(setTextWithColor(isDelete));
                mController.setAdditionalInfo((EventRegisterRequest) data.getSerializableExtra("Object"),
                        (EventDetailsBean) data.getSerializableExtra("RegistrationFormDetails"),
                        data.getIntExtra("holderPosition", -1));
            }

            // The panels switch to the applied state before validation answers. A rejected or
            // failed validation then switches them back through the remove link.
            if (requestCode == 142 && data != null) { // Select Vouchers
                find(R.id.llEmptyVoucher).setVisibility(View.GONE);
                find(R.id.llVoucherApplied).setVisibility(View.VISIBLE);
                find(R.id.llSummaryDiscount).setVisibility(View.VISIBLE);

                // The voucher is stored before validateCouponAPI runs, because that method reads
                // its code.
                selectedVoucherBean = (VoucherBean) data.getSerializableExtra("selectedVoucher");

                validateCouponAPI();

                // The listener is installed when a voucher is picked. It clears the selection and
                // the stored response, hides the applied and discount panels, and shows
                // mTotalPrice as the summary total again.
                find(R.id.tvRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedVoucherBean = new VoucherBean();
                        find(R.id.llEmptyVoucher).setVisibility(View.VISIBLE);
                        find(R.id.llVoucherApplied).setVisibility(View.GONE);
                        find(R.id.llSummaryDiscount).setVisibility(View.GONE);
                        mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), mController.mTotalPrice));
                        resp = new ValidateCouponResp();
                    }
                });
            }
        }
    }

    /**
     * On failure the object is cast to String and shown as the message.
     */
    @Override
    public void onPaymentResult(boolean isSuccess, int requestCode, int resultCode, Object object) {
        if(isSuccess)showSuccessDialog();
        else MDialog.Message(this, (String) object);
    }

    public EventAdditionalInfoCtrl getController() {
        return mController;
    }

    /**
     * Turns the toggle off and hides its menu item. This needs itm to have been set by
     * onCreateOptionsMenu.
     */
    public void hideDeleteItem() {
        isDelete = false;
        itm.setVisible(false);
    }

    /**
     * Shows a dialog the user can't dismiss, with two ways out. Both buttons return to
     * MainActivity with the clear flags; "startFragment" is "2" for the merchandise button and "0"
     * for the more-events button.
     */
    public void showSuccessDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.prompt, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setView(view);
        alertDialog.show();

        ((TextView) (view.findViewById(R.id.dialog_title))).setText(getString(R.string.reg_success));
        ((TextView) (view.findViewById(R.id.dialog_message))).setText(getString(R.string.register_participant_event_success));

        TextView btnTop = view.findViewById(R.id.dialog_btnTop);
        LinearLayout llTop = view.findViewById(R.id.llbtnTop);
        TextView btnBottom = view.findViewById(R.id.dialog_btnBottom);
        LinearLayout llBottom = view.findViewById(R.id.llbtnBottom);
        btnTop.setText(getString(R.string.btn_buy_merchandise));
        llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(EventAdditionalInfoActivity.this._Activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("startFragment", "2");
                startActivity(intent);
            }
        });

        btnBottom.setText(getString(R.string.btn_more_event));
        llBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(EventAdditionalInfoActivity.this._Activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("startFragment", "0");
                startActivity(intent);
            }
        });
    }
}
