/*
 * Drives a manual workout-submission screen. It wires the screen's views, lets the user pick
 * running or cycling, take or choose a photo, type a duration and a distance, and tick registered
 * events, then fills one request and hands it to the activity's submit. The tab picked in
 * changeTabColor sets mActivityType, which decides both the event list the adapter shows and the
 * category key setWorkingCategory looks up. The activity fills the event lists through the getters
 * and reports a photo through setPhotoTaken; validation passes only after that. Duration, distance
 * and speed are read from the text fields at the moment of submitting.
 */
package com.talbefen.moveon_android.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.acore.util.Validator;
import com.talbefen.moveon_android.activity.ManualSubmissionActivity;
import com.talbefen.moveon_android.model.SubmitVirtualRunRequest;
import com.talbefen.moveon_android.model.beans.ConstantBean;
import com.talbefen.moveon_android.model.beans.RegisteredVirtualRunBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is both the click listener for the five tappable views and the text watcher for the
 * minute and second fields.
 */
public class ManualSubmissionCtrl extends BaseController implements View.OnClickListener, TextWatcher {
    /**
     * Elapsed-realtime of the last accepted submit tap, used by the two-second guard in onClick.
     */
    long mLastClickTime = 0;

    ManualSubmissionActivity mActivity;
    /**
     * App-private folder that camera shots are written into; it is static, so each new controller
     * points it at its own activity's files directory.
     */
    public static File mDocumentPath;
    List<RegisteredVirtualRunBean> mCyclingEventList,mRunningEventList;
    /**
     * Either "RUNNING" or "CYCLING", set only in changeTabColor; the constructor calls that, so
     * the adapter and validation can read it after construction.
     */
    String mActivityType;
    /**
     * Category key found in the workout constants for the current tab, or "" when no constant
     * matches.
     */
    String mWorkingCategory = "";
    boolean isPhotoTaken;
    /**
     * Created on first use by getSubmissionReq and reused by every submit, so a value set on an
     * earlier attempt stays until overwritten.
     */
    SubmitVirtualRunRequest mSubmissionReq;
    public RelativeLayout rlFrame;
    public ImageView ivPlaceHolder;
    public ImageView ivPhoto;
    CardView btnRunning,btnCycling;
    ImageView ivRunning,ivCycling;
    TextView tvRunning,tvCycling;
    TextView tvTNC;
    EditText etSecond,etMin,etHour,etDistance;
    TextView tvEventTitle;
    Button btnSubmit;
    RecyclerView rvEvent;

    public ManualSubmissionCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (ManualSubmissionActivity) activity;
        mDocumentPath = new File(mActivity.getFilesDir(), "moveOnTemp");
        rlFrame = mActivity.findViewById(R.id.rlFrame);
        ivPlaceHolder = mActivity.findViewById(R.id.ivPlaceHolder);
        ivPhoto = mActivity.findViewById(R.id.ivPhoto);
        btnRunning = mActivity.findViewById(R.id.btnRunning);
        btnCycling = mActivity.findViewById(R.id.btnCycling);
        ivRunning = mActivity.findViewById(R.id.ivRunning);
        ivCycling = mActivity.findViewById(R.id.ivCycling);
        tvRunning = mActivity.findViewById(R.id.tvRunning);
        tvCycling = mActivity.findViewById(R.id.tvCycling);
        tvTNC = mActivity.findViewById(R.id.tvTNC);
        etSecond = mActivity.findViewById(R.id.etSecond);
        etMin = mActivity.findViewById(R.id.etMin);
        etHour = mActivity.findViewById(R.id.etHour);
        etDistance = mActivity.findViewById(R.id.etDistance);
        tvEventTitle = mActivity.findViewById(R.id.tvEventTitle);
        btnSubmit = mActivity.findViewById(R.id.btnSubmit);
        rvEvent = mActivity.findViewById(R.id.rvEvent);
        rvEvent.setLayoutManager(new LinearLayoutManager(mActivity));
        // With nested scrolling off, the event list moves with its scrolling parent instead of
        // scrolling by itself.
        rvEvent.setNestedScrollingEnabled(false);

        // Only seconds and minutes are watched, because onTextChanged clamps just those two; hours
        // have no upper bound.
        etSecond.addTextChangedListener(this);
        etMin.addTextChangedListener(this);

        ivPhoto.setOnClickListener(this);
        rlFrame.setOnClickListener(this);
        btnRunning.setOnClickListener(this);
        btnCycling.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // A disabled view does not deliver clicks, so the cycling case in onClick is reached only
        // once something enables this card.
        btnCycling.setEnabled(false);
        btnCycling.setAlpha(0.5f);

