/*
 * Controls the step where a virtual-run registration collects its participants, shows the price
 * summary and picks how to pay. It reads the shared VirtualRunRegistrationV2Manager for the run
 * details and the pending request, and keeps mCategoryNameList index-aligned with
 * registrationDetailsList so each participant row can show its category. Participants are added or
 * edited in VirtualRunRegistrationActivity and reported back through setAdditionalInfo, which
 * refreshes the list and recalculates the totals. Submitting first checks the participant count,
 * then either opens the payment bottom sheet or registers directly when nothing is owed. The
 * chosen payment row sets mSelectedPaymentMethodPosition, which getPaymentId turns into a payment
 * id.
 */
package com.talbefen.moveon_android.controller.virtual_run;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.VirtualRunRegistrationV2Manager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.SelectVoucherActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunAdditionalInfoActivity;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunRegistrationActivity;
import com.talbefen.moveon_android.api.response.ValidateCouponResp;
import com.talbefen.moveon_android.model.GetVoucherListRequest;
import com.talbefen.moveon_android.model.ValidateVoucherRequest;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Details;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Request;
import com.talbefen.moveon_android.model.beans.VirtualRunDetailsBean;
import com.talbefen.moveon_android.model.beans.VoucherBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VirtualRunAdditionalInfoCtrl extends BaseController {
    public VirtualRunRegistrationV2Manager manager;
    /**
     * Category name shown for each participant: index i belongs to registrationDetailsList entry
     * i, so both lists must grow, change and shrink together.
     */
    public List<String> mCategoryNameList = new ArrayList<>();
    public Button btnSubmit, btnAddParticipant;
    RecyclerView rvParticipant;
    public List<VirtualRunRegisterV2Details> registrationDetailsList = new ArrayList<>();
    VirtualRunDetailsBean virtualRunDetailsBean;
    VirtualRunRegisterV2Request virtualRunRequest;
    public LinearLayout llBottomSheet, llCancel, llCreditCard, llFpx, llVoucher;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Index into R.array.payment_id_array, set to 0 by the credit-card row and 1 by the FPX row
     * just before registering.
     */
    public int mSelectedPaymentMethodPosition;
    VirtualRunAdditionalInfoActivity mActivity;
    TextView tvSummarySubTotal, tvPostageTitle, tvSummaryPostageFee;
    public TextView tvSummaryTotal;
    /**
     * mTotalPrice holds event fees plus postage and is recomputed by calculateTotalAmount each
     * time the participant list changes.
     */
    public double mTotalPrice, mDiscountedTotal;
    public GetVoucherListRequest getVoucherListRequest;
    public VoucherBean selectedVoucherBean;
    public ValidateVoucherRequest validateVoucherRequest;
    /**
     * Latest coupon validation result. A non-null coupon code makes each total recalculation hand
     * off to validateCouponAPI instead of showing the plain total.
     */
    public ValidateCouponResp resp;

    public VirtualRunAdditionalInfoCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (VirtualRunAdditionalInfoActivity) activity;
        manager = VirtualRunRegistrationV2Manager.getInstance();
        virtualRunDetailsBean = manager.getVirtualRunDetailsBean();
        virtualRunRequest = manager.getRequest();
        getVoucherListRequest = new GetVoucherListRequest();
        selectedVoucherBean = new VoucherBean();
        validateVoucherRequest = new ValidateVoucherRequest();
        resp = new ValidateCouponResp();

        llBottomSheet = mActivity.findViewById(R.id.bottom_sheet);
        // The sheet's behaviour is attached to the layout's bottom-sheet view; the sheet is shown
        // and expanded only on a submit with a payment due, and hidden again by the cancel row.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        llCancel = mActivity.findViewById(R.id.llCancel);
        llCreditCard = mActivity.findViewById(R.id.llCreditCardPayment);
        llFpx = mActivity.findViewById(R.id.llFpxPayment);
        llVoucher = mActivity.findViewById(R.id.llVoucher);

        tvSummarySubTotal = mActivity.find(R.id.tvSummarySubTotal);
        tvPostageTitle = mActivity.find(R.id.tvPostageTitle);
        tvSummaryPostageFee = mActivity.find(R.id.tvSummaryPostageFee);
        tvSummaryTotal = mActivity.find(R.id.tvSummaryTotal);
        btnSubmit = mActivity.find(R.id.btnSubmit);
        btnAddParticipant = mActivity.find(R.id.btnAddParticipant);
        rvParticipant = mActivity.find(R.id.rvParticipant);

        rvParticipant.setLayoutManager(new LinearLayoutManager(mActivity));

        rvParticipant.setNestedScrollingEnabled(false);

        btnAddParticipant.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, VirtualRunRegistrationActivity.class);
            // -1 marks that no existing participant is selected, as opposed to the row position
            // set when a participant is tapped for editing.
            manager.setSelectedRequestPosition(-1);
            mActivity.startActivityForResult(intent, 153);
        });

        llVoucher.setVisibility(View.GONE);
        llVoucher.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, SelectVoucherActivity.class);
            getVoucherListRequest.setProductId(virtualRunRequest.getVirtualRunId());
            getVoucherListRequest.setProductType("virtual_run");
            // The voucher amount is sent in the smallest currency unit, rounded: a total of 25.50
            // becomes 2550.
            getVoucherListRequest.setAmount((int) Math.round(mTotalPrice * 100));
            intent.putExtra("voucherListReq", getVoucherListRequest);
            mActivity.startActivityForResult(intent, 142);
        });

        llCreditCard.setOnClickListener(v -> {
            // Each payment row records its index for getPaymentId and then registers immediately.
            mSelectedPaymentMethodPosition = 0;
            mActivity.registerVirtualRun();
        });

        llFpx.setOnClickListener(v -> {
            mSelectedPaymentMethodPosition = 1;
            mActivity.registerVirtualRun();
        });

        btnSubmit.setOnClickListener(v -> {
            // Nothing proceeds unless the participant count is valid, and the validator shows its
            // own error dialog. A total above 0.01 opens the payment sheet, while a total of 0.00
            // registers straight away without choosing a payment method.
            if (validateAdditionalInfo()) {
                //total price bottom sheet, more than 0 show else no
                if (mTotalPrice > 0.01) {
                    llBottomSheet.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mActivity.registerVirtualRun();
                }
            }
        });

        //hide the payment bottom sheet
        llCancel.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
    }

    public void setAdditionalInfo() {
        // Reloads the participant list from the manager's request, so the totals and the adapter
        // reflect the participant just added or edited.
        registrationDetailsList = manager.getRequest().getRegistrationList();
        int position = manager.getSelectedRequestPosition();

        VirtualRunDetailsBean.CategoriesItem selectedCategory = getSelectedCategory();

        // When adding, the new category name is appended to match the appended participant and a
        // new adapter is set. When editing, the name at the selected position is replaced and only
        // that row is rebound, which relies on the adapter set by an earlier add.
        if (manager.isAddingRequestDetails()) { //add participant
            mCategoryNameList.add(selectedCategory.getName());
            rvParticipant.setVisibility(View.VISIBLE);
            rvParticipant.setAdapter(new ParticipantAdapter());
        } else {
            mCategoryNameList.set(position, selectedCategory.getName()); //edit participant
            Objects.requireNonNull(rvParticipant.getAdapter()).notifyItemChanged(position);
        }

        calculateTotalAmount();
    }

    private VirtualRunDetailsBean.CategoriesItem getSelectedCategory() {
        // Falls back to a new, empty item when no category matches the request's category id, so
        // the caller never receives null.
        VirtualRunDetailsBean.CategoriesItem categoriesItem = new VirtualRunDetailsBean.CategoriesItem();
        int categoryId = manager.getRequest().getCategoryId();

        for (VirtualRunDetailsBean.CategoriesItem item : virtualRunDetailsBean.getCategories()) {
            if (item.getId() == categoryId) {
                categoriesItem = item;
                break;
            }
        }

        return categoriesItem;
    }

    /**
     * Full refresh of the participant rows; does nothing until the first added participant has set
     * an adapter.
     */
    public void notifyRvAdapter() {
        if (rvParticipant.getAdapter() != null) {
            rvParticipant.getAdapter().notifyDataSetChanged();
        }
    }

    private void calculateTotalAmount() {
        //if individual registration & registrationList.size is 1 remove add participant button
        btnAddParticipant.setVisibility(manager.isIndividualRegistration() && registrationDetailsList.size() == 1 ? View.GONE : View.VISIBLE);

        double subTotal = 0.0, postageFee = 0.0;

        // Null entries are skipped. For example, fees of 50 and 40 with postage of 10 and 0 give a
        // subtotal of 90, postage of 10 and a total of 100.
        for (VirtualRunRegisterV2Details virtualRunRegisterV2Details : registrationDetailsList) {
            if (virtualRunRegisterV2Details != null) {
                //for check participant price
                subTotal += virtualRunRegisterV2Details.getEventFee();
                postageFee += virtualRunRegisterV2Details.getPostageFee();
            }
        }

        //calculate total price
        mTotalPrice = subTotal + postageFee;

        //set to summary
        tvSummarySubTotal.setText(UFormat.format(mActivity.getString(R.string.rm), subTotal));
        tvPostageTitle.setText(mActivity.getText(R.string.summary_postage_fee));
        tvSummaryPostageFee.setText(UFormat.format(mActivity.getString(R.string.rm), postageFee));

        //check if coupon code not null then go to validate coupon
        if (resp.getCouponCode() != null) {
            // The plain total is not written here; the total label is left to the coupon
            // validation path.
            mActivity.validateCouponAPI();
        } else {
            tvSummaryTotal.setText(UFormat.format(mActivity.getString(R.string.rm), mTotalPrice));
        }
    }

    public boolean validateAdditionalInfo() {
        //1)if not team registration, exactly 1 participant is allowed. do not allow to proceed registration until user remove the extra participants
        //2)if team registration, minimum team is 2
        return validParticipantCount(manager.getRequest().getRegistrationList().size());
    }

    /**
     * Team registrations need at least two participants and other registrations exactly one, so an
     * individual registration with 0 or 2 entries fails with the one-participant message. On
     * failure an icon dialog with that message is shown, unless the activity is finishing.
     */
    private boolean validParticipantCount(int requestDetailsSize) {
        String message;
        boolean isValid;

        if (manager.isTeamRegistration()) {
            //minimum participant for team reg is 2
            isValid = requestDetailsSize > 1;
            message = mActivity.getString(R.string.team_min_participant);
        } else {
            isValid = requestDetailsSize == 1;
            message = mActivity.getString(R.string.error_minimum_1_participant);
        }

        if (!isValid) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_icon, null, false);
            AlertDialog dialog = new AlertDialog.Builder(mActivity).setPositiveButton("OK", null).setView(view).create();
            ((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.exclamation_mark);
            ((TextView) view.findViewById(R.id.tvMessage)).setText(message);

            if (mActivity != null && !mActivity.isFinishing())
                dialog.show();
        }

        return isValid;
    }

    public String getPaymentId() {
        // Maps the chosen payment row to its id in the string array. The index stays 0 if no row
        // was chosen, as on the free path that registers directly.
        return mActivity.getResources().getStringArray(R.array.payment_id_array)[mSelectedPaymentMethodPosition];
    }

    /**
     * Binds one row per participant from registrationDetailsList, reading the matching category
     * name by the same index.
     */
    private class ParticipantAdapter extends RecyclerView.Adapter<CustomViewHolder> {
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_participant, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int position) {
            try {
                VirtualRunRegisterV2Details bean = registrationDetailsList.get(position);

                //hide bottom divider for the last participant
                holder.vDivider.setVisibility(position == registrationDetailsList.size() - 1 ? View.GONE : View.VISIBLE);
                holder.tvParticipantName.setText(bean.getName());
                // Shows the category and the upper-cased apparel size together, e.g. "Fun Run,
                // XL".
                holder.tvEventTitle.setText(String.format("%s, %s", mCategoryNameList.get(position), bean.getApparelSize().toUpperCase()));

                // The activity's static isDelete flag decides the row's mode at bind time, so
                // switching modes takes a rebind such as notifyRvAdapter.
                if (VirtualRunAdditionalInfoActivity.isDelete) {    //click delete, delete participant
                    holder.ivDelete.setVisibility(View.VISIBLE);
                    holder.llParticipant.setOnClickListener(view -> {
                        new android.app.AlertDialog.Builder(mActivity).setMessage(R.string.event_delete_participant)
                                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                                    // Removes the same index from both parallel lists before
                                    // notifying the adapter, then recalculates the totals for the
                                    // shorter list.
                                    mCategoryNameList.remove(holder.getAdapterPosition());
                                    registrationDetailsList.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    calculateTotalAmount();

                                    // Once the last participant is gone, the trash action and the
                                    // list are hidden and the request's category id is cleared.
                                    if (mCategoryNameList.size() == 0 && registrationDetailsList.size() == 0) {
                                        mActivity.hideDeleteItem(); //hide trash can
                                        rvParticipant.setVisibility(View.GONE);
                                        manager.getRequest().setCategoryId(null);
                                    }

                                    dialog.dismiss();
                                }).setNegativeButton(R.string.btn_no, (dialog, which) -> dialog.dismiss()).show();
                    });
                } else {    //edit participant
                    holder.ivDelete.setVisibility(View.GONE);
                    holder.llParticipant.setOnClickListener(view -> {
                        Intent intent = new Intent(mActivity, VirtualRunRegistrationActivity.class);
                        // Records the tapped row so the registration screen edits that
                        // participant; setAdditionalInfo later replaces that row's category name.
                        manager.setSelectedRequestPosition(holder.getAdapterPosition());
                        mActivity.startActivityForResult(intent, 154);
                    });
                }
            } catch (Exception e) {
                // Any failure while binding, such as a missing category name or apparel size at
                // this index, is printed and leaves the row partly bound.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return registrationDetailsList.size();
        }
    }


    /**
     * Holds the views of one participant row, looked up once when the row is created.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;
        LinearLayout llParticipant;
        TextView tvParticipantName, tvEventTitle;
        View vDivider;

        CustomViewHolder(View itemView) {
            super(itemView);

            ivDelete = itemView.findViewById(R.id.ivDelete);
            vDivider = itemView.findViewById(R.id.vDivider);
            llParticipant = itemView.findViewById(R.id.llParticipant);
            tvParticipantName = itemView.findViewById(R.id.tvParticipantName);
            tvEventTitle = itemView.findViewById(R.id.tvEventTitle);
        }
    }
}
