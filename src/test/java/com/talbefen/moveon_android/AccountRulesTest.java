/*
 * Checks the validation rules behind the register and profile screens under Robolectric, using
 * helpers statically imported from AccountJobsTest. The register test gives RegisterActivity's
 * controller one bad field at a time over otherwise valid values, then reads which TextInputLayout
 * carries an error. The profile tests build ProfileActivity and wait for the account name before
 * touching it. They then drive its edit rows, dialogs and pickers and read the toasts and
 * summaries these leave. The last test shapes the account's member JSON, edits the screen, and
 * inspects the ProfileRequest that updateProfile returns, serialized with Gson so its field names
 * can be read.
 */
package com.talbefen.moveon_android;

import static com.talbefen.moveon_android.AccountJobsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talbefen.moveon_android.activity.RegisterActivity;
import com.talbefen.moveon_android.activity.profile.ProfileActivity;
import com.talbefen.moveon_android.api.ProfileRequest;
import com.talbefen.moveon_android.controller.RegisterCtrl;
import com.rey.material.app.DatePickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** The rules the account jobs rest on: RegisterCtrl's and ProfileCtrl's checks, updateProfile. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so every activity built below has a backend to load from.
        TestBackend.start();
    }

    @Test
    public void registerChecksStopAtTheFirstBadFieldAndNeedADateOfBirth() {
        // These values pass every check. Each case replaces only the columns it names.
        String[] valid = {"amy@example.com", "password1", "Amy Wong", "0123456789", "01/01/1990"};
        // The first case has both a bad e-mail and a bad password, yet only tilEmail may show an
        // error, so checking must stop at the first failure. The last case blanks the date of
        // birth: validation fails while all four layouts stay clear, because 0 matches none of
        // their ids.
        Object[][] cases = {
                // e-mail, password, name, phone, date of birth (null: valid), the field refused, its message
                {"a@b.c", "short", null, null, null, R.id.tilEmail, R.string.error_invalid_email},
                {"amy.example.com", null, null, null, null, R.id.tilEmail, R.string.error_invalid_email},
                {null, "passwor", null, null, null, R.id.tilPassword, R.string.error_invalid_password},
                {null, null, "Amy", null, null, R.id.tilName, R.string.error_enter_full_name},
                {null, null, "Amy Wong 2", null, null, R.id.tilName, R.string.error_enter_valid_name},
                {null, null, null, "1234", null, R.id.tilContact, R.string.error_invalid_mobile_format},
                {null, null, null, null, "", 0, 0},
        };
        for (Object[] c : cases) {
            // A fresh activity per case keeps an error left by the previous case out of this
            // case's assertions.
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            RegisterCtrl form = register.mController;
            // The order matches the first five columns of each case and the entries of valid.
            EditText[] fields = {form.etEmail, form.etPassword, form.etName, form.etContact, form.etDOB};
            // A null column keeps the valid value, so only the named field is bad.
            for (int i = 0; i < fields.length; i++) fields[i].setText(c[i] != null ? (String) c[i] : valid[i]);
            assertFalse(form.validateRegisterInfo());
            assertNull(form.getRegisterRequest());
            // The refused layout must carry exactly its message and every other layout none.
            // getError's CharSequence becomes a String, or null, so the two can be compared.
            for (int til : new int[]{R.id.tilEmail, R.id.tilPassword, R.id.tilName, R.id.tilContact}) {
                CharSequence error = ((TextInputLayout) register.findViewById(til)).getError();
                assertEquals(til == (Integer) c[5] ? register.getString((Integer) c[6]) : null, error == null ? null : error.toString());
            }
            // Refilling the same form with valid values shows a refusal does not stick: validation
            // passes and a request is built.
            for (int i = 0; i < fields.length; i++) fields[i].setText(valid[i]);
            assertTrue(form.validateRegisterInfo());
            assertNotNull(form.getRegisterRequest());
        }
    }

    @Test
    public void profileDialogsKeepRefusedValuesOpenWithTheirMessage() {
        start("acc.rules@example.com", "Rules Rob");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Rows are edited only after the name arrives from TestBackend, so the loaded profile
        // cannot overwrite an edit.
        TestBackend.await(() -> text(profile, R.id.tvAccountName).equals("Rules Rob"));
        // Empty height, weight, address, city and state and a short contact are refused, and each
        // summary keeps its earlier text. Postcode and ID number accept empty. The accepted
        // contact reads back without its trailing 123.
        Object[][] cases = {
                // row, typed value, message of a refusal (null: accepted), summary, what it then shows
                {R.id.llEditHeight, "", R.string.error_height, R.id.tvHeightSummary, ""},
                {R.id.llEditWeight, "", R.string.error_weight, R.id.tvWeightSummary, ""},
                {R.id.llEditContact, "1234", R.string.error_invalid_mobile_format, R.id.tvContactSummary, "0123456789"},
                {R.id.llEditAddress, "", R.string.error_address, R.id.tvAddressSummary, ""},
                {R.id.llEditCity, "", R.string.error_city, R.id.tvCitySummary, ""},
                {R.id.llEditState, "", R.string.error_state, R.id.tvStateSummary, ""},
                {R.id.llEditHeight, "170", null, R.id.tvHeightSummary, "170 cm"},
                {R.id.llEditContact, "+60 12-345 6789 ext 123", null, R.id.tvContactSummary, "+60 12-345 6789 ext "},
                {R.id.llEditPostcode, "", null, R.id.tvPostcodeSummary, ""},
                {R.id.llEditIdNumber, "", null, R.id.tvIdNumber, ""},
        };
        for (Object[] c : cases) {
            // Without a reset, a toast from an earlier case would break this case's null
            // expectation.
            ShadowToast.reset();
            AlertDialog dialog = edit(profile, (Integer) c[0], (String) c[1]);
            // A dialog still showing after the edit means the value was refused.
            assertEquals(c[2] != null, dialog.isShowing());
            assertEquals(c[2] == null ? null : profile.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            assertEquals(c[4], text(profile, (Integer) c[3]));
            // Refused dialogs stay open, so each one is closed before the next row opens its own.
            dialog.dismiss();
        }

        // The e-mail is entered only while empty: a member's row opens nothing; the check itself.
        Dialog last = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.llEditEmail).performClick();
        // assertSame compares identity, so any new dialog shown by the click would fail here.
        assertSame(last, ShadowDialog.getLatestDialog());
        EditText email = new EditText(profile);
        email.setText("rob@");
        // validateEmail is called on a detached EditText, outside any dialog, and reports its
        // refusal by toast.
        assertFalse(profile.mController.validateEmail(email));
        assertEquals(profile.getString(R.string.error_invalid_email_format), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.llEditGender).performClick();
        // Idling runs the posted work that shows the dialog before it is fetched as the latest
        // one.
        idle();
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) gender.findViewById(R.id.rbFemale)).setChecked(true);
        gender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The summary is read only after the looper has run what the positive button posted.
        idle();
        assertEquals("Female", text(profile, R.id.tvGenderSummary));

        // The birthday picker shows the date and the age in whole years: 26 years ago tomorrow is 25.
        Calendar born = Calendar.getInstance();
        // The day is moved before the year, so the picked date is one day short of the 26th
        // birthday.
        born.add(Calendar.DAY_OF_MONTH, 1);
        born.add(Calendar.YEAR, -26);
        profile.findViewById(R.id.llEditBirthday).performClick();
        DatePickerDialog picker = datePicker(profile);
        // The picker receives Calendar's zero-based month unchanged, along with its day and year.
        picker.date(born.get(Calendar.DAY_OF_MONTH), born.get(Calendar.MONTH), born.get(Calendar.YEAR));
        picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
        // The summary uses the dd MMM yyyy pattern in the default locale.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy").format(born.getTime()), text(profile, R.id.tvDobSummary));
        assertEquals("25", text(profile, R.id.tvAge));
    }

    @Test
    public void updateProfileNeedsEveryFieldAndReadsTheInviteCode() {
        TestBackend.signUp("acc.friend@example.com", "password1", "Friend Fay");
        // This account's id becomes the referral sent for the profile under test.
        int friend = account("acc.friend@example.com").id;
        start("acc.update@example.com", "Update Uma");
        // These fields are set on the account's member JSON before ProfileActivity is built, so
        // the screen loads them.
        JsonObject member = account("acc.update@example.com").profile.getAsJsonObject("member");
        for (String[] field : new String[][]{{"country", "Malaysia"}, {"shirtSize", "l"}, {"memberType", "Public"}, {"race", "Malay"}}) {
            member.addProperty(field[0], field[1]);
        }
        member.getAsJsonArray("memberContactInfos").get(0).getAsJsonObject().addProperty("address1", "2 Jalan B, Seksyen 9, 43000 Kajang, Selangor");
        // An invite code kept on this device fills the referral of a profile not yet set up.
        prefs().edit().putString("ReferrerID", "MV" + friend).commit();
        // The screen is built after the invite code is committed, so it sees the code while it
        // loads.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestBackend.await(() -> text(profile, R.id.tvAccountName).equals("Update Uma"));
        assertEquals("MV" + friend, text(profile, R.id.tvRefCode));
        // The referral row stays clickable, so the code can still be edited.
        assertTrue(profile.findViewById(R.id.llReferral).isClickable());
        // Only the first two comma-separated parts of address1 appear in the summary. The rest
        // come back once the postcode is entered below.
        assertEquals("2 Jalan B, Seksyen 9", text(profile, R.id.tvAddressSummary));
        // The shirt size stored as "l" is shown upper-case.
        assertEquals("L", text(profile, R.id.tvShirtSizeSummary));

        edit(profile, R.id.llEditHeight, "170");
        edit(profile, R.id.llEditWeight, "60");
        edit(profile, R.id.llEditPostcode, "");
        // With the postcode empty, updateProfile returns null. The changes flag stays set, so
        // nothing counts as saved.
        assertNull(profile.mController.updateProfile());
        assertEquals("Please fill in all the fields before update.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.mController.getChanges());
        edit(profile, R.id.llEditPostcode, "43000");
        // Once a request is built, the changes flag clears.
        JsonObject sent = new Gson().toJsonTree(profile.mController.updateProfile()).getAsJsonObject();
        assertFalse(profile.mController.getChanges());
        // "MV" plus the friend's id is sent as the bare number.
        assertEquals(friend, sent.get("referralMemberId").getAsInt());
        // address1 is rebuilt from the edited parts and equals the stored line once 43000 is back.
        assertEquals("2 Jalan B, Seksyen 9, 43000 Kajang, Selangor", sent.get("address1").getAsString());
        assertEquals(170, sent.get("height").getAsInt());
        assertEquals(60, sent.get("weight").getAsInt());
        assertEquals("L", sent.get("tshirtSize").getAsString());
        assertEquals("4", sent.get("shoeSize").getAsString());
        // dob travels as a long of milliseconds. Turned back into a Date and formatted, it must
        // equal the date the summary shows.
        assertEquals(text(profile, R.id.tvDobSummary), C.API_DATE_PARSER_V2.format(new Date(sent.get("dob").getAsLong())));

        // Only "MV" and a number is a member's code.
        Object[][] codes = {{"mv0000003", 3}, {"MV", null}, {"AB12", null}, {"MV1MV2", null}, {"MVX", null}};
        for (Object[] code : codes) {
            edit(profile, R.id.llReferral, (String) code[0]);
            ProfileRequest request = profile.mController.updateProfile();
            JsonObject json = new Gson().toJsonTree(request).getAsJsonObject();
            // The typed code is the assertion message, so a failing row names itself. An absent
            // key counts as null.
            assertEquals((String) code[0], code[1], json.has("referralMemberId") ? json.get("referralMemberId").getAsInt() : null);
        }

        // One's own code is no referral: the row locks on the server's value.
        prefs().edit().putString("ReferrerID", "MV" + account("acc.update@example.com").id).commit();
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestBackend.await(() -> text(own, R.id.tvAccountName).equals("Update Uma"));
        // With its own code stored, the row is not clickable and shows no code.
        assertFalse(own.findViewById(R.id.llReferral).isClickable());
        assertEquals("", text(own, R.id.tvRefCode));
    }
}