        // The placeholder stays until a photo is shown in ivPhoto.
        ivPlaceHolder.setVisibility(View.VISIBLE);
        ivPhoto.setVisibility(View.GONE);

        // The terms string is a format pattern filled with host plus terms path and parsed as
        // HTML, so its link becomes a URLSpan that LinkMovementMethod makes tappable.
        tvTNC.setText(Html.fromHtml(UFormat.format(mActivity.getString(R.string.manaul_tnc), C.HOST + BuildConfig.TNCURL)));
        tvTNC.setMovementMethod(LinkMovementMethod.getInstance());
        tvTNC.setLinkTextColor(ContextCompat.getColor(mActivity, R.color.PaleBlue));
        // Must follow setText above, since it rewrites the spans that parsing created.
        stripUnderlines(tvTNC);
        // Selecting running here sets mActivityType and mWorkingCategory before any tap can reach
        // validation.
        changeTabColor("RUNNING");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                // Taps within 2000 ms of the last accepted one are ignored: last at 10,000 ms, a
                // tap at 11,500 gives 1,500 and returns, one at 12,100 passes. The time is stored
                // before validating, so a failed attempt also starts the wait.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Each failing branch of validation hides this dialog; the success branch leaves
                // it showing while the activity submits.
                HLoading.Dialog.Show(mActivity);
                validation();
                break;
            case R.id.ivPhoto:
                showMediaDialog();
                break;
            case R.id.rlFrame:
                showMediaDialog();
                break;

            case R.id.btnCycling:
                changeTabColor("CYCLING");
                break;

