/*
 * Shows one merchandise item and turns a purchase into an order, with an optional voucher
 * discount. onCreate reads the item from the intent, hands it to MerchandiseDetailsCtrl and wires
 * the buttons. The buy button and both payment rows lead to saveOrder, which posts the order. The
 * reply either opens an iPay payment, whose outcome comes back through onPaymentResult, or goes
 * straight to the success dialog. A voucher picked in SelectVoucherActivity returns through
 * onActivityResult, where validateCouponAPI checks it and updates the discount and total shown
 * through the controller.
 */
package com.talbefen.moveon_android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cheese.geeksone.core.Container;
import com.cheese.geeksone.core.Geeksone;
import com.cheese.geeksone.core.OnResultListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.acore.util.UFormValidator;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.ValidateCouponResp;
import com.talbefen.moveon_android.controller.MerchandiseDetailsCtrl;
import com.talbefen.moveon_android.ipay.CustomPaymentListener;
import com.talbefen.moveon_android.ipay.IPayCtrl;
import com.talbefen.moveon_android.model.GetVoucherListRequest;
import com.talbefen.moveon_android.model.ValidateVoucherRequest;
import com.talbefen.moveon_android.model.beans.MerchandiseBean;
import com.talbefen.moveon_android.model.beans.MerchandiseOrderBean;
import com.talbefen.moveon_android.model.beans.ProfileBean;
import com.talbefen.moveon_android.model.beans.VoucherBean;
import com.orhanobut.logger.Logger;

public class MerchandiseDetailsActivity extends BaseActivity implements CustomPaymentListener
{
	/**
	 * Holds the price state read here: mTotalPrice, mDiscountedTotal, the summary total view and
	 * the chosen payment method position.
	 */
	MerchandiseDetailsCtrl mController;

	MerchandiseBean bean;
	/**
	 * Reply to the last order save; it supplies the iPay keys, reference, amount and callback URL.
	 */
	MerchandiseOrderBean mMerchandiseResp;

	LinearLayout llBottomSheet;
	LinearLayout llCancel;
	LinearLayout llCreditCard;
	LinearLayout llFpx;
	LinearLayout llEmptyVoucher;
	LinearLayout llVoucherApplied;
	LinearLayout llVoucher;
	LinearLayout llSummaryDiscount;
	TextView tvRemove;
	TextView tvVoucherCode;
	TextView tvSummaryDiscount;

