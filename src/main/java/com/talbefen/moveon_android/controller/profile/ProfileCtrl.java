/*
 * Drives the profile editing screen on the UI thread. The constructor binds the row and summary
 * views of mActivity's layout, and each row click opens a text dialog, the gender radio dialog,
 * the date picker or a tick list. Every accepted edit is written straight into a summary TextView,
 * sets flag_changed and calls mActivity.changeUpdateButton, so the views themselves hold the
 * pending values. setProfileInfo fills those views and the option lists from a ProfileBean and the
 * Warehouse constants, and has to run before any list dialog opens or updateProfile is called.
 * updateProfile reads the summaries back, parsing height, weight and birth date from their
 * displayed text, and returns a ProfileRequest or null; the camera icon starts camera or gallery
 * activities whose results return to mActivity.
 */
package com.talbefen.moveon_android.controller.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.util.Permission;
import com.talbefen.moveon_android.acore.util.Validator;
import com.talbefen.moveon_android.acore.util.splitter.SplitAddressEntity;
import com.talbefen.moveon_android.acore.util.splitter.USplitter;
import com.talbefen.moveon_android.activity.profile.ProfileActivity;
import com.talbefen.moveon_android.api.ProfileRequest;
import com.talbefen.moveon_android.api.response.ConstantResp;
import com.talbefen.moveon_android.api.response.CountryListResponse;
import com.talbefen.moveon_android.model.beans.ConstantBean;
import com.talbefen.moveon_android.model.beans.ProfileBean;
import com.talbefen.moveon_android.workout.WorkoutCalculator;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 *
 * This class includes a small subset of detailed steps of profile page UI. Its
 * thread is UI thread. You have to assure that all extended method could be
 * ran in UI thread.
 *
 */
public class ProfileCtrl extends BaseController implements View.OnClickListener {

    /**
     * Request codes handed to startActivityForResult and requestPermissions. Android delivers
     * those results to mActivity's own callbacks, which have to tell camera (0), gallery (1) and
     * permission (1003) results apart by these values.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_PERMISSION = 1003;

    /**
     * Selector codes for the editable fields. onClick passes them into showTextDialog,
     * getListDialog and validateProfileInfo, whose switches compare them, so only their
     * distinctness matters. TEXT_COUNTRY is used both by the country list and, for its "Other"
     * rows, by the free-text dialog.
     */
    private static final int TEXT_HEIGHT = 200;
    private static final int TEXT_WEIGHT = 201;
    private static final int TEXT_DOB = 202;
    private static final int TEXT_EMAIL = 203;
    private static final int TEXT_CONTACT = 204;
    private static final int TEXT_ADDRESS = 205;
    private static final int TEXT_POSTCODE = 206;
    private static final int TEXT_CITY = 207;
    private static final int TEXT_COUNTRY = 208;
    private static final int TEXT_STATE = 209;
    private static final int TEXT_SHOES_SIZE = 210;
    private static final int TEXT_SHIRT_SIZE = 211;
    private static final int TEXT_REFERRAL = 212;
    private static final int EDIT_MEMBER_TYPE = 213;
    private static final int EDIT_ID_NUMBER = 214;
    private static final int EDIT_PIN_TITLE = 215;
    private static final int EDIT_RACE = 216;
    private static final int EDIT_OCCUPATION = 217;
    private static final int EDIT_ACCOUNT_NAME = 218;


    /**
     * Temporary folder under the app's internal files directory. Every constructor call reassigns
     * this static field, and showUpdateImageDialog creates the folder on demand.
     */
    public static File documentPath;
    /**
     * Dirty marker. Each accepted edit sets it true and passes it to mActivity.changeUpdateButton.
     * updateProfile clears it once a request is built, setFlag_changed can overwrite it, and
     * getChanges reads it.
     */
    public boolean flag_changed;
    /**
     * Age in whole years and the picked birth date in epoch milliseconds, both written when the
     * date picker is confirmed. setProfileInfo also writes age when the bean carries none.
     */
    int age;
    long dob;

    TextView tvVersion;
    CircleImageView civProfileImage;

    LinearLayout llGender;
    LinearLayout llHeight;
    LinearLayout llWeight;
    LinearLayout llBirthday;
    LinearLayout llEmail;
    LinearLayout llContact;
    LinearLayout llReferral;
    LinearLayout llAddress;
    LinearLayout llPostcode;
    LinearLayout llCity;
    LinearLayout llState;
    LinearLayout llEditCountry;
    LinearLayout llShoesSize;
    LinearLayout llShirtSize;
    MenuItem btnUpdate;
    LinearLayout llProfileReferral;
    LinearLayout llMemberType;
    LinearLayout llIdNumber;
    LinearLayout llPinTitle;
    LinearLayout llRace;
    LinearLayout llOccupation;
    LinearLayout llAccountName;
    LinearLayout llProfileShoeSize;

    TextView tvGenderSum;
    TextView tvHeightSum;
    TextView tvWeightSum;
    TextView tvDob;
    TextView tvEmailSum;
    TextView tvContactSum;
    TextView tvAddressSum;
    TextView tvPostcodeSum;
    TextView tvCitySum;
    TextView tvStateSum;
    TextView tvAge;
    TextView tvShoesSizeSum;
    TextView tvShirtSizeSum;
    TextView tvCountrySum;
    TextView tvUserId;
    TextView tvRefCode;
    TextView tvMemberType;
    TextView tvIdNumber;
    TextView tvPinTitle;
    TextView tvRace;
    TextView tvOccupation;
    TextView tvAccountName;
    TextView tvReferralTitle;

    ImageView ivEditRefCode;
    ImageView ivEditEmailIcon;

    Toolbar mToolbar;

    ProfileActivity mActivity;
    /**
     * The list dialog most recently built by getListDialog. Each call replaces it, and the country
     * row handler in setSizeList dismisses whichever dialog this field holds at that moment.
     */
    AlertDialog mSelectionDialog;

    /**
     * Display values for the list dialogs, rebuilt by setProfileInfo from the Warehouse constants
     * in their original order. They stay null until that call, and both setSizeList and
     * updateProfile read their size, so setProfileInfo must run first.
     */
    List<String> mCountryList;
    List<String> mShoesSizeList;
    List<String> mShirtSizeList;
    List<String> mMemberTypeList;
    List<String> mRaceList;

