/*
 * Drives a registration screen. The constructor looks up the activity's views, wires click, focus
 * and editor listeners, renders the sign-in and terms text as HTML links, and copies the
 * activity's current date fields for the birth-date picker. Each field validator sets or clears an
 * error on the matching TextInputLayout and returns whether the field passes. validateRegisterInfo
 * runs these validators in order, stops at the first failure, and otherwise builds a
 * RegisterRequest from the field text and the picked date in mDob. The Facebook button's
 * CallbackManager is created lazily and then reused.
 */
package com.talbefen.moveon_android.controller;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.util.Common;
import com.talbefen.moveon_android.activity.LoginActivity;
import com.talbefen.moveon_android.activity.RegisterActivity;
import com.talbefen.moveon_android.model.RegisterRequest;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class RegisterCtrl extends BaseController implements View.OnClickListener
{

    RegisterActivity mActivity;
    RegisterRequest mRegisterRequest;
    CallbackManager mCallBackManager;

    /**
     * Returns the request built by the last fully successful validateRegisterInfo call, or null if
     * none has succeeded yet.
     */
    public RegisterRequest getRegisterRequest()
    {
        return mRegisterRequest;
    }

    /**
     * The manager is created on the first call and kept, so later calls return the same instance.
     */
    public CallbackManager getCallBackManager()
    {

        if (mCallBackManager == null)
            mCallBackManager = CallbackManager.Factory.create();

        return mCallBackManager;

    }

    public Button btnCreate;
    public LoginButton btnProceed;
    ImageView ivClose;
    public EditText etEmail, etPassword, etName, etDOB, etContact;
    TextInputLayout tilEmail, tilPassword, tilName, tilDOB, tilContact;
    TextView tvTNC;

    /**
     * A date and time snapshot copied from the activity in the constructor. Only day, month and
     * year are used, to set the picker's initial date and range.
     */
    int _mCurrentDay;
    int _mCurrentMonth;
    int _mCurrentYear;

    int _mCurrentHour;
    int _mCurrentMinutes;
    int _mCurrentSecond;

    TextView tvSignIn;

    public RegisterCtrl(BaseActivity activity)
    {
        super(activity);

        // The cast requires the activity to be a RegisterActivity; any other BaseActivity throws
        // ClassCastException here.
        mActivity = (RegisterActivity) activity;
        tvSignIn = mActivity.find(R.id.tvSignIn);
        btnCreate = mActivity.find(R.id.btnCreate);
        btnProceed = mActivity.find(R.id.btnProceed);
        ivClose = mActivity.find(R.id.ivClose);

        //EditText fields
        etEmail = mActivity.find(R.id.etEmail);
        etPassword = mActivity.find(R.id.etPassword);
        etName = mActivity.find(R.id.etName);
        etDOB = mActivity.find(R.id.etDOB);
        etContact = mActivity.find(R.id.etContact);

        //TextInputLayout fields
        tilEmail = mActivity.find(R.id.tilEmail);
        tilPassword = mActivity.find(R.id.tilPassword);
        tilName = mActivity.find(R.id.tilName);
        tilDOB = mActivity.find(R.id.tilDOB);
        tilContact = mActivity.find(R.id.tilContact);

        tvTNC = mActivity.find(R.id.tvTNC);

        //OnClick listeners
        ivClose.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        // Html.fromHtml turns the markup in the string resource into styled text.
        tvSignIn.setText(Html.fromHtml(mActivity.getString(R.string.register_sign_in)));

        //TNC html
        String html = String.format(Locale.getDefault(), mActivity.getString(R.string.login_tnc), C.HOST + BuildConfig.PrivacyURL, C.HOST + BuildConfig.TNCURL);
        // A mask of 0 turns off auto-linking, so only the HTML anchors become links;
        // LinkMovementMethod makes those anchors respond to taps.
        tvTNC.setAutoLinkMask(0);
        tvTNC.setText(Html.fromHtml(html));
        tvTNC.setMovementMethod(LinkMovementMethod.getInstance());
        tvTNC.setLinkTextColor(mActivity.getResources().getColor(R.color.TextPrimaryDark));

        _mCurrentDay = mActivity._mCurrentDay;
        _mCurrentMonth = mActivity._mCurrentMonth;
        _mCurrentYear = mActivity._mCurrentYear;
        _mCurrentHour = mActivity._mCurrentHour;
        _mCurrentMinutes = mActivity._mCurrentMinutes;
        _mCurrentSecond = mActivity._mCurrentSecond;

        //Focus listeners
        etEmail.setOnFocusChangeListener(new RegisterFocusListener());
        etPassword.setOnFocusChangeListener(new RegisterFocusListener());
        etDOB.setOnFocusChangeListener(new RegisterFocusListener());
        etName.setOnFocusChangeListener(new RegisterFocusListener());
        etContact.setOnFocusChangeListener(new RegisterFocusListener());

        btnProceed.setReadPermissions(Arrays.asList("public_profile", "email"));

        // The click handler also opens the picker, because tapping a field that already has focus
        // fires no focus change.
        etDOB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePickerDialog();
            }
        });

        etContact.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Clearing focus fires the focus listener with hasFocus false, which validates a
                // non-empty mobile number; focus is then taken back and the keyboard hidden.
                // Returning true consumes the Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    etContact.clearFocus();
                    etContact.requestFocus();
                    mActivity.hideInputMethod();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * This constructor only calls super, so mActivity, every view field and every listener stay
     * unset.
     */
    public RegisterCtrl(BaseFragment fragment)
    {

        super(fragment);
    }

    /**
     * Text fields are validated only when they lose focus and are non-empty, so a field the user
     * skipped shows no error. The birth-date field instead opens the picker when it gains focus.
     */
    public class RegisterFocusListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            switch (v.getId())
            {
                case R.id.etEmail:
                    if (!hasFocus)
                        if (!mActivity.isNullOrEmpty(etEmail.getText().toString()))
                            validateEmail();
                    break;
                case R.id.etPassword:
                    if (!hasFocus)
                        if (!mActivity.isNullOrEmpty(etPassword.getText().toString()))
                            validatePassword();
                    break;
                case R.id.etDOB:
                    if (hasFocus)
                        showDatePickerDialog();
                    break;
                case R.id.etName:
                    if (!hasFocus)
                        if (!mActivity.isNullOrEmpty(etName.getText().toString()))
                            validateFullName();
                    break;
                case R.id.etContact:
                    if (!hasFocus)
                        if (!mActivity.isNullOrEmpty(etContact.getText().toString()))
                            validateMobileNumber();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The sign-in link starts LoginActivity and finishes this screen, so it is removed from the
     * back stack.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ivClose:
                mActivity.finish();
                break;
            case R.id.tvSignIn:
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: email, password, name, mobile, then birth date. Because of the early
     * returns, one call sets an error only on the first failing field. Example: with a bad email
     * and a 3-character password, the method returns false and only the email error is shown.
     */
    public boolean validateRegisterInfo()
    {
        boolean verifyValid;

        verifyValid = validateEmail();
        if (!verifyValid)
            return false;

        verifyValid = validatePassword();
        if (!verifyValid)
            return false;

        verifyValid = validateFullName();
        if (!verifyValid)
            return false;

        verifyValid = validateMobileNumber();
        if (!verifyValid)
            return false;

        // The birth date is checked only through the field's text, but the request takes its date
        // from mDob.
        verifyValid = !mActivity.isNullOrEmpty(etDOB.getText().toString());
        if (!verifyValid)
            return false;

        // The request is built only when every check passes. Otherwise getRegisterRequest keeps the
        // previous value, or null.
        mRegisterRequest = new RegisterRequest()
                .setName(etName.getText().toString())
                .setPassword(etPassword.getText().toString())
                .setEmail(etEmail.getText().toString())
                .setDob(mDob)
                .setPhoneNo(etContact.getText().toString());

        return true;
    }

    public boolean validateEmail()
    {
        boolean validateEmail = false;
        if (etEmail.getText().toString().length() < 6 || !Common.IsEmail(etEmail.getText().toString()))
            tilEmail.setError(mActivity.getString(R.string.error_invalid_email));
        else
        {
            // setErrorEnabled(false) clears the error message and the space it takes up.
            tilEmail.setErrorEnabled(false);
            validateEmail = true;
        }

        return validateEmail;
    }

    public boolean validatePassword()
    {
        boolean validatePassword = false;
        // Requires at least 8 characters and nothing else; "abc12345" passes.
        if (etPassword.getText().toString().length() < 8)
            tilPassword.setError(mActivity.getString(R.string.error_invalid_password));
        else
        {
            tilPassword.setErrorEnabled(false);
            validatePassword = true;
        }
        return validatePassword;
    }

    private boolean validateFullName()
    {
        boolean validateFullName = false;
        // The length check comes first, so a short name such as "Ann" gets the full-name error and
        // never reaches the format check in Common.IsName.
        if (etName.getText().toString().length() < 5)
            tilName.setError(mActivity.getString(R.string.error_enter_full_name));
        else if (!Common.IsName(false, etName.getText().toString()))
            tilName.setError(mActivity.getString(R.string.error_enter_valid_name));
        else
        {
            tilName.setErrorEnabled(false);
            validateFullName = true;
        }
        return validateFullName;
    }

    public boolean validateMobileNumber()
    {
        boolean validateMobileNumber = false;
        // Only length is checked here: any input of five or more characters passes, for example
        // "12345".
        if (etContact.getText().length() < 5)
            tilContact.setError(mActivity.getString(R.string.error_invalid_mobile_format));
        else
        {
            tilContact.setErrorEnabled(false);
            validateMobileNumber = true;
        }
        return validateMobileNumber;
    }

    /**
     * Holds the value from the picker's getDate. It is set only when the user confirms and stays 0
     * until then.
     */
    long mDob;

    private void showDatePickerDialog()
    {
        // This anonymous Builder subclass overrides the two button handlers, so both confirm and
        // back move focus on to the contact field.
        DatePickerDialog.Builder dialog = new DatePickerDialog.Builder(R.style.Material_App_Dialog_DatePicker)
        {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)
            {
                DatePickerDialog datePickerDialog = (DatePickerDialog) fragment.getDialog();
                // The range is applied again before the date is read. It runs from the current day
                // and month 99 years back up to today; for a current year of 2024, that is 1925
                // through 2024.
                datePickerDialog.dateRange(_mCurrentDay, _mCurrentMonth - 1, _mCurrentYear - 99, _mCurrentDay, _mCurrentMonth - 1, _mCurrentYear);
                mDob = datePickerDialog.getDate();

                // The date is formatted with the default locale; 5 March 2000 becomes
                // "05/03/2000".
                String fullDate = datePickerDialog.getFormattedDate(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()));

                etDOB.setText(fullDate);
                // Moving focus away from etDOB means the next time it gains focus, the picker
                // opens again.
                etContact.requestFocus();

                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment)
            {

                etContact.requestFocus();
                super.onNegativeActionClicked(fragment);

            }
        };

        dialog.dateRange(_mCurrentDay, _mCurrentMonth - 1, _mCurrentYear - 99, _mCurrentDay, _mCurrentMonth - 1, _mCurrentYear);
        // The picker opens on today's date. Every month value passed to the picker is the stored
        // month minus one.
        dialog.date(_mCurrentDay, _mCurrentMonth - 1, _mCurrentYear);

        dialog.positiveAction(mActivity.getString(R.string.btn_confirm));

        dialog.negativeAction(mActivity.getString(R.string.btn_back));

        DialogFragment fragment = DialogFragment.newInstance(dialog);

        // With cancelable off, the back key and taps outside the dialog do not dismiss it, so it
        // closes only through the confirm or back buttons.
        fragment.setCancelable(false);

        fragment.show(mActivity.getSupportFragmentManager(), null);

    }

    /**
     * Re-runs the validator for the watched view after every edit, so its error updates while the
     * user types. The view passed to the constructor decides which validator runs.
     */
    public class RegisterTextWatcher implements TextWatcher
    {
        /**
         * Used only for its id in afterTextChanged.
         */
        private View view;

        public RegisterTextWatcher(View view)
        {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            switch (view.getId())
            {
                case R.id.etEmail:
                    validateEmail();
                    break;
                case R.id.etPassword:
                    validatePassword();
                    break;
                case R.id.etName:
                    validateFullName();
                    break;
                case R.id.etContact:
                    validateMobileNumber();
                    break;
                default:
                    break;
            }
        }
    }
}
