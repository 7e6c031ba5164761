/*
 * Binds the fields of a personal-details form from an Activity and validates them, showing errors
 * on each field's TextInputLayout or on the EditText itself. A single shared instance comes from
 * get(), and init(activity) must run before any validate, getter or country method, because they
 * all read views and mActivity that init fills in. Focus-loss listeners and text watchers attached
 * in init call the matching validate method as the user moves through the form, and callers can
 * also call each validate method directly and act on its boolean result. A country chosen from the
 * spinner goes through setSelectedCountry, and the two "other" entries open a dialog where the
 * user types a name. The chosen value is kept in mSelectedCountry, and getAddress joins it with
 * the address fields and the stored nationality.
 */
package com.talbefen.moveon_android.acore.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.talbefen.moveon_android.R;

import java.util.List;

public class UFormValidator {

    /**
     * Activity whose views init binds; every dialog, string lookup and toast goes through it, so
     * it stays null until init runs.
     */
    private Activity mActivity;
    /**
     * Created lazily by get; reset replaces it with a fresh instance whose view fields are all
     * null.
     */
    private static UFormValidator sInstance;

    /**
     * Set by setSelectedCountry or by the other-country dialog; it stays empty until one of them
     * runs, and getAddress appends it as is.
     */
    private String mSelectedCountry = "";
    /**
     * Only setSelectedNationality writes this; text typed into etNationality is validated but
     * never copied here.
     */
    private String mSelectedNationality = "";

    TextInputLayout tilName, tilPersonalInfo, tilEmail, tilContact, tilAddress, tilPostcode, tilCity, tilState;
    public TextInputLayout tilOtherCountry;
    TextInputLayout tilBirthday;
    TextInputLayout tilEmergencyName, tilEmergencyContact;
    TextInputLayout tilUserId;
    public EditText etName, etPersonalInfo, etEmail, etContact, etAddress, etPostcode, etCity, etState, etOtherCountry;
    public EditText etBirthday;
    public EditText etEmergencyName, etEmergencyContact;
    public EditText etCategory;
    public EditText etNationality;
    public EditText etUserId;
    public LinearLayout llUserId, llRefNo;
    public EditText etRefNo;
    public AppCompatSpinner spnCountry;
    LinearLayout llOtherCountry;
    ImageView ivInfo, ivUserIdInfo;

    /**
     * The synchronized modifier serializes creation through get, but reset itself is not
     * synchronized and can replace the instance at any time.
     */
    public static synchronized UFormValidator get() {
        if (sInstance == null)
            reset();
        return sInstance;
    }

    /**
     * Discards the current instance and its bound views, so the next get returns an object that
     * needs init again.
     */
    public static void reset() {
        sInstance = new UFormValidator();
    }