            case R.id.btnRunning:
                changeTabColor("RUNNING");
                break;
        }
    }


    /**
     * Checks run in order photo, duration, distance, and only the first failure is shown. Average
     * speed divides by the duration, which is reached only after the duration check passed.
     */
    private void validation(){
        if(!isPhotoTaken){
            HLoading.Dialog.Hide();
            showErrorMsg(mActivity.getString(R.string.error_manual_photo_required));
        }else if(getDuration() <= 0){
            HLoading.Dialog.Hide();
            showErrorMsg(mActivity.getString(R.string.error_manual_invalid_duration));
        }else if(getDistance() <= 0){
            HLoading.Dialog.Hide();
            showErrorMsg(mActivity.getString(R.string.error_manual_invalid_distance));
        }else {
            // Event ids come from the activity's response for the current tab, not from the check
            // boxes of this screen's list.
            List<Integer> integerList = mActivityType.equals("RUNNING") ? mActivity.getRunningResp().getSelectedId() : mActivity.getCyclingResp().getSelectedId();

            // Parsing the distance text again cannot fail here, because getDistance already parsed
            // it to a positive number.
            getSubmissionReq()
                    .setDistance(Double.valueOf(etDistance.getText().toString()))
                    .setCategory(mWorkingCategory)
                    .setDuration(getDuration())
                    .setStartDate(new Date().getTime()) //Set to current date
                    .setEndDate(new Date().getTime()) //Set to current date
                    .setAverageSpeed(getAverageSpeed())
                    .setVirtualRunIds(integerList)
                    .setCalories(0) //Set to 0 as no calculation are applied
                    .setManualSubmission(true); //Set to true for manual Submission

            mActivity.submit(mSubmissionReq);
        }
    }


    /**
     * Only workout constants whose value is "Cycling" or "Running" count, compared to
     * mActivityType ignoring case, so "Running" matches "RUNNING". If several match, the last
     * one's key wins; if none does, the category becomes "".
     */
    private void setWorkingCategory(){
        String categoryKey = "";
        for(ConstantBean bean: Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout()){
            if (bean.getValue().equalsIgnoreCase("Cycling") || bean.getValue().equalsIgnoreCase("Running")){
                if (bean.getValue().equalsIgnoreCase(mActivityType)){
                    categoryKey = bean.getKey();
                }
            }
        }

        mWorkingCategory = categoryKey;
    }

    public void setPhotoTaken(boolean photoTaken) {
        isPhotoTaken = photoTaken;
    }

    private void showErrorMsg(String msg){
        new AlertDialog.Builder(mActivity)
                .setMessage(msg)
                .setPositiveButton(mActivity.getString(R.string.btn_ok),  null)
                .show();
    }

    private long getDuration(){
        // A field that fails Validator.isValidString counts as 0.
        long second = Validator.isValidString(etSecond.getText().toString()) ? Long.valueOf(etSecond.getText().toString()) : 0 ;
        long minute = Validator.isValidString(etMin.getText().toString()) ? Long.valueOf(etMin.getText().toString()) : 0 ;
        long hour = Validator.isValidString(etHour.getText().toString()) ? Long.valueOf(etHour.getText().toString()) : 0 ;
        // Result is in milliseconds: 1 h, 2 min, 3 s gives 3 + 120 + 3,600 = 3,723 s, returned as
        // 3,723,000.
        return ( second + (minute * 60) + ((hour * 60) * 60) ) * 1000;
    }

    private double getAverageSpeed(){
        // Milliseconds to hours: 1,800,000 ms is 0.5 h, so a distance of 10 gives a speed of 20
        // per hour.
        double elapsedTimeInHour = (getDuration()) / (1000.0 * 60 * 60) ;
        return Double.valueOf(etDistance.getText().toString()) / elapsedTimeInHour;
    }

    /** The distance typed, or 0 when the field holds no number (empty, or only a point). */
    private double getDistance(){
        try {
            return Double.parseDouble(etDistance.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lazily creates the single request object that validation fills and submits.
     */
    public SubmitVirtualRunRequest getSubmissionReq() {
        if (mSubmissionReq == null){
            mSubmissionReq = new SubmitVirtualRunRequest();
        }
        return mSubmissionReq;
    }



    /**
     * Lazily created so callers get a list to fill; the adapter and changeTabColor read the field
     * itself.
     */
    public List<RegisteredVirtualRunBean> getCyclingEventList() {
        if (mCyclingEventList == null){
            mCyclingEventList = new ArrayList<>();
        }
        return mCyclingEventList;
    }

    public List<RegisteredVirtualRunBean> getRunningEventList() {
        if (mRunningEventList == null){
            mRunningEventList = new ArrayList<>();
        }
        return mRunningEventList;
    }

    /**
     * The argument only decides whether the title and list are visible; the rows come from the
     * current tab's list field. The adapter is created once and afterwards just notified.
     */
    public void setRegisteredVirtualRunList(List<RegisteredVirtualRunBean> beans){
        if (Validator.isValidList(beans)){
            tvEventTitle.setVisibility(View.VISIBLE);
            rvEvent.setVisibility(View.VISIBLE);
            if (rvEvent.getAdapter() == null){
                rvEvent.setAdapter(new EventAdapter());
            }else {
                rvEvent.getAdapter().notifyDataSetChanged();
            }
        }else {
            tvEventTitle.setVisibility(View.GONE);
            rvEvent.setVisibility(View.GONE);
        }
    }

    /**
     * Keys are event ids in a LinkedHashMap, so each id keeps the position of its first appearance
     * but holds the last bean seen: [A id 1, B id 2, C id 1] becomes [C, B]. Only the running list
     * is touched.
     */
    private void removeDuplicates(){
        Map<Object, RegisteredVirtualRunBean> registeredVirtualRunMap = new LinkedHashMap<>();
        for(RegisteredVirtualRunBean b: mRunningEventList){
            registeredVirtualRunMap.put(b.getId(), b);
        }
        mRunningEventList.clear();
        mRunningEventList.addAll(registeredVirtualRunMap.values());
    }


    public void showMediaDialog() {
        // Both camera and storage permission are needed before the chooser opens; without them the
        // permissions are requested on Android M and later, and below M nothing happens.
        if (Permission.hasPermission(mActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!mDocumentPath.exists()) {
                boolean isPathCreated = mDocumentPath.mkdirs();
                Log.d("Debug", "ManualSubmissionCtrl: isPathCreated " + isPathCreated);
            }

            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.select_profile_picture)
                    .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Each shot gets a new file named by the current millisecond count,
                            // kept in the activity's static field where it outlives this dialog.
                            ManualSubmissionActivity.mTempFile = new File(mDocumentPath, System.currentTimeMillis() + ".jpg");
                            // The camera app writes to a content URI from the FileProvider with
                            // authority application id plus ".provider", since it cannot write to
                            // the raw private path.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, BuildConfig.APPLICATION_ID + ".provider", ManualSubmissionActivity.mTempFile));
                            // 130 and 131 are the request codes the camera and gallery results
                            // come back with; 1003 is the code for the permission result.
                            mActivity.startActivityForResult(intent, 130);
                        }
                    })
                    .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            mActivity.startActivityForResult(intent, 131);
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003);
        }
    }

    /**
     * Any type other than the two known strings leaves colors, mActivityType and the list
     * untouched, but the category lookup below still reruns.
     */
    public void changeTabColor(String type){
        if (type.equals("RUNNING")){
            btnRunning.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.PrimaryColor));
            btnCycling.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.White));
            ivRunning.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.running_white));
            ivCycling.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.cycling_green));
            tvRunning.setTextColor(ContextCompat.getColor(mActivity, R.color.White));
            tvCycling.setTextColor(ContextCompat.getColor(mActivity, R.color.TextPrimaryDark));
            mActivityType = "RUNNING";
            setRegisteredVirtualRunList(mRunningEventList);
        }else if (type.equals("CYCLING")){
            btnRunning.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.White));
            btnCycling.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.PrimaryColor));
            ivRunning.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.running_blue));
            ivCycling.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.cycling_white));
            tvRunning.setTextColor(ContextCompat.getColor(mActivity, R.color.TextPrimaryDark));
            tvCycling.setTextColor(ContextCompat.getColor(mActivity, R.color.White));
            mActivityType = "CYCLING";
            setRegisteredVirtualRunList(mCyclingEventList);
        }
        setWorkingCategory();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the focused field is clamped, so a value such as "75" becomes "59". That setText
        // fires this watcher again, and 59 passes the check, so it stops there.
        if (etMin.hasFocus()){
            if (Validator.isValidString(etMin.getText().toString())){
                if (Long.valueOf(etMin.getText().toString()) >= 60){
                    etMin.setText("59");
                }
            }
        }

        if (etSecond.hasFocus()){
            if (Validator.isValidString(etSecond.getText().toString())){
                if (Long.valueOf(etSecond.getText().toString()) >= 60){
                    etSecond.setText("59");
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void stripUnderlines(TextView textView) {
        // Copies the text into a new SpannableString and replaces each URLSpan with one of the
        // same URL over the same range.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * A link span that keeps the link color but no underline.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            // The parent call sets the link color and turns underlining on, so switching it off
            // has to come after.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Each call reads mActivityType, so the rows always come from the list of the tab picked at
     * that moment.
     */
    private class EventAdapter extends  RecyclerView.Adapter<CustomViewHolder>{
        public EventAdapter() {
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_workout_selectable_event, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, final int position) {
            try {
                RegisteredVirtualRunBean mBean = mActivityType.equals("RUNNING") ? mRunningEventList.get(position) : mCyclingEventList.get(position);
                holder.tvEvent.setText(mBean.getName());
                // A reused row first drops the listener of the event it showed before, so setting
                // its box below reports to no event.
                holder.cbEvent.setOnCheckedChangeListener(null);

                //current Event should be disable for manual submission
                 holder.llEvent.setAlpha(position == 0 ? 0.6f : 1f);
                 // The first event is forced checked and cannot be clicked, and its bean's flag is
                 // set to match, so it is always counted as chosen.
                 if (position == 0){
                     holder.cbEvent.setChecked(true);
                     holder.cbEvent.setClickable(false);
                     //set list isChecked
                     if (mActivityType.equals("RUNNING")){
                         mRunningEventList.get(position).setChecked(holder.cbEvent.isChecked());
                     }else {
                         mCyclingEventList.get(position).setChecked(holder.cbEvent.isChecked());
                     }

                 }
                 else{
                     // Every other row shows its event's choice; events start checked.
                     holder.cbEvent.setChecked(mBean.isChecked());

                    // The listener is attached after setChecked above, so the bound state is not
                    // reported through it.
                    holder.cbEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The position captured at bind time picks which bean's flag follows
                            // the box.
                            if (mActivityType.equals("RUNNING")){
                                mRunningEventList.get(position).setChecked(holder.cbEvent.isChecked());
                            }else {
                                mCyclingEventList.get(position).setChecked(holder.cbEvent.isChecked());
                            }
                        }
                    });

                    // A tap anywhere on the row flips the stored flag by setting the box, whose
                    // listener above then writes the new state back to the bean.
                    holder.llEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean ischeckedState = mActivityType.equals("RUNNING") ? mRunningEventList.get(position).isChecked() : mCyclingEventList.get(position).isChecked();
                            holder.cbEvent.setChecked(!ischeckedState);
                        }
                    });
                 }




            }catch (Exception e){
                // Any error while binding is printed and the row is left as it was.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the current tab, matching the list onBindViewHolder reads from.
            return mActivityType.equals("RUNNING") ? mRunningEventList.size() : mCyclingEventList.size() ;
        }
    }
    /**
     * Holds the row, label and check box of one event item so binding does not look them up again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llEvent;
        TextView tvEvent;
        CheckBox cbEvent;

        CustomViewHolder(View itemView) {
            super(itemView);

            llEvent = itemView.findViewById(R.id.llEvent);
            tvEvent = itemView.findViewById(R.id.tvEvent);
            cbEvent = itemView.findViewById(R.id.cbEvent);
        }
    }

}
