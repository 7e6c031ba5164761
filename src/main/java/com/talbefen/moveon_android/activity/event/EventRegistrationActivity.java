/*
 * Collects one participant's details for an event registration. onCreate calls loadParticipant
 * first, because the adapters and visibility below read mDetails. It then resets and binds the
 * shared UFormValidator, fills the apparel, postage country and category pickers from the event,
 * and prefills the form when editing. submit validates every field, copies the inputs with the
 * chosen category and postage into an EventRegisterRequest, and onSave either returns it to the
 * caller or opens the additional-info screen. loadParticipant, setCategory, newParticipant and
 * onSave are protected and can be overridden.
 */
package com.talbefen.moveon_android.activity.event;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.util.UFormValidator;
import com.talbefen.moveon_android.model.EventRegisterRequest;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The participant form of an event registration ("Object": the event's details), checked through
 * UFormValidator. From the event details it goes on to the additional-info screen; opened from
 * there ("returnResult") it hands the participant back, with holderPosition the edited row
 * ("editData") or -1 for a new one.
 */
public class EventRegistrationActivity extends BaseActivity {
    /**
     * Request code for the nationality picker, matched in onActivityResult.
     */
    static final int REQUEST_NATIONALITY = 155;

    protected EventDetailsBean mDetails;
    protected EventRegisterRequest mEditData;
    /**
     * Set only through setCategory, either from the dialog or when a match is found while
     * prefilling.
     */
    protected EventDetailsBean.CategoriesItem mCategory;
    protected UFormValidator mForm;
    RadioGroup rgGender;
    Spinner spnApparelSize;
    EditText etEmergencyRelation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_form);
        _SetToolbarTitle(getString(R.string.participant));
        // Must run before anything below that reads mDetails or mEditData.
        loadParticipant();

        // UFormValidator is a shared instance. reset is called before get and init, so this form
        // binds a freshly reset validator to this activity.
        UFormValidator.reset();
        mForm = UFormValidator.get();
        mForm.init(this);
        rgGender = find(R.id.rgGender);
        spnApparelSize = find(R.id.spnApparelSize);
        etEmergencyRelation = find(R.id.etEmergencyRelation);
        spnApparelSize.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDetails.getApparelSizes()));
        // The same isUserIdRequired flag decides whether validateForm checks the user id and
        // whether submit sends it.
        mForm.llUserId.setVisibility(mDetails.isUserIdRequired() ? View.VISIBLE : View.GONE);

        // Position 0 is the placeholder; the others are the event's postage options in order.
        List<String> postages = new ArrayList<>();
        postages.add(getString(R.string.select_postage_country));
        for (EventDetailsBean.PostageItem item : mDetails.getPostages()) postages.add(item.getCountry());
        mForm.setCountryAdapter(postages);
        mForm.spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder at position 0 is ignored and keeps the previous
                // country. Position 1 is the first postage.
                if (position > 0) mForm.setSelectedCountry(postages.get(position), null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mForm.etCategory.setOnClickListener(v -> showCategoryDialog());
        // DatePickerDialog uses zero-based months: picking 5 March 1990 gives month 2, which is
        // written as "1990-03-05". _mCurrentMonth is passed minus one for the same reason.
        mForm.etBirthday.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) ->
                mForm.etBirthday.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                _mCurrentYear, _mCurrentMonth - 1, _mCurrentDay).show());
        mForm.etNationality.setOnClickListener(v ->
                startActivityForResult(new Intent(this, EventSelectCountryActivity.class), REQUEST_NATIONALITY));
        find(R.id.btnSubmit).setOnClickListener(v -> submit());

        if (mEditData != null) fillForm(mEditData);
    }

    /** Reads the event's details and the participant to edit, if any. */
    protected void loadParticipant() {
        mDetails = (EventDetailsBean) getIntent().getSerializableExtra("Object");
        mEditData = (EventRegisterRequest) getIntent().getSerializableExtra("editData");
    }

    void showCategoryDialog() {
        List<EventDetailsBean.CategoriesItem> categories = mDetails.getCategories();
        String[] names = new String[categories.size()];
        // Names are built in category order, so the dialog's which index maps straight back to
        // categories.
        for (int i = 0; i < names.length; i++) names[i] = categories.get(i).getName();
        new AlertDialog.Builder(this).setTitle(R.string.select_category)
                .setItems(names, (dialog, which) -> setCategory(categories.get(which)))
                .show();
    }

    protected void setCategory(EventDetailsBean.CategoriesItem category) {
        mCategory = category;
        mForm.etCategory.setText(category.getName());
    }

    void fillForm(EventRegisterRequest data) {
        mForm.etName.setText(data.getName());
        mForm.etPersonalInfo.setText(data.getIdCard());
        mForm.etEmail.setText(data.getEmail());
        mForm.etContact.setText(data.getPhoneNo());
        mForm.etBirthday.setText(data.getDob());
        // Any gender other than "Female", including null, checks the male button.
        rgGender.check("Female".equals(data.getGender()) ? R.id.rbFemale : R.id.rbMale);
        // An unknown or missing size gives indexOf -1, and max turns that into 0, the first size.
        spnApparelSize.setSelection(Math.max(0, mDetails.getApparelSizes().indexOf(data.getApparelSize())));
        for (EventDetailsBean.CategoriesItem item : mDetails.getCategories()) {
            // A null category id matches nothing. A match goes through setCategory, so mCategory
            // is filled as well as the text.
            if (data.getCategoryId() != null && item.getId() == data.getCategoryId()) setCategory(item);
        }
        mForm.etAddress.setText(data.getAddressLine());
        mForm.etPostcode.setText(data.getPostcode());
        mForm.etCity.setText(data.getCity());
        mForm.etState.setText(data.getState());
        mForm.etNationality.setText(data.getNationality());
        mForm.setSelectedNationality(data.getNationality());
        for (int i = 0; i < mDetails.getPostages().size(); i++) {
            // i + 1 skips the placeholder: the third postage (i = 2) is spinner position 3.
            if (data.getPostageId() != null && mDetails.getPostages().get(i).getId() == data.getPostageId()) mForm.spnCountry.setSelection(i + 1);
        }
        mForm.etEmergencyName.setText(data.getEmergencyContactName());
        mForm.etEmergencyContact.setText(data.getEmergencyContactPhoneNo());
        etEmergencyRelation.setText(data.getEmergencyContactRelation());
        // The user id is kept in the description field, the same field submit writes it to.
        mForm.etUserId.setText(data.getDescription());
    }

    /** Every field is checked, so each wrong one shows its error. */
    boolean validateForm() {
        boolean valid = mForm.validateFullName() & mForm.validatePersonalInfo() & mForm.validateEmail()
                & mForm.validateMobileNumber() & mForm.validateBirthday() & mForm.validateCategory()
                & mForm.validateAddress() & mForm.validatePostcode() & mForm.validateCity() & mForm.validateState()
                & mForm.validateNationality() & mForm.validateEmergencyName() & mForm.validateEmergencyContact();
        if (mDetails.isUserIdRequired()) valid &= mForm.validateUserId();
        // A missing country is reported with a toast rather than a field error, but it still fails
        // the form.
        if (!mForm.validateCountry()) {
            _Toast(getString(R.string.error_fill_in_country));
            valid = false;
        }
        return valid;
    }

    void submit() {
        if (!validateForm()) return;
        // The validator's selected country position is used as a direct index into the event's
        // postage list.
        EventDetailsBean.PostageItem postage = mDetails.getPostages().get(mForm.getSelectedCountryPosition());
        EventRegisterRequest participant = newParticipant();
        participant.setName(mForm.getFullName());
        participant.setIdCard(mForm.getPersonalInfo());
        participant.setEmail(mForm.getEmail());
        participant.setPhoneNo(mForm.getContact());
        participant.setDob(mForm.etBirthday.getText().toString());
        participant.setGender(rgGender.getCheckedRadioButtonId() == R.id.rbFemale ? "Female" : "Male");
        participant.setApparelSize((String) spnApparelSize.getSelectedItem());
        // mCategory is read here only after validateForm has passed, which includes
        // validateCategory.
        participant.setCategoryId(mCategory.getId());
        participant.setEventFee(mCategory.getFee());
        participant.setPostageId(postage.getId());
        participant.setPostageFee(postage.getFee());
        participant.setPostageCountry(mForm.getCountry());
        // Both the validator's combined address and the separate trimmed parts below are sent.
        participant.setAddress(mForm.getAddress());
        participant.setAddressLine(mForm.etAddress.getText().toString().trim());
        participant.setPostcode(mForm.etPostcode.getText().toString().trim());
        participant.setCity(mForm.etCity.getText().toString().trim());
        participant.setState(mForm.etState.getText().toString().trim());
        participant.setNationality(mForm.etNationality.getText().toString());
        participant.setEmergencyContactName(mForm.etEmergencyName.getText().toString().trim());
        participant.setEmergencyContactPhoneNo(mForm.etEmergencyContact.getText().toString().trim());
        participant.setEmergencyContactRelation(etEmergencyRelation.getText().toString().trim());
        // The user id is set only when the event requires it; otherwise description stays as
        // newParticipant left it.
        if (mDetails.isUserIdRequired()) participant.setDescription(mForm.etUserId.getText().toString().trim());
        onSave(participant);
    }

    protected EventRegisterRequest newParticipant() {
        // Starting point for the request that submit fills; an override can supply another object.
        return new EventRegisterRequest();
    }

    /** Hands the participant, with the event's details and chosen category, on or back. */
    protected void onSave(EventRegisterRequest participant) {
        participant.setEventId(mDetails.getId());
        // The chosen category is stored on the details, so it travels with the
        // "RegistrationFormDetails" extra.
        mDetails.setSelectedCategory(mCategory);
        boolean returnResult = getIntent().getBooleanExtra("returnResult", false);
        Intent intent = returnResult ? new Intent() : new Intent(this, EventAdditionalInfoActivity.class);
        intent.putExtra("Object", participant);
        intent.putExtra("RegistrationFormDetails", mDetails);
        // The caller's position is passed back only when editing; a new participant always gets
        // -1, even if the caller supplied a position.
        intent.putExtra("holderPosition", mEditData != null ? getIntent().getIntExtra("holderPosition", -1) : -1);
        if (returnResult) setResult(RESULT_OK, intent);
        else startActivity(intent);
        // The screen finishes in both paths, so the form does not stay behind the next screen or
        // the caller.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NATIONALITY && resultCode == RESULT_OK && data != null) {
            // The picker returns its choice as "SelectedItem". It goes both into the field's text
            // and into the validator's selected nationality, which validateNationality checks.
            String country = data.getStringExtra("SelectedItem");
            mForm.etNationality.setText(country);
            mForm.setSelectedNationality(country);
        }
    }
}