    /**
     * The member object of the last ProfileBean given to setProfileInfo.
     */
    ProfileBean.MemberItem mProfileItem;
    /**
     * Gender summary text captured by setProfileInfo before it writes the member's gender, so it
     * holds what tvGenderSum showed before that call. showGenderDialog compares each new pick with
     * it.
     */
    String beforeChanged;

    /**
     * Row container of the current list dialog, replaced by each getListDialog call. Row click
     * handlers read this field at click time, not when the row was created.
     */
    LinearLayout llSize;
    /**
     * Last row view inflated by setSizeList; each pass of its loop overwrites it.
     */
    View mSizeView;

    /**
     * Index of the ticked row in each list dialog, zero until a row is tapped. setProfileInfo does
     * not derive them from the member's saved values, so a first opening ticks row 0. The OK
     * handler in getListDialog reads them to pick the value.
     */
    int mShoesSizePosition;
    int mShirtSizePosition;
    int mMemberTypePosition;
    int mCountryPosition;
    int mRacePosition = 0;
    /**
     * Indexes into the shoe and shirt constant lists, found by updateProfile by matching the
     * summary text. With no match they keep their previous value, which is 0 at first.
     */
    int mShoesSizeFinalPos;
    int mShirtSizeFinalPos;

    /**
     * Snapshot of the activity's current date and time. Only day, month and year are used, as the
     * date picker's upper bound and its start date, and the month is lowered by one at every
     * picker call.
     */
    int _mCurrentDay;
    int _mCurrentMonth;
    int _mCurrentYear;
    int _mCurrentHour;
    int _mCurrentMinutes;
    int _mCurrentSecond;