    /**
     * Looks up every form view by id on the given activity. Layouts may omit some fields, and most
     * listeners are attached only when the view is non-null, but llRefNo and ivInfo are used
     * without a null check, so the layout must contain them. Calling init again rebinds all fields
     * to the new activity.
     */
    public void init(Activity activity) {
        mActivity = activity;
        tilName = mActivity.findViewById(R.id.tilName);
        tilPersonalInfo = mActivity.findViewById(R.id.tilPersonalInfo);
        tilEmail = mActivity.findViewById(R.id.tilEmail);
        tilContact = mActivity.findViewById(R.id.tilContact);
        tilAddress = mActivity.findViewById(R.id.tilAddress);
        tilPostcode = mActivity.findViewById(R.id.tilPostcode);
        tilCity = mActivity.findViewById(R.id.tilCity);
        tilState = mActivity.findViewById(R.id.tilState);
        tilOtherCountry = mActivity.findViewById(R.id.tilOtherCountry);
        llOtherCountry = mActivity.findViewById(R.id.llOtherCountry);
        tilBirthday = mActivity.findViewById(R.id.tilBirthday);
        tilEmergencyName = mActivity.findViewById(R.id.tilEmergencyName);
        tilEmergencyContact = mActivity.findViewById(R.id.tilEmergencyContact);
        etName = mActivity.findViewById(R.id.etName);
        etPersonalInfo = mActivity.findViewById(R.id.etPersonalInfo);
        etEmail = mActivity.findViewById(R.id.etEmail);
        etContact = mActivity.findViewById(R.id.etContact);
        etAddress = mActivity.findViewById(R.id.etAddress);
        etPostcode = mActivity.findViewById(R.id.etPostcode);
        etCity = mActivity.findViewById(R.id.etCity);
        etState = mActivity.findViewById(R.id.etState);
        etOtherCountry = mActivity.findViewById(R.id.etOtherCountry);
        etBirthday = mActivity.findViewById(R.id.etBirthday);
        etEmergencyName = mActivity.findViewById(R.id.etEmergencyName);
        etEmergencyContact = mActivity.findViewById(R.id.etEmergencyContact);
        etCategory = mActivity.findViewById(R.id.etCategory);
        etNationality = mActivity.findViewById(R.id.etNationality);
        tilUserId = mActivity.findViewById(R.id.tilUserId);
        etUserId = mActivity.findViewById(R.id.etUserId);
        etRefNo = mActivity.findViewById(R.id.etRefNo);
        llUserId = mActivity.findViewById(R.id.llUserId);
        llRefNo = mActivity.findViewById(R.id.llRefNo);
        // The reference-number row starts hidden, and nothing in this class shows it again.
        llRefNo.setVisibility(View.GONE);

        ivInfo = mActivity.findViewById(R.id.ivInfo);
        // The country info icon opens a plain message dialog whose OK button only closes it.
        ivInfo.setOnClickListener(v -> new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.register_country_charges_info)).setPositiveButton(mActivity.getString(R.string.btn_ok), null).create().show());

        ivUserIdInfo = mActivity.findViewById(R.id.ivUserIdInfo);
        if (ivUserIdInfo != null) {
            ivUserIdInfo.setOnClickListener(v -> {
                // Inflates a custom layout, so the dialog has no built-in buttons, and the
                // layout's own OK button is wired to dismiss it.
                View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_user_id_instruction, null, false);
                AlertDialog userIdInstructionDialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
                Button btnOk = dialogView.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(view -> userIdInstructionDialog.dismiss());
                // Skips showing the dialog when the activity is finishing, because a dialog cannot
                // be added to a window that is going away.
                if (mActivity != null && !mActivity.isFinishing())
                    userIdInstructionDialog.show();
            });
        }
        spnCountry = mActivity.findViewById(R.id.spnCountry);

        // Each field gets its own GeneralFormFocusListener, and that listener picks the validation
        // by view id, so a field is checked when it loses focus.
        if (etName != null)
            etName.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etPersonalInfo != null)
            etPersonalInfo.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etEmail != null)
            etEmail.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etContact != null)
            etContact.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etAddress != null)
            etAddress.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etPostcode != null)
            etPostcode.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etCity != null)
            etCity.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etState != null)
            etState.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etEmergencyName != null)
            etEmergencyName.setOnFocusChangeListener(new GeneralFormFocusListener());
        if (etEmergencyContact != null)
            etEmergencyContact.setOnFocusChangeListener(new GeneralFormFocusListener());
        // Nationality and category are validated on every text change rather than on focus loss,
        // so the error clears as soon as the text becomes acceptable, and setting the text from
        // code also triggers it.
        if (etNationality != null)
            etNationality.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateNationality();
                }
            });
        if (etCategory != null)
            etCategory.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateCategory();
                }
            });
        if (etUserId != null)
            etUserId.setOnFocusChangeListener(new GeneralFormFocusListener());
    }

    /**
     * Needs init first, since spnCountry is null before then. validateCountry and
     * getSelectedCountryPosition treat position 0 as no country, so item i of this list
     * corresponds to index i - 1 there.
     */
    public void setCountryAdapter(List<String> listCountries) {
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, listCountries);
        spnCountry.setAdapter(countryAdapter);
    }

    /**
     * Matches by case-insensitive substring and does not stop at the first hit, so the last
     * matching item ends up selected. For example, with "India" before "Indonesia", the code "ind"
     * matches both and leaves "Indonesia" selected. An empty code matches every item, and a null
     * code throws on toUpperCase.
     */
    public void populateCountry(String countryCode) {
        for (int i = 0; i < spnCountry.getAdapter().getCount(); i++) {
            if (spnCountry.getItemAtPosition(i).toString().toUpperCase().contains(countryCode.toUpperCase()))
                spnCountry.setSelection(i, true);
        }
    }

    /**
     * Receives the final country name, either the spinner item or the text typed in the dialog.
     */
    public interface OnCountrySelectedListener {
        void onSelectedCountry(String country);
    }

    /**
     * The two "other" names, compared ignoring case, open the dialog and leave mSelectedCountry
     * unchanged until the user confirms a name. Any other name is stored at once, the
     * other-country row is hidden and cleared, and the callback fires immediately. A null country
     * throws.
     */
    public void setSelectedCountry(String country, OnCountrySelectedListener callback) {
        if (country.equalsIgnoreCase("Other Countries") || country.equalsIgnoreCase("Other Asian Countries")) {
            promptCountryDialog(callback);
        } else {
            mSelectedCountry = country;
            llOtherCountry.setVisibility(View.GONE);
            etOtherCountry.setText("");
            if (callback != null)
                callback.onSelectedCountry(mSelectedCountry);
        }
    }

    public void setSelectedNationality(String nationality) {
        mSelectedNationality = nationality;
    }

    /**
     * The dialog cannot be cancelled and has only an OK button, so it closes only once a name
     * passes Validator.isValidString.
     */
    private void promptCountryDialog(OnCountrySelectedListener listener) {
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null, false);
        EditText etCountry = dialogView.findViewById(R.id.etProfileField);

        // The positive button gets a null listener here because the default handler closes the
        // dialog on every click. Replacing the button's click listener after show lets the dialog
        // stay open when the input is rejected.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setPositiveButton(mActivity.getString(R.string.btn_ok), null)
                .setView(dialogView).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, which is why it is looked up
                // inside the show listener.
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Validator.isValidString(etCountry.getText().toString())) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.error_fill_in_country), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The typed text is stored untrimmed and shown in the disabled
                            // other-country field, so it cannot be edited there; choosing an
                            // "other" entry again is the only way to change it.
                            mSelectedCountry = etCountry.getText().toString();
                            llOtherCountry.setVisibility(View.VISIBLE);
                            etOtherCountry.setEnabled(false);
                            etOtherCountry.setText(mSelectedCountry);
                            if (listener != null)
                                listener.onSelectedCountry(mSelectedCountry);
                        }
                    }
                });
            }
        });

        // Asks for the soft keyboard to open together with the dialog so the user can type
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etCountry.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setTitle(mActivity.getString(R.string.form_fill_in_country_title));
        dialog.show();
    }

    /**
     * The error goes on the EditText itself because category has no TextInputLayout field here;
     * setError(null) removes it again.
     */
    public boolean validateCategory() {
        if (!Validator.isValidString(etCategory.getText().toString())) {
            etCategory.setError("Invalid Category");
            return false;
        } else {
            etCategory.setError(null);
        }
        return true;
    }

    public boolean validateNationality() {
        if (!Validator.isValidString(etNationality.getText().toString())) {
            etNationality.setError("Invalid Nationality");
            return false;
        } else {
            etNationality.setError(null);
        }
        return true;
    }

    /**
     * On success, setErrorEnabled(false) clears the message and also removes the layout's error
     * area.
     */
    public boolean validateBirthday() {
        if (!Validator.isValidString(etBirthday.getText().toString())) {
            tilBirthday.setError("Invalid date");
            return false;
        } else {
            tilBirthday.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Length is checked before format: "Bob" (3 characters) gets the full-name message without
     * reaching Common.IsName, and only names of 5 or more characters are passed to it.
     */
    public boolean validateEmergencyName() {
        if (etEmergencyName.getText().toString().length() < 5) {
            tilEmergencyName.setError(mActivity.getString(R.string.error_enter_full_name));
            return false;
        } else if (!Common.IsName(false, etEmergencyName.getText().toString())) {
            tilEmergencyName.setError(mActivity.getString(R.string.error_enter_valid_name));
            return false;
        } else {
            tilEmergencyName.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only the length is checked, with no character rules: "12345" passes and "1234" fails.
     */
    public boolean validateEmergencyContact() {
        if (etEmergencyContact.getText().length() < 5) {
            tilEmergencyContact.setError(mActivity.getString(R.string.error_invalid_mobile_format));
            return false;
        } else {
            tilEmergencyContact.setErrorEnabled(false);
        }

        return true;
    }

    public boolean validateEmail() {
        if (!Validator.isValidString(etEmail.getText().toString())) {
            tilEmail.setError(mActivity.getString(R.string.error_invalid_email));
            return false;
        } else if (!(etEmail.getText().toString().length() < 6) && Common.IsEmail(etEmail.getText().toString())) {
            tilEmail.setErrorEnabled(false);
        } else {
            tilEmail.setError(mActivity.getString(R.string.error_invalid_email));
            return false;
        }
        return true;
    }

    /**
     * The order is the reverse of validateEmergencyName: format first, then length. A 3-letter
     * name that Common.IsName accepts gets the full-name error, and one it rejects gets the
     * valid-name error whatever its length.
     */
    public boolean validateFullName() {
        if (!Validator.isValidString(etName.getText().toString())) {
            tilName.setError(mActivity.getString(R.string.error_enter_name));
            return false;
        } else if (Common.IsName(false, etName.getText().toString())) {
            if (etName.getText().toString().length() < 5) {
                tilName.setError(mActivity.getString(R.string.error_enter_full_name));
                return false;
            } else {
                tilName.setErrorEnabled(false);
            }
        } else {
            tilName.setError(mActivity.getString(R.string.error_enter_valid_name));
            return false;
        }
        return true;
    }

    /**
     * Same 5-character minimum as the emergency contact, but the text must first pass
     * Validator.isValidString; both failures show the same format message.
     */
    public boolean validateMobileNumber() {
        if (!Validator.isValidString(etContact.getText().toString())) {
            tilContact.setError(mActivity.getString(R.string.error_invalid_mobile_format));
            return false;
        } else {
            if (etContact.getText().length() < 5) {
                tilContact.setError(mActivity.getString(R.string.error_invalid_mobile_format));
                return false;
            } else {
                tilContact.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Passes whenever Validator.isValidString accepts the text, with no further format check on
     * the personal info.
     */
    public boolean validatePersonalInfo() {
        if (!Validator.isValidString(etPersonalInfo.getText().toString())) {
            tilPersonalInfo.setError(mActivity.getString(R.string.error_invalid_personal_info));
            return false;
        } else {
            tilPersonalInfo.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateAddress() {
        if (!Validator.isValidString(etAddress.getText().toString())) {
            tilAddress.setError(mActivity.getString(R.string.error_address));
            return false;
        } else {
            tilAddress.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The text is never read: the error is cleared and true is returned for any input, including
     * an empty field.
     */
    public boolean validatePostcode() {
        tilPostcode.setErrorEnabled(false);
        return true;
    }

    public boolean validateCity() {
        if (!Validator.isValidString(etCity.getText().toString())) {
            tilCity.setError(mActivity.getString(R.string.error_city));
            return false;
        } else {
            tilCity.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validateState() {
        if (!Validator.isValidString(etState.getText().toString())) {
            tilState.setError(mActivity.getString(R.string.error_state));
            return false;
        } else {
            tilState.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks only the spinner position. Position 0 fails without setting any error, so the caller
     * has to report it. mSelectedCountry is not consulted, so a typed country passes whenever the
     * spinner is off position 0.
     */
    public boolean validateCountry() {
        if (spnCountry.getSelectedItemPosition() == 0)
            return false;
        return true;
    }

    /**
     * Clears with setError(null), which keeps the error area's space, unlike the
     * setErrorEnabled(false) used by most other fields.
     */
    public boolean validateUserId() {
        if (!Validator.isValidString(etUserId.getText().toString())) {
            tilUserId.setError("Invalid User ID");
            return false;
        } else {
            tilUserId.setError(null);
        }
        return true;
    }

    /**
     * The getters return raw, untrimmed field text; only getAddress trims.
     */
    public String getFullName() {
        return etName.getText().toString();
    }

    public String getEmail() {
        return etEmail.getText().toString();
    }

    public String getContact() {
        return etContact.getText().toString();
    }

    public String getPersonalInfo() {
        return etPersonalInfo.getText().toString();
    }

    /**
     * Returns the stored choice, which may be a name typed in the dialog rather than the spinner's
     * text.
     */
    public String getCountry() {
        return mSelectedCountry;
    }

    /**
     * Subtracting one maps the spinner index onto a list without the leading position-0 item, so
     * position 0 gives -1.
     */
    public int getSelectedCountryPosition() {
        return spnCountry.getSelectedItemPosition() - 1;
    }

    /**
     * Fields are trimmed and joined in a fixed pattern, with no separator between postcode and
     * city. For example, "1 Main St", "50000", "Town", "Region", country "Xland" and nationality
     * "Y" give "1 Main St, 50000 Town, Region, Xland, Y". Empty parts still leave their separators
     * behind.
     */
    public String getAddress() {
        return etAddress.getText().toString().trim() + ", " + etPostcode.getText().toString().trim() + " " + etCity.getText().toString().trim() + ", " + etState.getText().toString().trim() + ", " + mSelectedCountry + ", " + mSelectedNationality;
    }

    /**
     * One listener class serves every field and picks the validation from the view id; ids without
     * a case are ignored. Validation runs only when focus leaves a field, never when it arrives.
     */
    private class GeneralFormFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.etName:
                    if (!hasFocus)
                        validateFullName();
                    break;
                case R.id.etUserId:
                    if (!hasFocus)
                        validateUserId();
                    break;
                case R.id.etPersonalInfo:
                    if (!hasFocus)
                        validatePersonalInfo();
                    break;

                case R.id.etEmail:
                    if (!hasFocus)
                        validateEmail();
                    break;

                case R.id.etContact:
                    if (!hasFocus)
                        validateMobileNumber();
                    break;

                case R.id.etAddress:
                    if (!hasFocus)
                        validateAddress();
                    break;

                // Postcode validation always passes, so this case only clears any old error.
                case R.id.etPostcode:
                    if (!hasFocus)
                        validatePostcode();
                    break;

                case R.id.etCity:
                    if (!hasFocus)
                        validateCity();
                    break;
                case R.id.etState:
                    if (!hasFocus)
                        validateState();
                    break;
                case R.id.etEmergencyName:
                    if (!hasFocus)
                        validateEmergencyName();
                    break;
                case R.id.etEmergencyContact:
                    if (!hasFocus)
                        validateEmergencyContact();
                    break;
            }
        }
    }
}
