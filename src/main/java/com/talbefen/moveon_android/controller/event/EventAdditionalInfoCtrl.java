/*
 * Keeps the list of participants for one event registration, shows them in a RecyclerView and
 * keeps the price summary up to date. Participants come back from the registration form through
 * setAdditionalInfo, which either appends one or replaces one at a position and then recalculates
 * the totals. mEventRegisterReqList and mCategoryNameList are parallel lists: entries at the same
 * index belong to the same participant, and every add, replace and delete touches both.
 * getEventRegisterRequest turns the stored entries into the outgoing payload. Only the activity
 * constructor looks up the views, so the methods that touch them need a controller built that way.
 */
package com.talbefen.moveon_android.controller.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.event.EventAdditionalInfoActivity;
import com.talbefen.moveon_android.activity.event.EventRegistrationActivity;
import com.talbefen.moveon_android.model.EventRegisterRequest;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class EventAdditionalInfoCtrl extends BaseController {

    /**
     * Set only by the activity constructor; the cast throws ClassCastException unless the activity
     * is an EventAdditionalInfoActivity.
     */
    EventAdditionalInfoActivity mActivity;
    public Button btnAddParticipant, btnSubmit;
    public TextView tvSummaryTotal;
    TextView tvSummarySubTotal, tvSummaryPostageFee, tvPostageTitle;
    LinearLayout llApplyVoucher;

    EventRegisterRequest mEventRegisterReq;
    EventDetailsBean mEventRegFormDetails;

    /**
     * Sum of every participant's event fee plus postage fee, recomputed on each add, edit or
     * delete.
     */
    public double mTotalPrice;
    public double mDiscountedTotal;
    /**
     * Index into R.array.payment_id_array that getPaymentId reads, so it must stay within that
     * array's bounds.
     */
    public int mSelectedPaymentMethodPosition;
    /**
     * Category names in the same order as mEventRegisterReqList; the adapter reads both lists with
     * the same position.
     */
    public List<String> mCategoryNameList = new ArrayList<>();
    public List<EventRegisterRequest> mEventRegisterReqList = new ArrayList<>();
    RecyclerView rvParticipant;
    AppCompatSpinner spnPayment;

    public EventAdditionalInfoCtrl(BaseFragment fragment) {
        super(fragment);
    }

    public EventAdditionalInfoCtrl(BaseActivity activity) {
        super(activity);

        this.mActivity = (EventAdditionalInfoActivity) activity;

        tvSummarySubTotal = mActivity.find(R.id.tvSummarySubTotal);
        tvPostageTitle = mActivity.find(R.id.tvPostageTitle);
        tvSummaryPostageFee = mActivity.find(R.id.tvSummaryPostageFee);
        tvSummaryTotal = mActivity.find(R.id.tvSummaryTotal);
        btnSubmit = mActivity.find(R.id.btnSubmit);
        btnAddParticipant = mActivity.find(R.id.btnAddParticipant);


        rvParticipant = mActivity.find(R.id.rvParticipant);
        rvParticipant.setLayoutManager(new LinearLayoutManager(mActivity));
        // Turning nested scrolling off lets the list scroll with its parent container instead of
        // on its own.
        rvParticipant.setNestedScrollingEnabled(false);

        btnAddParticipant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, EventRegistrationActivity.class);
                intent.putExtra("returnResult", true);
                intent.putExtra("Object", mEventRegFormDetails);
                // The index a new participant would take, for example 2 when two are already
                // listed.
                intent.putExtra("holderPosition", mEventRegisterReqList.size());
                // Request code 153 marks an add; editing an existing row uses 154.
                mActivity.startActivityForResult(intent, 153);
            }
        });
    }

    /**
     * add or replace participant request data
     *
     * @param eventRegisterReq request data
     * @param eventRegFormDetails details data
     * @param holderPosition position of the participant to replace, or -1 to add a new one
     */
    public void setAdditionalInfo(EventRegisterRequest eventRegisterReq, EventDetailsBean eventRegFormDetails, int holderPosition) {
        this.mEventRegisterReq = eventRegisterReq;
        // The latest form details are kept so later add and edit intents can pass them back to the
        // form.
        this.mEventRegFormDetails = eventRegFormDetails;

        // With -1 the entry is appended and a fresh adapter is attached, which also creates the
        // adapter the first time.
        if (holderPosition == -1) {
            mCategoryNameList.add(eventRegFormDetails.getSelectedCategory().getName());
            mEventRegisterReqList.add(eventRegisterReq);

            rvParticipant.setVisibility(View.VISIBLE);
            rvParticipant.setAdapter(new ParticipantAdapter());
        } else {
            // Replacing needs a position between 0 and size - 1 and an adapter already attached by
            // an earlier add; otherwise this throws.
            mEventRegisterReqList.set(holderPosition, eventRegisterReq);
            mCategoryNameList.set(holderPosition, eventRegFormDetails.getSelectedCategory().getName());
            rvParticipant.getAdapter().notifyItemChanged(holderPosition);
        }

        //calculate summary info
        calculateTotalAmount();
    }

    /**
     * notify rvAdapter on data changed
     */
    public void notifyRvAdapter() {
        // The adapter exists only after the first participant is added, so this is a no-op before
        // then.
        if (rvParticipant.getAdapter() != null) {
            rvParticipant.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Creates list of request data
     *
     * @return New request data
     */
    public EventRegisterRequest.ParticipantList getEventRegisterRequest() {
        // Builds new request objects rather than handing out the stored ones, so clearing fields
        // below leaves the stored list unchanged.
        EventRegisterRequest.ParticipantList participantList = new EventRegisterRequest.ParticipantList();
        List<EventRegisterRequest> eventRegisterReqList = new ArrayList<>();

        for (int i = 0; i < mEventRegisterReqList.size(); i++) {
            EventRegisterRequest eventRegisterReq = new EventRegisterRequest();
            eventRegisterReq.setEventId(mEventRegisterReqList.get(i).getEventId());
            eventRegisterReq.setAddress(mEventRegisterReqList.get(i).getAddress());
            eventRegisterReq.setApparelSize(mEventRegisterReqList.get(i).getApparelSize());
            eventRegisterReq.setCategoryId(mEventRegisterReqList.get(i).getCategoryId());
            eventRegisterReq.setDescription(mEventRegisterReqList.get(i).getDescription());
            eventRegisterReq.setDob(mEventRegisterReqList.get(i).getDob());
            eventRegisterReq.setEmail(mEventRegisterReqList.get(i).getEmail());
            eventRegisterReq.setEmergencyContactName(mEventRegisterReqList.get(i).getEmergencyContactName());
            eventRegisterReq.setEmergencyContactPhoneNo(mEventRegisterReqList.get(i).getEmergencyContactPhoneNo());
            eventRegisterReq.setEmergencyContactRelation(mEventRegisterReqList.get(i).getEmergencyContactRelation());
            eventRegisterReq.setGender(mEventRegisterReqList.get(i).getGender());
            eventRegisterReq.setIdCard(mEventRegisterReqList.get(i).getIdCard());
            eventRegisterReq.setName(mEventRegisterReqList.get(i).getName());
            eventRegisterReq.setPhoneNo(mEventRegisterReqList.get(i).getPhoneNo());
            eventRegisterReq.setPostageId(mEventRegisterReqList.get(i).getPostageId());
            // Fees and postage country are left out of the payload; the stored entries keep their
            // fees for the summary.
            eventRegisterReq.setEventFee(null);
            eventRegisterReq.setPostageFee(null);
            eventRegisterReq.setPostageCountry(null);
            eventRegisterReqList.add(eventRegisterReq);
        }

        participantList.setRegisterParticipantEventDetailList(eventRegisterReqList);
        // The coupon the last check accepted: none after a refused check or once it is removed.
        participantList.setCoupon(mActivity.resp.getCouponCode());

        return participantList;
    }

    /**
     * Calculate the total amount of eventFee and PostageFee
     */
    private void calculateTotalAmount() {
        //block max participant by 10
        if (mEventRegisterReqList.size() < 10) {
            // Nine participants keep the add button visible; the tenth hides it, and a delete
            // brings it back.
            btnAddParticipant.setVisibility(View.VISIBLE);
        } else {
            btnAddParticipant.setVisibility(View.GONE);
        }

        // Example: two participants with fees 50 and 60 and postage 8 and 0 give a subtotal of
        // 110, postage of 8 and a total of 118; an empty list gives zeros.
        double tempTotalAmount = 0.0, tempTotalPostage = 0.0;
        //calculate summary
        for (EventRegisterRequest itm : mEventRegisterReqList) {
            tempTotalAmount += itm.getEventFee();

            tempTotalPostage += itm.getPostageFee();
        }

        mTotalPrice = tempTotalAmount + tempTotalPostage;

        tvSummarySubTotal.setText(UFormat.format(mActivity.getString(R.string.rm), tempTotalAmount));
        tvPostageTitle.setText(mActivity.getText(R.string.summary_postage_fee));
        tvSummaryPostageFee.setText(UFormat.format(mActivity.getString(R.string.rm), tempTotalPostage));

        //check if has coupon
        if (mActivity.resp.getCouponCode() != null)
            mActivity.validateCouponAPI();
        else
            tvSummaryTotal.setText(UFormat.format(mActivity.getString(R.string.rm), mTotalPrice));
    }

    /**
     * Caches the views of one participant row so binding does not look them up again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llParticipant;
        TextView tvParticipantName, tvEventTitle;
        View vDivider;
        ImageView ivDelete;

        CustomViewHolder(View v) {
            super(v);
            ivDelete = v.findViewById(R.id.ivDelete);
            vDivider = v.findViewById(R.id.vDivider);
            llParticipant = v.findViewById(R.id.llParticipant);
            tvParticipantName = v.findViewById(R.id.tvParticipantName);
            tvEventTitle = v.findViewById(R.id.tvEventTitle);
        }
    }

    /**
     * Rows come from the two parallel lists by position, and the row count follows
     * mEventRegisterReqList.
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
                EventRegisterRequest itm = mEventRegisterReqList.get(position);

                // The divider is hidden on the last row only.
                holder.vDivider.setVisibility(position == mEventRegisterReqList.size() - 1 ? View.GONE : View.VISIBLE);
                // The delete icon follows the activity's static flag; notifyRvAdapter rebinds the
                // rows after that flag changes.
                holder.ivDelete.setVisibility(EventAdditionalInfoActivity.isDelete ? View.VISIBLE : View.GONE);
                holder.tvParticipantName.setText(itm.getName());
                // The subtitle reads the category name and the upper-cased apparel size, for
                // example "10K, M".
                holder.tvEventTitle.setText(String.format("%s, %s", mCategoryNameList.get(position), itm.getApparelSize().toUpperCase()));

                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.event_delete_participant)
                                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The same position is removed from both lists so they
                                        // stay aligned, then the totals are recalculated.
                                        mCategoryNameList.remove(holder.getAdapterPosition());
                                        mEventRegisterReqList.remove(holder.getAdapterPosition());
                                        notifyItemRemoved(holder.getAdapterPosition());

                                        calculateTotalAmount();

                                        // With no participants left, delete mode is closed and the
                                        // list is hidden.
                                        if (mCategoryNameList.size() == 0 && mEventRegisterReqList.size() == 0) {
                                            mActivity.hideDeleteItem();
                                            rvParticipant.setVisibility(View.GONE);
                                        }

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });

                holder.llParticipant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, EventRegistrationActivity.class);
                        intent.putExtra("returnResult", true);
                        intent.putExtra("Object", mEventRegFormDetails);
                        // Passes the row's current adapter position, so an edit still targets the
                        // right index after earlier rows were deleted.
                        intent.putExtra("editData", itm);
                        intent.putExtra("holderPosition", holder.getAdapterPosition());
                        mActivity.startActivityForResult(intent, 154);
                    }
                });
            } catch (Exception e) {
                // Any failure while binding is only printed, leaving that row partly bound.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mEventRegisterReqList.size();
        }
    }

    /**
     * Validate that at least one participant has been added
     *
     * @return true if the participant list is not empty
     */
    public boolean validateAdditionalInfo() {
        // False before the first add, when no adapter exists, and after every participant has been
        // deleted.
        return (rvParticipant.getAdapter() != null && rvParticipant.getAdapter().getItemCount() != 0);
    }

    public String getPaymentId() {
       // The spinner position picks the payment id at the same index of the resource array.
       String[] values = mActivity.getResources().getStringArray(R.array.payment_id_array);
        return values[mSelectedPaymentMethodPosition];
    }
}