    /**
     * Binds every row and summary view from mActivity's layout and registers this controller as
     * click listener on twenty edit rows. It also hides the referral and shoe size rows, shows the
     * version and user id, and wires the camera icon. The cast requires the activity to be a
     * ProfileActivity.
     */
    public ProfileCtrl(BaseActivity activity) {
        super(activity);
        mActivity = (ProfileActivity) activity;
        // Every new controller points the static documentPath at this activity's files directory.
        documentPath = new File(mActivity.getFilesDir(), "temp");
        tvVersion = mActivity.find(R.id.tv_version_number);

        llMemberType = mActivity.find(R.id.llEditMemberType);
        llIdNumber = mActivity.find(R.id.llEditIdNumber);
        llPinTitle = mActivity.find(R.id.llEditPinTitle);
        llRace = mActivity.find(R.id.llEditRace);
        llGender = mActivity.find(R.id.llEditGender);
        llWeight = mActivity.find(R.id.llEditWeight);
        llHeight = mActivity.find(R.id.llEditHeight);
        llBirthday = mActivity.find(R.id.llEditBirthday);
        llEmail = mActivity.find(R.id.llEditEmail);
        llOccupation = mActivity.find(R.id.llEditOccupation);
        llContact = mActivity.find(R.id.llEditContact);
        llReferral = mActivity.find(R.id.llReferral);
        llProfileReferral = mActivity.find(R.id.llProfileReferral);
        llAccountName = mActivity.find(R.id.llEditAccountName);
        llAddress = mActivity.find(R.id.llEditAddress);
        llPostcode = mActivity.find(R.id.llEditPostcode);
        llCity = mActivity.find(R.id.llEditCity);
        llState = mActivity.find(R.id.llEditState);
        llEditCountry = mActivity.find(R.id.llEditCountry);
        llShoesSize = mActivity.find(R.id.llEditShoesSize);
        llProfileShoeSize = mActivity.find(R.id.llProfileShoeSize);
        llShirtSize = mActivity.find(R.id.llEditShirtSize);
        civProfileImage = mActivity.find(R.id.civProfileImage);
        btnUpdate = (MenuItem) mActivity.find(R.id.profile_update);

        tvUserId = mActivity.find(R.id.tvUserId);
        tvMemberType = mActivity.find(R.id.tvMemberType);
        tvIdNumber = mActivity.find(R.id.tvIdNumber);
        tvPinTitle = mActivity.find(R.id.tvPinTitle);
        tvRace = mActivity.find(R.id.tvRace);
        tvGenderSum = mActivity.find(R.id.tvGenderSummary);
        tvHeightSum = mActivity.find(R.id.tvHeightSummary);
        tvWeightSum = mActivity.find(R.id.tvWeightSummary);
        tvDob = mActivity.find(R.id.tvDobSummary);
        tvAge = mActivity.find(R.id.tvAge);
        tvEmailSum = mActivity.find(R.id.tvEmailSummary);
        tvOccupation = mActivity.find(R.id.tvOccupation);
        tvContactSum = mActivity.find(R.id.tvContactSummary);
        tvAddressSum = mActivity.find(R.id.tvAddressSummary);
        tvPostcodeSum = mActivity.find(R.id.tvPostcodeSummary);
        tvCitySum = mActivity.find(R.id.tvCitySummary);
        tvStateSum = mActivity.find(R.id.tvStateSummary);
        tvCountrySum = mActivity.find(R.id.tvCountrySummary);
        tvShoesSizeSum = mActivity.find(R.id.tvShoesSizeSummary);
        tvShirtSizeSum = mActivity.find(R.id.tvShirtSizeSummary);
        tvAccountName = mActivity.find(R.id.tvAccountName);
        tvRefCode = mActivity.find(R.id.tvRefCode);
        tvReferralTitle = mActivity.find(R.id.tvReferralTitle);

        ivEditRefCode = mActivity.find(R.id.ivEditRefCode);
        ivEditEmailIcon = mActivity.find(R.id.ivEditEmailIcon);

        mToolbar = mActivity.find(R.id.ui_toolbar);
        mToolbar.setBackgroundColor(mActivity.getResources().getColor(R.color.main_theme_light));
        // Copied once, so the picker's bounds stay tied to the day this controller was created.
        _mCurrentDay = mActivity._mCurrentDay;
        _mCurrentMonth = mActivity._mCurrentMonth;
        _mCurrentYear = mActivity._mCurrentYear;
        _mCurrentHour = mActivity._mCurrentHour;
        _mCurrentMinutes = mActivity._mCurrentMinutes;
        _mCurrentSecond = mActivity._mCurrentSecond;

        llMemberType.setOnClickListener(this);
        llIdNumber.setOnClickListener(this);
        llPinTitle.setOnClickListener(this);
        llRace.setOnClickListener(this);
        llGender.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        llEmail.setOnClickListener(this);
        llOccupation.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        llPostcode.setOnClickListener(this);
        llCity.setOnClickListener(this);
        llState.setOnClickListener(this);
        llEditCountry.setOnClickListener(this);
        llShoesSize.setOnClickListener(this);
        llShirtSize.setOnClickListener(this);
        llReferral.setOnClickListener(this);
        llAccountName.setOnClickListener(this);

        // Hidden from the start; nothing in this class makes these rows visible again.
        llProfileReferral.setVisibility(View.GONE);
        llProfileShoeSize.setVisibility(View.GONE);

        // Shows the version string resource, a space and the build's version name.
        tvVersion.setText(mActivity.getString(R.string.version) + " " + BuildConfig.VERSION_NAME);

        // With no stored profile response, the user id view keeps its layout text.
        if(Warehouse.getInstance().getProfileResp() != null){
            int id = Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getId();
            tvUserId.setText(String.valueOf(id));
        }

        // Opens the camera/gallery chooser, but only once the camera permission and both storage
        // permissions are held.
        mActivity.findViewById(R.id.ivCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, permissions are granted at install time, so the chooser opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marshmallow+
                    if (Permission.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            Permission.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            Permission.hasPermission(mActivity, Manifest.permission.CAMERA)) {
                        showUpdateImageDialog();
                    } else {
                        // Asks for all three permissions together, even if some are already held.
                        // This listener does not open the chooser after the request, so any
                        // follow-up belongs to the activity's permission callback under
                        // REQUEST_CODE_PERMISSION.
                        mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_PERMISSION);
                    }

                } else {
                    showUpdateImageDialog();
                }
            }
        });

    }

    /**
     * Maps each registered row to its editor. The birthday row goes through showTextDialog, which
     * hands TEXT_DOB to the date picker. Country, shoe size, shirt size, member type and race open
     * the tick list from getListDialog, gender has its own radio dialog, and the rest open the
     * single text field. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEditHeight:
                showTextDialog(TEXT_HEIGHT);
                break;
            case R.id.llEditWeight:
                showTextDialog(TEXT_WEIGHT);
                break;
            case R.id.llEditBirthday:
                showTextDialog(TEXT_DOB);
                break;
            case R.id.llEditEmail:
                showTextDialog(TEXT_EMAIL);
                break;
            case R.id.llEditContact:
                showTextDialog(TEXT_CONTACT);
                break;
            case R.id.llEditAddress:
                showTextDialog(TEXT_ADDRESS);
                break;
            case R.id.llEditPostcode:
                showTextDialog(TEXT_POSTCODE);
                break;
            case R.id.llEditCity:
                showTextDialog(TEXT_CITY);
                break;
            case R.id.llEditGender:
                showGenderDialog();
                break;
            case R.id.llEditCountry:
                getListDialog(TEXT_COUNTRY);
                break;
            case R.id.llEditState:
                showTextDialog(TEXT_STATE);
                break;
            case R.id.llEditShoesSize:
                getListDialog(TEXT_SHOES_SIZE);
                break;
            case R.id.llEditShirtSize:
                getListDialog(TEXT_SHIRT_SIZE);
                break;
            case R.id.llReferral:
                showTextDialog(TEXT_REFERRAL);
                break;
            case R.id.llEditMemberType:
                getListDialog(EDIT_MEMBER_TYPE);
                break;
            case R.id.llEditIdNumber:
                showTextDialog(EDIT_ID_NUMBER);
                break;
            case R.id.llEditPinTitle:
                showTextDialog(EDIT_PIN_TITLE);
                break;
            case R.id.llEditRace:
                getListDialog(EDIT_RACE);
                break;
            case R.id.llEditOccupation:
                showTextDialog(EDIT_OCCUPATION);
                break;
            case R.id.llEditAccountName:
                showTextDialog(EDIT_ACCOUNT_NAME);
                break;
        }
    }

    /**
     * Radio dialog for gender that back and outside touches cannot dismiss. OK copies the checked
     * button's label into tvGenderSum; Cancel leaves it as it was.
     */
    private void showGenderDialog() {
        final View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_profile_gender, null, false);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setCancelable(false)
                .setView(view)
                .setTitle(mActivity.getString(R.string.gender)).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RadioGroup genderRadioGroup = view.findViewById(R.id.gender_radio_group);
                int selectedId = genderRadioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = view.findViewById(selectedId);
                tvGenderSum.setText(radioButton.getText());
                // Compares with beforeChanged, not with the text shown before this dialog. Picking
                // "Female" over a loaded "Male" sets the flag, and picking "Male" again later
                // leaves the flag true.
                if (!tvGenderSum.getText().toString().equals(beforeChanged)) {
                    flag_changed = true;
                    mActivity.changeUpdateButton(flag_changed);
                }
                dialogInterface.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One text field dialog serves every free-text field. Both buttons are created with null
     * listeners and the positive one is rewired in onShow, because a listener given to the builder
     * would let AlertDialog dismiss after every click. Here the dialog stays open until
     * validateProfileInfo accepts the input, while Cancel still dismisses as usual.
     */
    private void showTextDialog(final int selection) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null, false);
        final EditText etProfileField = view.findViewById(R.id.etProfileField);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setCancelable(true).setView(view)
                .setPositiveButton(mActivity.getString(R.string.btn_ok), null)
                .setNegativeButton(mActivity.getString(R.string.btn_cancel), null)
                .create();
        // Asks for the soft keyboard to appear as soon as the dialog window has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns the button once the dialog is shown, which is why the
                // rewiring waits for onShow.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On success, validateProfileInfo has already written the summary view and
                        // set the dirty flag. On failure a toast has been shown and the typed text
                        // stays in the field for another try.
                        boolean isValidated = validateProfileInfo(etProfileField, selection);
                        if (!isValidated)
                            return;
                        dialog.dismiss();
                    }
                });
            }
        });

        // Each case sets the keyboard type and title before showing the dialog. TEXT_DOB leaves
        // this dialog unshown and opens the date picker instead, and codes with no case show
        // nothing.
        switch (selection) {
            case TEXT_HEIGHT:
                etProfileField.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setTitle(mActivity.getString(R.string.height));
                dialog.show();
                break;
            case TEXT_WEIGHT:
                etProfileField.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setTitle(mActivity.getString(R.string.weight));
                dialog.show();
                break;
            case TEXT_DOB:
                showDatePickerDialog();
                break;

            case TEXT_EMAIL:
                etProfileField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                dialog.setTitle(mActivity.getString(R.string.email));
                dialog.show();
                break;
            case TEXT_CONTACT:
                etProfileField.setInputType(InputType.TYPE_CLASS_PHONE);
                // Together with validateMobileNumber's minimum, an accepted number is between 5
                // and 20 characters long.
                etProfileField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                dialog.setTitle(mActivity.getString(R.string.contact));
                dialog.show();
                break;
            // Keeps the layout's input type and only limits the field to five visible lines.
            case TEXT_ADDRESS:
                etProfileField.setMinLines(1);
                etProfileField.setMaxLines(5);
                dialog.setTitle(mActivity.getString(R.string.address));
                dialog.show();
                break;
            case TEXT_POSTCODE:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                // Capped at ten characters; validatePostcode adds no other check.
                etProfileField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                dialog.setTitle(mActivity.getString(R.string.postcode));
                dialog.show();
                break;
            case TEXT_CITY:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.city));
                dialog.show();
                break;
            // Reached from the country list when an "Other" row is tapped, so the country can be
            // typed freely.
            case TEXT_COUNTRY:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.country));
                dialog.show();
                break;
            case TEXT_STATE:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.state));
                dialog.show();
                break;
            case TEXT_REFERRAL:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.referral_code));
                dialog.show();
                break;

            case EDIT_ID_NUMBER:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.id_num));
                dialog.show();
                break;

            case EDIT_PIN_TITLE:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.pin_title));
                dialog.show();
                break;

            case EDIT_OCCUPATION:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.occupation));
                dialog.show();
                break;

            case EDIT_ACCOUNT_NAME:
                etProfileField.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setTitle(mActivity.getString(R.string.profile_name));
                dialog.show();
                break;

        }
    }

    /**
     * Whole years lived, as the workout's energy use counts them: 31 Dec 2000 to 1 Jan 2001 gives 0.
     */
    private int calculateAge(Date birthDate) {
        return WorkoutCalculator.age(birthDate);
    }


    /**
     * Opens a date picker that starts on today and is bounded from the same day and month 99 years
     * ago up to today: with _mCurrentYear Y the range runs from Y-99 to Y. Confirming writes tvDob
     * and dob, writes tvAge for a date at least a year back, and marks the profile changed.
     */
    private void showDatePickerDialog() {

        final DatePickerDialog.Builder mBuilder = new DatePickerDialog.Builder(
                R.style.Material_App_Dialog_DatePicker) {
            @Override
            public void onPositiveActionClicked(final DialogFragment fragment) {

                final DatePickerDialog dialog = (DatePickerDialog) fragment
                        .getDialog();
                // Applies the range again on the live dialog before its date is read.
                dialog.dateRange(_mCurrentDay, _mCurrentMonth - 1, _mCurrentYear - 99,
                        _mCurrentDay, _mCurrentMonth - 1, _mCurrentYear);
                // tvDob is written as dd MMM yyyy in the default locale, the pattern dateConverter
                // parses, so updateProfile can turn it back into milliseconds.
                dob = dialog.getDate();
                tvDob.setText(dialog.getFormattedDate(new SimpleDateFormat(
                        "dd MMM yyyy", Locale.getDefault())));
                Date birthDate = new Date(dob);
                age = calculateAge(birthDate);
                // A birth date less than a year back gives 0, and tvAge then keeps its previous
                // text.
                if (age>0){
                    tvAge.setText(String.valueOf(age));
                }

                // Lets the builder's own handling close the picker once the values are stored.
                super.onPositiveActionClicked(fragment);

                // Set on every confirm, even when the same date is picked again.
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);

            }

            @Override
            public void onNegativeActionClicked(final DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        mBuilder.dateRange(_mCurrentDay, _mCurrentMonth - 1, _mCurrentYear - 99,
                _mCurrentDay, _mCurrentMonth - 1, _mCurrentYear).date(
                _mCurrentDay, _mCurrentMonth - 1, _mCurrentYear);

        mBuilder.positiveAction(mActivity.getString(R.string.btn_confirm)).negativeAction(mActivity.getString(R.string.btn_back));

        // Not cancelable, so the picker closes only through its confirm or back action.
        final DialogFragment fragment = DialogFragment.newInstance(mBuilder);
        fragment.setCancelable(false);
        fragment.show(mActivity.getSupportFragmentManager(), null);

    }

    /**
     * Runs the field's check and, on success, sets the dirty flag and tells the activity; the
     * check methods themselves write the summary view. Referral, ID number, pin title, occupation
     * and account name accept any text, even empty, and write it straight to their views.
     * TEXT_REFERRAL stores the raw code, which updateProfile later passes through splitInviteCode.
     */
    private boolean validateProfileInfo(EditText et, int selection) {

        switch (selection) {
            case TEXT_HEIGHT:
                if (!validateHeight(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_WEIGHT:
                if (!validateWeight(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_EMAIL:
                if (!validateEmail(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_CONTACT:
                if (!validateMobileNumber(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_ADDRESS:
                if (!validateAddress(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_POSTCODE:
                if (!validatePostcode(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case TEXT_CITY:
                if (!validateCity(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;

            case TEXT_COUNTRY:
                if (!validateCountry(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;

            case TEXT_STATE:
                if (!validateState(et))
                    return false;
                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);
                return true;

            case TEXT_REFERRAL:
                flag_changed = true;
                tvRefCode.setText(et.getText());
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case EDIT_ID_NUMBER:
                flag_changed = true;
                tvIdNumber.setText(et.getText());
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case EDIT_PIN_TITLE:
                flag_changed = true;
                tvPinTitle.setText(et.getText());
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case EDIT_OCCUPATION:
                flag_changed = true;
                tvOccupation.setText(et.getText());
                mActivity.changeUpdateButton(flag_changed);
                return true;
            case EDIT_ACCOUNT_NAME:
                flag_changed = true;
                tvAccountName.setText(et.getText());
                mActivity.changeUpdateButton(flag_changed);
                return true;
        }
        // Codes without a case, such as TEXT_DOB, pass without touching the flag.
        return true;
    }


    /**
     * Rejects only empty input; the number keyboard set in showTextDialog supplies the digits. The
     * summary becomes the digits, a space and height_unit, and updateProfile strips the last three
     * characters, so the unit must stay two characters long. For example, "170" plus a space and a
     * two-letter unit is six characters, which are cut back to "170".
     */
    public boolean validateHeight(EditText heightText) {
        if (heightText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_height));
            return false;
        }


        tvHeightSum.setText(heightText.getText() + " " + mActivity.getString(R.string.height_unit));
        return true;
    }

    /**
     * Follows the rule of validateHeight with weight_unit: empty input is refused, and anything
     * else is shown followed by a space and the unit.
     */
    public boolean validateWeight(EditText weightText) {

        if (weightText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_weight));
            return false;
        }

        tvWeightSum.setText(weightText.getText() + " " + mActivity.getString(R.string.weight_unit));
        return true;
    }


    /**
     * Shows one toast for empty input and another when Android's Patterns.EMAIL_ADDRESS does not
     * match the whole text.
     */
    public boolean validateEmail(EditText emailText) {
        if (emailText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_email_address));
            return false;
        } else {
            if (Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString()).matches()) {
                tvEmailSum.setText(emailText.getText().toString());
                return true;
            } else {
                mActivity._Toast(mActivity.getString(R.string.error_invalid_email_format));
                return false;
            }
        }
    }

    /**
     * Checks only that the length is at least five characters: "1234" fails and "12345" passes.
     * The phone keyboard limits what can be typed, but the text itself is not checked for digits.
     */
    public boolean validateMobileNumber(EditText mobileNumText) {
        if (!(mobileNumText.getText().length() >= 5)) {
            mActivity._Toast(mActivity.getString(R.string.error_invalid_mobile_format));
            return false;
        } else {
            tvContactSum.setText(mobileNumText.getText());
            return true;
        }
    }

    /**
     * Refuses empty input with a toast; other text is copied to the summary as typed.
     */
    public boolean validateAddress(EditText addressText) {
        if (addressText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_address));

            return false;
        } else {
            tvAddressSum.setText(addressText.getText());
            return true;
        }
    }

    /**
     * Accepts any text, empty included, but updateProfile still refuses an empty postcode at save
     * time.
     */
    public boolean validatePostcode(EditText postcodeText) {
        tvPostcodeSum.setText(postcodeText.getText());
        return true;
    }

    /**
     * Refuses empty input with a toast; other text goes to tvCitySum.
     */
    public boolean validateCity(EditText cityText) {
        if (cityText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_city));
            return false;
        } else {
            tvCitySum.setText(cityText.getText());
            return true;
        }
    }

    /**
     * Refuses empty input with a toast; other text goes to tvStateSum.
     */
    public boolean validateState(EditText stateText) {
        if (stateText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_state));
            return false;
        } else {
            tvStateSum.setText(stateText.getText());
            return true;
        }
    }

    /**
     * Used for countries typed after an "Other" row. Empty input is refused; other text replaces
     * tvCountrySum directly.
     */
    public boolean validateCountry(EditText countryText) {
        if (countryText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_country));
            return false;
        } else {
            tvCountrySum.setText(countryText.getText());
            return true;
        }
    }

    /**
     * Refuses empty input with a toast; other text goes to tvIdNumber.
     */
    public boolean validateIdNumber(EditText idNumText) {
        if (idNumText.getText().toString().isEmpty()) {
            mActivity._Toast(mActivity.getString(R.string.error_id_number));
            return false;
        } else {
            tvIdNumber.setText(idNumText.getText());
            return true;
        }
    }


    /**
     * Ensures the temp folder exists with a .nomedia entry inside it, then offers camera or
     * gallery. Both choices start activities whose results come back to mActivity with
     * REQUEST_CODE_CAMERA or REQUEST_CODE_GALLERY.
     */
    public void showUpdateImageDialog() {
        if (!documentPath.exists()) {
            boolean isPathCreated = documentPath.mkdir();
            Log.d("Debug", "ProfileCtrl: isPathCreated " + isPathCreated);
        }
        File noMedia = new File(documentPath, ".nomedia");
        // mkdir returns false when the entry already exists, and that result is ignored.
        noMedia.mkdir();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.edit_profile_select_profile)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No output URI is passed, so the camera app hands back its picture in the
                        // result Intent rather than writing into documentPath.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);

                    }
                }).setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picks from the shared external images collection.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
                    }
                });

        builder.show();
    }

    /**
     * Returns this so calls can be chained.
     */
    public ProfileCtrl setFlag_changed(boolean flag) {
        flag_changed = flag;
        return this;
    }

    /**
     * Reports whether any edit has been accepted since the last updateProfile or setFlag_changed.
     */
    public boolean getChanges() {
        return flag_changed;
    }

    /**
     * Fills every summary view and option list from the bean and the Warehouse constants. The
     * whole body sits in one try block, so an exception stops the fill at that point, leaves later
     * views as they were and only prints a stack trace. The five option lists are first rebuilt
     * empty, so repeat calls do not duplicate items.
     */
    public void setProfileInfo(final ProfileBean object) {
        try {
            mCountryList = new ArrayList<>();
            mShoesSizeList = new ArrayList<>();
            mShirtSizeList = new ArrayList<>();
            mMemberTypeList = new ArrayList<>();
            mRaceList = new ArrayList<>();

            tvAccountName.setText(object.getMember().getName());
            // The position picked in the country list later indexes getCountryPostage directly.
            // That works only because mCountryList mirrors that list item for item, being built
            // from it in order; the shoe and shirt lists follow the same rule.
            List<CountryListResponse.CountryPostageItem> countryListResp = Warehouse.getInstance().getConstantKeyItem().getCountryPostage();
            for (int i = 0; i < countryListResp.size(); i++) {
                mCountryList.add(countryListResp.get(i).getCountry());
            }

            List<ConstantBean> shoesSize = Warehouse.getInstance().getConstantKeyItem().getShoeSize();
            for (int i = 0; i < shoesSize.size(); i++) {
                mShoesSizeList.add(shoesSize.get(i).getValue());
            }

            List<ConstantBean> shirtSize = Warehouse.getInstance().getConstantKeyItem().getShirtSize();
            for (int i = 0; i < shirtSize.size(); i++) {
                mShirtSizeList.add(shirtSize.get(i).getValue());
            }

            List<ConstantBean> memberType = Warehouse.getInstance().getConstantKeyItem().getMemberType();
            for (int i = 0; i < memberType.size(); i++) {
                mMemberTypeList.add(memberType.get(i).getValue());
            }

            List<ConstantBean> race = Warehouse.getInstance().getConstantKeyItem().getRace();
            for (int i = 0; i < race.size(); i++) {
                mRaceList.add(race.get(i).getValue());
            }

            // Must run before the gender is written below, or the comparison in showGenderDialog
            // would start from the loaded value.
            beforeChanged = tvGenderSum.getText().toString();

            mProfileItem = object.getMember();

            // Glide loads the picture asynchronously and shows the avatar placeholder while it
            // loads.
            Glide.with(mActivity).load(mProfileItem.getProfilePicURL())
                    .placeholder(R.mipmap.ic_action_avatar)
                    .dontAnimate()
                    .into(civProfileImage);

            // Capitalises the first letter, so "male" shows as "Male". An empty gender is left
            // out, as substring would throw on it.
            if (Validator.isValidString(mProfileItem.getGender())) {
                tvGenderSum.setText(String.format("%s%s", mProfileItem.getGender().substring(0, 1).toUpperCase(),
                        mProfileItem.getGender().substring(1)));
            }

            // A null height or weight leaves the view's earlier text. A present value is shown
            // with a space and the unit, the shape validateHeight and validateWeight produce, so
            // updateProfile's three-character cut works on either.
            if (mProfileItem.getHeight() != null)
                tvHeightSum.setText(String.format("%s %s", mProfileItem.getHeight(),
                        mActivity.getString(R.string.height_unit)));

            if (mProfileItem.getWeight() != null)
                tvWeightSum.setText(String.format("%s %s", mProfileItem.getWeight(),
                        mActivity.getString(R.string.weight_unit)));

            // Shown as stored; updateProfile matches this text against the shoe list without
            // changing its case.
            if (mProfileItem.getShoeSize() != null)
                tvShoesSizeSum.setText(mProfileItem.getShoeSize());

            // Upper-cased, so "m" shows as "M". updateProfile upper-cases the text again before
            // matching it against the shirt list.
            if (mProfileItem.getShirtSize() != null)
                tvShirtSizeSum.setText(mProfileItem.getShirtSize().toUpperCase());

            // getDob is taken as epoch milliseconds and formatted with C.API_DATE_PARSER_V2.
            // dateConverter reads tvDob back as dd MMM yyyy, so saving without a new pick depends
            // on this output having that shape; otherwise the sent dob becomes 0.
            Date mDate = new Date(mProfileItem.getDob());
            tvDob.setText(C.API_DATE_PARSER_V2.format(mDate));

            // Only the first contact record is read for phone, email and address.
            if (mProfileItem.getMemberContactInfos() != null && mProfileItem.getMemberContactInfos().size() > 0) {
                String phoneNum = mProfileItem.getMemberContactInfos().get(0).getPhoneNo();

                // A missing phone shows as empty, which updateProfile then refuses.
                tvContactSum.setText(
                        mProfileItem.getMemberContactInfos().get(0).getPhoneNo() == null ? "" :
                                phoneNum
                );
                tvEmailSum.setText(
                        mProfileItem.getMemberContactInfos().get(0).getEmailAddress() != null ?
                                mProfileItem.getMemberContactInfos().get(0).getEmailAddress() :
                                "");

                // Once an email is on file, the row's listener is removed and its edit icon
                // hidden, so the email can no longer be changed here.
                if (!tvEmailSum.getText().toString().isEmpty()) {
                    llEmail.setOnClickListener(null);
                    ivEditEmailIcon.setVisibility(View.INVISIBLE);
                }

                // When address2 has text, it is joined onto address1 with a comma in the passed
                // bean itself, so the split below sees both parts.
                if (Validator.isValidString(object.getMember().getMemberContactInfos().get(0).getAddress2())) {
                    object.getMember().getMemberContactInfos().get(0).setAddress1(object.getMember().getMemberContactInfos().get(0).getAddress1() + "," + object.getMember().getMemberContactInfos().get(0).getAddress2());
                }

                String address = object.getMember().getMemberContactInfos().get(0).getAddress1();

                // Catches a splitter failure here so the rest of the fill still runs; the four
                // address views then keep their earlier text.
                try {
                    if (Validator.isValidString(address)) {
                        SplitAddressEntity splitAddress = USplitter.splitAddress(address);
                        tvAddressSum.setText(splitAddress.getAddress());
                        tvPostcodeSum.setText(splitAddress.getPostcode());
                        tvCitySum.setText(splitAddress.getCity());
                        tvStateSum.setText(splitAddress.getState());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Only a non-empty country replaces the summary.
            if (Validator.isValidString(mProfileItem.getCountry())) {
                tvCountrySum.setText(mProfileItem.getCountry());
            }

            // With gender, height and weight all null, the profile is treated as not yet filled,
            // and a referrer code kept in shared preferences under "ReferrerID" is offered. If no
            // code can be parsed, the field is left empty and editable. A code equal to the user's
            // own id locks the row to the server's referral id, and any other code is filled in
            // and stays editable.
            if (mProfileItem.getGender() == null && mProfileItem.getHeight() == null && mProfileItem.getWeight() == null) {
                String referrerCode = mActivity._SharedPreferences.getString("ReferrerID", "");
                Integer refID = splitInviteCode(referrerCode);


                if (refID == null) {
                    ivEditRefCode.setVisibility(View.VISIBLE);
                    tvRefCode.setText("");
                    llReferral.setClickable(true);
                } else if (refID == Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getId()) {
                    invalidateReferralCode(object.getMember().getReferralMemberId());
                } else {
                    ivEditRefCode.setVisibility(View.VISIBLE);
                    tvRefCode.setText(referrerCode);
                    llReferral.setClickable(true);
                }


            } else {
                // A filled profile shows the server's referral id with the row locked.
                invalidateReferralCode(object.getMember().getReferralMemberId());
            }

            // Each of these fields that is null keeps the view's earlier text.
            if (mProfileItem.getMemberType() != null) {
                tvMemberType.setText(mProfileItem.getMemberType());
            }

            if (mProfileItem.getPinTitle() != null) {
                tvPinTitle.setText(mProfileItem.getPinTitle());
            }

            if (mProfileItem.getRace() != null) {
                tvRace.setText(mProfileItem.getRace());
            }

            if (mProfileItem.getOccupation() != null) {
                tvOccupation.setText(mProfileItem.getOccupation());
            }

            if (mProfileItem.getNric() != null) {
                tvIdNumber.setText(mProfileItem.getNric());
            }

            // The bean's age takes precedence; without one, the age is computed from the birth
            // date read above.
            if (mProfileItem.getAge() != null) {
                tvAge.setText(mProfileItem.getAge());
            }

            else{
                age = calculateAge(mDate);
                tvAge.setText(String.valueOf(age));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog with an empty row container each time and chooses the title and list
     * by code. It then wires OK and Cancel, fills the rows through setSizeList and shows the
     * dialog. A code with no case leaves sizeList empty, so the dialog opens with no rows.
     */
    private void getListDialog(final int code) {

        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_root, null, false);
        llSize = view.findViewById(R.id.size);
        List<String> sizeList = new ArrayList<>();

        mSelectionDialog = new AlertDialog.Builder(mActivity).setCancelable(true)
                .setView(view)
                .create();

        switch (code) {
            case TEXT_COUNTRY:
                mSelectionDialog.setTitle(mActivity.getString(R.string.country));
                sizeList = mCountryList;
                break;
            case TEXT_SHOES_SIZE:
                mSelectionDialog.setTitle(mActivity.getString(R.string.shoes_size));
                sizeList = mShoesSizeList;
                break;
            case TEXT_SHIRT_SIZE:
                mSelectionDialog.setTitle(mActivity.getString(R.string.shirt_size));
                sizeList = mShirtSizeList;
                break;

            case EDIT_MEMBER_TYPE:
                mSelectionDialog.setTitle(mActivity.getString(R.string.member_type));
                sizeList = mMemberTypeList;
                break;

            case EDIT_RACE:
                mSelectionDialog.setTitle(mActivity.getString(R.string.race));
                sizeList = mRaceList;
                break;
        }

        // OK writes the value at the stored position into the matching summary view. Country, shoe
        // and shirt values are read again from the Warehouse constants, and a missing or empty
        // constant list clears the summary; member type and race come from the local lists. The
        // flag is set even when no row was tapped.
        mSelectionDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Read at click time, so each case below handles a null response on its own.
                ConstantResp constantResp = Warehouse.getInstance().getConstantKeyItem();
                switch (code) {
                    case TEXT_COUNTRY:
                        if (constantResp == null ||
                                !Validator.isValidList(constantResp.getCountryPostage())) {
                            tvCountrySum.setText("");
                        } else {
                            // mCountryPosition follows the order of getCountryPostage, since
                            // mCountryList was built from it.
                            String countrySelected = constantResp.getCountryPostage().get(mCountryPosition).getCountry();
                            tvCountrySum.setText(countrySelected);
                        }
                        break;

                    case TEXT_SHOES_SIZE:
                        if (constantResp == null ||
                                !Validator.isValidList(constantResp.getShoeSize())) {
                            tvShoesSizeSum.setText("");
                        } else {
                            String shoesSizeSelected = constantResp.getShoeSize().get(mShoesSizePosition).getValue();
                            tvShoesSizeSum.setText(shoesSizeSelected);
                        }
                        break;

                    case TEXT_SHIRT_SIZE:
                        if (constantResp == null ||
                                !Validator.isValidList(constantResp.getShirtSize())) {
                            tvShirtSizeSum.setText("");
                        } else {
                            String shirtSizeSelected = constantResp.getShirtSize().get(mShirtSizePosition).getValue();
                            tvShirtSizeSum.setText(shirtSizeSelected);
                        }
                        break;

                    case EDIT_MEMBER_TYPE:
                        // Member type and race keep only display values, so the local list at the
                        // stored position gives the text directly.
                        String selectedMT = mMemberTypeList.get(mMemberTypePosition);
                        tvMemberType.setText(selectedMT);
                        break;

                    case EDIT_RACE:
                        String selectedRace = mRaceList.get(mRacePosition);
                        tvRace.setText(selectedRace);
                        break;

                    default:
                        break;
                }

                flag_changed = true;
                mActivity.changeUpdateButton(flag_changed);

                dialogInterface.dismiss();
            }
        });

        // Cancel only closes the dialog; positions already set by taps stay as they are.
        mSelectionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        // Rows are added before show, so the dialog opens fully populated.
        setSizeList(code, sizeList);

        mSelectionDialog.show();
    }

    /**
     * Adds one row per list item to llSize, tagged with its index and ticked if it matches the
     * stored position for mCode. Tapping a row ticks it, clears the others and stores its index at
     * once. Cancel therefore does not undo a tap, and the next opening ticks the row last tapped.
     */
    private void setSizeList(final int mCode, final List<String> mList) {

        for (int i = 0; i < mList.size(); i++) {
            mSizeView = mActivity.getLayoutInflater().inflate(R.layout.dialog_size, null, false);
            TextView sizeNumber = mSizeView.findViewById(R.id.size_number);
            ImageView imageTick = mSizeView.findViewById(R.id.ivTick);

            sizeNumber.setText(mList.get(i));
            // Only the clause for mCode can be true, comparing the row index with that list's
            // stored position.
            boolean isVisible =
                    ((mCode == TEXT_COUNTRY) && (i == mCountryPosition))
                            || ((mCode == TEXT_SHOES_SIZE) && (i == mShoesSizePosition))
                            || ((mCode == TEXT_SHIRT_SIZE) && (i == mShirtSizePosition))
                            || ((mCode == EDIT_MEMBER_TYPE) && (i == mMemberTypePosition))
                            || ((mCode == EDIT_RACE) && (i == mRacePosition));

            imageTick.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // The tag carries the row index for the click handler below.
            mSizeView.setTag(i);
            mSizeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the rows of the current dialog, found through the llSize field at
                    // click time.
                    if (llSize.getChildCount() > 0) {
                        for (int j = 0; j < llSize.getChildCount(); j++) {
                            View view = llSize.getChildAt(j);
                            if (j == (Integer) v.getTag()) {
                                view.findViewById(R.id.ivTick).setVisibility(View.VISIBLE);
                                switch (mCode) {
                                    case TEXT_COUNTRY:
                                        // Tapping an "Other" row, in any letter case, opens free
                                        // text entry instead and does not move mCountryPosition,
                                        // so later openings keep the tick on the earlier row.
                                        if (mList.get(j).equalsIgnoreCase("Other Countries")
                                                || mList.get(j).equalsIgnoreCase("Other Asian Countries")
                                                ) {
                                            // free-text entry for countries not in the list
                                            showTextDialog(mCode);
                                            mSelectionDialog.dismiss();
                                        } else {
                                            mCountryPosition = j;
                                        }
                                        break;
                                    case TEXT_SHOES_SIZE:
                                        mShoesSizePosition = j;
                                        break;

                                    case TEXT_SHIRT_SIZE:
                                        mShirtSizePosition = j;
                                        break;

                                    case EDIT_MEMBER_TYPE:
                                        mMemberTypePosition = j;
                                        break;

                                    case EDIT_RACE:
                                        mRacePosition = j;
                                        break;

                                }

                            } else {
                                view.findViewById(R.id.ivTick).setVisibility(View.GONE);
                            }
                        }
                    }

                }
            });
            // Adds the row to the container of the dialog being built.
            llSize.addView(mSizeView);
        }
    }

    /**
     * Builds the save request from the text on screen rather than from the bean. Returns null with
     * a toast when any required summary is empty; gender, ID number, occupation, pin title, shoe
     * size and referral code are not required. Height and weight go through Integer.parseInt,
     * whose NumberFormatException is not caught here, and the birth date goes through
     * dateConverter. On success the dirty flag is cleared before the request is sent anywhere.
     */
    public ProfileRequest updateProfile() {
        ProfileRequest request = new ProfileRequest();
        if (mActivity.isNullOrEmpty(tvWeightSum) || mActivity.isNullOrEmpty(tvHeightSum) || mActivity.isNullOrEmpty(tvDob) || mActivity.isNullOrEmpty(tvEmailSum) ||
                mActivity.isNullOrEmpty(tvContactSum) || mActivity.isNullOrEmpty(tvAddressSum) || mActivity.isNullOrEmpty(tvPostcodeSum) || mActivity.isNullOrEmpty(tvCitySum)
                || mActivity.isNullOrEmpty(tvStateSum) || mActivity.isNullOrEmpty(tvCountrySum) || mActivity.isNullOrEmpty(tvShirtSizeSum) || mActivity.isNullOrEmpty(tvMemberType)
                || mActivity.isNullOrEmpty(tvRace) || mActivity.isNullOrEmpty(tvAge) || mActivity.isNullOrEmpty(tvAccountName)
                ) {
            mActivity._Toast("Please fill in all the fields before update.");
            return null;
        } else {

            // Joins the four address parts as "address, postcode city, state": "1 Main Rd",
            // "12345", "Town" and "State" give "1 Main Rd, 12345 Town, State".
            String joiningAddress = tvAddressSum.getText().toString().trim() + ", " + tvPostcodeSum.getText().toString().trim() + " " +
                    tvCitySum.getText().toString().trim() + ", " + tvStateSum.getText().toString().trim();

            // height and weight texts end with a space and a two-letter unit, which is cut off
            request.setGender(tvGenderSum.getText().toString())
                    .setHeight(Integer.parseInt(tvHeightSum.getText().toString().substring(0, tvHeightSum.getText().toString().length() - 3)))
                    .setWeight(Integer.parseInt(tvWeightSum.getText().toString().substring(0, tvWeightSum.getText().toString().length() - 3)))
                    .setDob(dateConverter(tvDob.getText().toString()))
                    .setEmailAddress(tvEmailSum.getText().toString())
                    .setPhoneNo(tvContactSum.getText().toString())
                    .setAddress1(joiningAddress)
                    .setCountry(tvCountrySum.getText().toString())
                    .setName(tvAccountName.getText().toString())
                    .setAge(tvAge.getText().toString())
                    .setIdNumber(tvIdNumber.getText().toString())
                    .setMemberType(tvMemberType.getText().toString())
                    .setOccupation(tvOccupation.getText().toString())
                    .setPinTitle(tvPinTitle.getText().toString())
                    .setRace(tvRace.getText().toString())
                    .setReferralMemberId(splitInviteCode(tvRefCode.getText().toString()));


            // Keeps the last matching index. With no match the previous value stays, 0 on first
            // use, and the request then carries the key of that earlier size. Shoe text is
            // compared as is; shirt text is upper-cased first.
            for (int i = 0; i < mShoesSizeList.size(); i++) {
                if (Objects.equals(tvShoesSizeSum.getText().toString(), mShoesSizeList.get(i))) {
                    mShoesSizeFinalPos = i;
                }
            }

            for (int i = 0; i < mShirtSizeList.size(); i++) {
                if (Objects.equals(tvShirtSizeSum.getText().toString().toUpperCase(), mShirtSizeList.get(i))) {
                    mShirtSizeFinalPos = i;
                }
            }

            // Sends keys, not display values. The indexes line up because the local lists were
            // built from these same constant lists in order.
            request.setShoeSize(Warehouse.getInstance().getConstantKeyItem().getShoeSize().get(mShoesSizeFinalPos).getKey())
                    .setTshirtSize(Warehouse.getInstance().getConstantKeyItem().getShirtSize().get(mShirtSizeFinalPos).getKey());


            flag_changed = false;
            return request;
        }
    }

    //take the 3 in mv0000003
    private Integer splitInviteCode(String inviteCode) {
        // Upper-cases the code, splits it on "MV" and parses the part after the prefix, accepting
        // only exactly two parts. "mv12" gives 12 and "xMV5" gives 5, as text before the prefix is
        // not checked. "12" has one part and "MV1MV2" has three, so both give null. Null input and
        // parse errors are caught and also give null.
        Integer profileID = null;
        try {
            String[] split = inviteCode.toUpperCase().split("MV");
            if (split.length == 2)
                profileID = Integer.parseInt(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return profileID;
    }

    /**
     * Locks the referral row and shows "MV" plus the server id, or nothing for a null id.
     * splitInviteCode turns that text back into the id on save.
     */
    private void invalidateReferralCode(String refId) {
        llReferral.setClickable(false);
        ivEditRefCode.setVisibility(View.INVISIBLE);
        tvRefCode.setText((refId == null) ? "" : String.format("MV%s", refId));
    }


    /**
     * Parses text of the form dd MMM yyyy in the default locale to epoch milliseconds; a
     * ParseException leaves 0. Month names depend on the locale, so text written under one locale
     * may not parse under another.
     */
    private long dateConverter(String date) {
        long millis = 0;
        try {
            DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            Date mDate = format.parse(date);
            millis = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

}