	/**
	 * Voucher from the latest pick; a blank VoucherBean means none is applied.
	 */
	VoucherBean selectedVoucherBean;
	public ValidateVoucherRequest validateVoucherRequest;
	GetVoucherListRequest getVoucherListRequest;
	/**
	 * Latest coupon check result, replaced by a new empty object when the voucher is removed.
	 */
	public ValidateCouponResp resp;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_details);

		// The caller must pass a MerchandiseBean under "Object", or the next line fails on null.
		bean = (MerchandiseBean) getIntent().getSerializableExtra("Object");
		_SetToolbarTitle(bean.getName());
		mController = new MerchandiseDetailsCtrl(this);
		mController.setMerchandiseDetails(bean);

		selectedVoucherBean = new VoucherBean();
		validateVoucherRequest = new ValidateVoucherRequest();
		getVoucherListRequest = new GetVoucherListRequest();
		resp = new ValidateCouponResp();

		llBottomSheet = findViewById(R.id.bottom_sheet);
		llCancel = findViewById(R.id.llCancel);
		llCreditCard = findViewById(R.id.llCreditCardPayment);
		llFpx = findViewById(R.id.llFpxPayment);
		llEmptyVoucher = findViewById(R.id.llEmptyVoucher);
		llVoucherApplied = findViewById(R.id.llVoucherApplied);
		llSummaryDiscount = findViewById(R.id.llSummaryDiscount);
		llVoucher = findViewById(R.id.llVoucher);
		tvRemove = findViewById(R.id.tvRemove);
		tvVoucherCode = findViewById(R.id.tvVoucherCode);
		tvSummaryDiscount = findViewById(R.id.tvSummaryDiscount);

		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);

		// The voucher row starts hidden, so its click handler runs only once something shows the
		// row.
		llVoucher.setVisibility(View.GONE); //hide voucher

		llVoucher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPI.getInstance().isValidSession()){
					Intent i = new Intent(MerchandiseDetailsActivity.this, SelectVoucherActivity.class);
					// The product id and type stored here are reused later by validateCouponAPI
					// for the coupon check.
					getVoucherListRequest.setProductId(bean.getId());
					getVoucherListRequest.setProductType("merchandise");
					// Prices are sent in hundredths, so 12.50 becomes 1250, rounded to the cent.
					getVoucherListRequest.setAmount((int) Math.round(mController.mTotalPrice*100));
					i.putExtra("voucherListReq", getVoucherListRequest);
					// 142 is the request code onActivityResult checks to recognise a returned
					// voucher.
					startActivityForResult(i, 142);
				} else {
					Intent i = new Intent(MerchandiseDetailsActivity.this, LoginActivity.class);
					startActivity(i);
				}

			}
		});

		mController.getBtnBuy().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The order is only sent once every delivery field passes; otherwise a generic
				// incomplete-details alert is shown.
				if (validateDeliveryDetails()) {
					_Application.sendEvent(2, "Buy Merchandise", "Clicked", "");
					checkContactPermission();
				} else {
					_GetAlertDialogBuilder(getString(R.string.merchandise_incomplete_details)).show();
				}
			}
		});

		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			}
		});

		llCreditCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The method position is stored on the controller before saveOrder runs: 0 for
				// card and 1 for FPX.
				mController.mSelectedPaymentMethodPosition = 0;
				checkContactPermission();
			}
		});

		llFpx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.mSelectedPaymentMethodPosition = 1;
				checkContactPermission();
			}
		});

	}

	/**
	 * Checks the delivery fields in a fixed order and stops at the first failure; it returns true
	 * only when all eight pass.
	 */
	private boolean validateDeliveryDetails() {
		if (!UFormValidator.get().validateFullName())
			return false;

		if (!UFormValidator.get().validateEmail()) {
			return false;
		}

		if (!UFormValidator.get().validateMobileNumber())
			return false;

		if (!UFormValidator.get().validateAddress())
			return false;

		if (!UFormValidator.get().validatePostcode())
			return false;

		if (!UFormValidator.get().validateCity())
			return false;

		if (!UFormValidator.get().validateState())
			return false;

		if (!UFormValidator.get().validateCountry())
			return false;

		return true;

	}

	/**
	 * Only forwards to saveOrder; it asks for no permission.
	 */
	private void checkContactPermission() {
		saveOrder();
	}

	/**
	 * Without a valid session it opens login instead, and nothing is sent.
	 */
	public void saveOrder() {

		if (HAPI.getInstance().isValidSession()) {

			// The loading dialog stays up until the reply arrives; the callback hides it first on
			// both success and failure.
			HLoading.Dialog.Show(this);

			// Builds the order request once for logging and again for the request body.
			Logger.json(UGson.flatten(mController.getOrderRequest()));

			HAPI.getInstance().POST(new Container(C.URL.App.SAVE_MERCHANDISE_ORDER)

					.setHeaders(HAPI.getInstance().getHeader())
					.setRequestBody(mController.getOrderRequest())

					.setOnResult(new
											 OnResultListener() {
												 @Override
												 public void OnResult(Boolean isSuccess, Container mContainer, Geeksone mGeeksone, Exception mException) {

													 HLoading.Dialog.Hide();

													 if (isSuccess) {

														 // A successful HTTP reply can still carry a refused
														 // order; getCode tells the two apart.
														 mMerchandiseResp = mGeeksone.getClazz(MerchandiseOrderBean.class);

														 if (mMerchandiseResp.getCode()) {

															 // The amount comes in hundredths, so 1250 is paid as
															 // 12.50; a zero amount needs no payment and shows
															 // success at once.
															 if (mMerchandiseResp.getPaymentAmount() > 0) {

																 try {
																	 // Clearing the listener list first means only this
																	 // activity receives the next onPaymentResult.
																	 IPayCtrl.getListener().clear();
																	 IPayCtrl.getListener().add(MerchandiseDetailsActivity.this);

																	 // The payer details come from the first contact of
																	 // the stored profile. An empty contact list or a
																	 // missing profile throws here, and the catch below
																	 // reports it as a failed payment.
																	 IPayCtrl.makePayment(_Activity,
																			 mMerchandiseResp.getIpayMerchantKey(),
																			 mMerchandiseResp.getIpayMerchantCode(),
																			 mMerchandiseResp.getPaymentRefId(),
																			 ((double) mMerchandiseResp.getPaymentAmount()) / 100,
																			 mController.getPaymentId(),
																			 mMerchandiseResp.getCallbackURL(),
																			 Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getName(),
																			 "MoveOn Desc",
																			 Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getMemberContactInfos().get(0).getEmailAddress(),
																			 Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getMemberContactInfos().get(0).getPhoneNo());

																 } catch (Exception e) {
																	 e.printStackTrace();
																	 MDialog.Message(_Activity, getString(R.string.error_payment_failed));
																 }

															 } else {
																 showSuccessDialog();
															 }
														 } else {

															 // The server's own message explains the refused
															 // order.
															 MDialog.Message(_Activity, mMerchandiseResp.getMessage());
														 }
													 } else {
														 MDialog.CriticalError(_Activity, mGeeksone.getResponse());
													 }
												 }
											 }
					));


		} else {
			Intent i = new Intent(MerchandiseDetailsActivity.this, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Called by iPay through the listener registered in saveOrder.
	 */
	@Override
	public void onPaymentResult(boolean isSuccess, int requestCode, int resultCode, Object object) {

		if (isSuccess) {
			showSuccessDialog();
			_Application.sendEvent(2, "Buy Merchandise", "Clicked", "Successful");
		} else {
			// On failure the result object must be the error text, as it is cast to String.
			MDialog.Message(this, (String) object);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results with any other request code, or a cancelled picker, leave the voucher state
		// untouched.
		if (resultCode == RESULT_OK && requestCode == 142) {

			if (data != null) {
				// The applied-voucher views are shown before the check finishes; a failed check
				// hides them again through the remove link.
				llEmptyVoucher.setVisibility(View.GONE);
				llVoucherApplied.setVisibility(View.VISIBLE);
				llSummaryDiscount.setVisibility(View.VISIBLE);
				selectedVoucherBean = (VoucherBean) data.getSerializableExtra("selectedVoucher");



				validateCouponAPI();
				// The remove link gets its listener only once a voucher has come back, so it does
				// nothing before then.
				tvRemove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedVoucherBean = new VoucherBean();
						llEmptyVoucher.setVisibility(View.VISIBLE);
						llVoucherApplied.setVisibility(View.GONE);
						llSummaryDiscount.setVisibility(View.GONE);
						// Removal restores the undiscounted total formatted with the rm string.
						mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), mController.mTotalPrice));
						resp = new ValidateCouponResp();
					}
				});

			}

		}
	}

	private void showSuccessDialog() {

		View mLayout = LayoutInflater.from(this).inflate(R.layout.prompt, null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		// The dialog can't be cancelled, so the user must leave through one of its two buttons.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setView(mLayout);
		mAlertDialog.show();

		final TextView dialog_btnTop = mLayout.findViewById(R.id.dialog_btnTop);
		final LinearLayout llbtnTop = mLayout.findViewById(R.id.llbtnTop);

		final TextView dialog_btnBottom = mLayout.findViewById(R.id.dialog_btnBottom);
		final LinearLayout llbtnBottom = mLayout.findViewById(R.id.llbtnBottom);


		TextView title = mLayout.findViewById(R.id.dialog_title);
		title.setText(getString(R.string.purchase_success));

		TextView description = mLayout.findViewById(R.id.dialog_message);
		description.setText(getString(R.string.order_placed_success));


		//Button control
		dialog_btnTop.setText(getString(R.string.btn_more_event));
		llbtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				Intent i = new Intent(_Activity, MainActivity.class);
				// Clearing the task returns to a fresh MainActivity with nothing behind it; "0"
				// names the fragment it opens.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("startFragment", "0");
				startActivity(i);
			}
		});

		dialog_btnBottom.setText(getString(R.string.btn_buy_merchandise));
		llbtnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				Intent i = new Intent(_Activity, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Same as the top button, but it opens fragment "2".
				i.putExtra("startFragment", "2");
				startActivity(i);
			}
		});
	}

	/**
	 * Posts the chosen code with the current price in hundredths and the product id and type saved
	 * when the voucher list was opened.
	 */
	public void validateCouponAPI() {
		HLoading.Dialog.Show(_Activity);

		validateVoucherRequest.setAmount((int) Math.round(mController.mTotalPrice*100));
		validateVoucherRequest.setCode(selectedVoucherBean.getCode());
		validateVoucherRequest.setProductId(getVoucherListRequest.getProductId());
		validateVoucherRequest.setProductType(getVoucherListRequest.getProductType());

		Logger.json(UGson.flatten(validateVoucherRequest));

		HAPI.getInstance().POST(new Container(C.URL.App.VALIDATE_COUPON)

				.setHeaders(HAPI.getInstance().getHeader())

				.setRequestBody(validateVoucherRequest)

				.setOnResult(new
										 OnResultListener() {
											 @Override
											 public void OnResult(Boolean isSuccess, Container mContainer, Geeksone mGeeksone, Exception mException) {
												 HLoading.Dialog.Hide();


											if (isSuccess) {
												resp = mGeeksone.getClazz(ValidateCouponResp.class);

												// isValid takes the activity, so the response can
												// judge itself in this screen's context before the
												// discount is used.
												if(resp != null && resp.isValid(MerchandiseDetailsActivity.this)) {

													// Server prices are in hundredths; an after-discount
													// price of 1000 becomes 10.0 for the controller and
													// the total label.
													mController.mDiscountedTotal = resp.getAfterDiscountPrice()/100.0;
													// A total discount of 250 appears as 2.50 through
													// the rm format, prefixed with "- ".
													tvSummaryDiscount.setText(String.format("- "+getString(R.string.rm), resp.getTotalDiscount()/100.0));
													mController.tvSummaryTotal.setText(UFormat.format(getString(R.string.rm), resp.getAfterDiscountPrice()/100.0));
													tvVoucherCode.setText(String.format(getString(R.string.voucher_applied), resp.getCouponCode()));

												} else {

													// A refused or unreadable check takes the voucher off, as its
													// remove link does.
													tvRemove.callOnClick();
													MDialog.Message(_Activity, mGeeksone.getResponse());
												}

											} else {

												// A failed request also drops the voucher before the
												// critical-error dialog shows the raw response.
												tvRemove.callOnClick();
												MDialog.CriticalError(_Activity, mGeeksone.getResponse());
											}

											 }
										 }
				));
	}
}
