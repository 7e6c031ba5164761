/*
 * Robolectric tests that drive the event and virtual-run registration screens against a test
 * backend, checking form field rules, the participant cap and fee totals, voucher amounts in
 * cents, country search filtering and the participant minimums for individual and team entries.
 * Each test builds an activity, usually from an intent carrying a Gson-parsed details bean, then
 * clicks views and reads the result from field errors, dialogs, toasts or request objects. Helpers
 * such as idle, string, signIn, row, confirm, dialogText and assertTotals come in through the
 * static import of EventJobsTest. VirtualRunRegistrationV2Manager is used as a singleton, so each
 * virtual-run check calls start before adding participants.
 */
package com.talbefen.moveon_android;

import static com.talbefen.moveon_android.EventJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talbefen.moveon_android.acore.util.UFormValidator;
import com.talbefen.moveon_android.activity.event.*;
import com.talbefen.moveon_android.activity.virtual_run.VirtualRunAdditionalInfoActivity;
import com.talbefen.moveon_android.controller.event.EventAdditionalInfoCtrl;
import com.talbefen.moveon_android.model.*;
import com.talbefen.moveon_android.model.beans.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
    /**
     * One event with two categories, fees 0 and 25, and three postage options, fees 0, 15 and 30;
     * Gson accepts the unquoted names and single-quoted strings used here.
     */
    static final String DETAILS = "{id:301,name:'Night Run',userIdRequired:true,apparelSizes:['S','M'],"
            + "categories:[{id:1,name:'5 KM',fee:0},{id:2,name:'10 KM',fee:25}],postages:[{id:1,country:'Malaysia',fee:0},"
            + "{id:2,country:'Singapore',fee:15},{id:3,country:'Other Countries',fee:30}]}";

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, before any activity is built.
        TestBackend.start();
    }

    static <T> T json(String json, Class<T> type) {
        // A new Gson per call lets the same literal become different bean types, for example
        // DETAILS as both EventDetailsBean and VirtualRunDetailsBean.
        return new Gson().fromJson(json, type);
    }

    static <T> T participant(int categoryId, double fee, double postage, Class<T> type) {
        // One participant for event 301 with the given category and fees, parsed into whichever
        // request type the caller needs.
        return json("{eventId:301,categoryId:" + categoryId + ",name:'Ali Bin Abu',apparelSize:'m',eventFee:" + fee
                + ",postageFee:" + postage + "}", type);
    }

    /** Sets each value in turn and checks the rule's answer and the error it leaves (null: passes). */
    static void check(BooleanSupplier rule, EditText field, TextInputLayout layout, Object... valuesAndErrors) {
        // Arguments must come in pairs: a value at each even index, then its expected error.
        for (int i = 0; i < valuesAndErrors.length; i += 2) {
            String value = (String) valuesAndErrors[i];
            field.setText(value);
            // An Integer is a string resource id and is resolved to its text; a String is compared
            // as it is; null means the value must pass.
            Object error = valuesAndErrors[i + 1] instanceof Integer ? string((Integer) valuesAndErrors[i + 1]) : valuesAndErrors[i + 1];
            // The value doubles as the assertion message, so a failure names the input that broke
            // it.
            assertEquals(value, error == null, rule.getAsBoolean());
            // With no layout given, as for the category field, the error is read from the EditText
            // itself.
            CharSequence shown = layout != null ? layout.getError() : field.getError();
            assertEquals(value, error, shown == null ? null : shown.toString());
        }
    }

    @Test
    public void formValidatorChecksEachFieldAndJoinsTheAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventRegistrationActivity.class)
                .putExtra("Object", json(DETAILS, EventDetailsBean.class));
        Activity screen = Robolectric.buildActivity(EventRegistrationActivity.class, intent).setup().get();
        UFormValidator form = UFormValidator.get();
        // Blank fails as empty, a digit fails as invalid, a single word fails as not a full name,
        // and two words pass.
        check(form::validateFullName, form.etName, screen.findViewById(R.id.tilName), " ", R.string.error_enter_name,
                "Ali 2 Abu", R.string.error_enter_valid_name, "Ali", R.string.error_enter_full_name, "Nur Ali", null);
        check(form::validateEmail, form.etEmail, screen.findViewById(R.id.tilEmail), "a@b.c", R.string.error_invalid_email,
                "ali@example", R.string.error_invalid_email, "ali@example.com", null);
        // These pin current behaviour: four digits fail the format check while five letters pass.
        check(form::validateMobileNumber, form.etContact, screen.findViewById(R.id.tilContact), "1234",
                R.string.error_invalid_mobile_format, "abcde", null);
        check(form::validatePersonalInfo, form.etPersonalInfo, screen.findViewById(R.id.tilPersonalInfo), " ",
                R.string.error_invalid_personal_info, "A1", null);
        // An empty postcode passes and leaves no error.
        check(form::validatePostcode, form.etPostcode, screen.findViewById(R.id.tilPostcode), "", null);
        check(form::validateState, form.etState, screen.findViewById(R.id.tilState), " ", R.string.error_state, "NSW", null);
        check(form::validateEmergencyName, form.etEmergencyName, screen.findViewById(R.id.tilEmergencyName), "Abu",
                R.string.error_enter_full_name, "Abu 12", R.string.error_enter_valid_name, "Abu Bakar", null);
        // The category error is a literal string rather than a resource.
        check(form::validateCategory, form.etCategory, null, "", "Invalid Category", "5 KM", null);
        check(form::validateUserId, form.etUserId, screen.findViewById(R.id.tilUserId), " ", "Invalid User ID", "U1", null);

        // Before any choice the country check fails and the selected position is -1.
        assertFalse(form.validateCountry());
        assertEquals(-1, form.getSelectedCountryPosition());
        // Spinner index 2 reads back as position 1, the second postage entry, Singapore, so the
        // spinner holds one entry ahead of the postages.
        form.spnCountry.setSelection(2);
        // Lets the selection listener run before the assertions.
        idle();
        assertTrue(form.validateCountry());
        assertEquals(1, form.getSelectedCountryPosition());
        assertEquals("Singapore", form.getCountry());

        // A catch-all label asks for the country and keeps the last one until a name is given.
        form.spnCountry.setSelection(3);
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field shows a toast, keeps the prompt open and leaves the
        // country at Singapore.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.error_fill_in_country), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertEquals("Singapore", form.getCountry());
        ((EditText) prompt.findViewById(R.id.etProfileField)).setText("Japan");
        // Once a name is typed, confirming sets it as the country and shows the other-country row,
        // whose field stays disabled.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Japan", form.getCountry());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOtherCountry).getVisibility());
        assertFalse(form.etOtherCountry.isEnabled());
        // Picking a named country hides the other-country row again.
        form.spnCountry.setSelection(1);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.llOtherCountry).getVisibility());

        // Trailing and leading spaces here check that each part is trimmed before joining.
        form.etAddress.setText(" 1 Main St ");
        form.etPostcode.setText(" 10000");
        form.etCity.setText("Town ");
        form.etState.setText("Region");
        form.setSelectedNationality("MALAYSIA");
        // Trace: "1 Main St", then postcode and city joined by a space as "10000 Town", then
        // "Region", the spinner country from index 1, then the nationality, all joined with ", ".
        assertEquals("1 Main St, 10000 Town, Region, Malaysia, MALAYSIA", form.getAddress());
    }

    @Test
    public void participantListStopsAtTenAndTotalsFeesAndPostage() {
        // The flag is static and the end of this test sets it, so it is reset before the first
        // screen is built.
        EventAdditionalInfoActivity.isDelete = false;
        EventDetailsBean details = json(DETAILS, EventDetailsBean.class);
        details.setSelectedCategory(details.getCategories().get(1));
        // 10 KM participant with fee 25 and postage 15, passed in as the first participant.
        EventRegisterRequest paid = participant(2, 25, 15, EventRegisterRequest.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventAdditionalInfoActivity.class)
                .putExtra("Object", paid).putExtra("RegistrationFormDetails", details);
        EventAdditionalInfoActivity screen = Robolectric.buildActivity(EventAdditionalInfoActivity.class, intent).setup().get();
        EventAdditionalInfoCtrl controller = screen.getController();
        View add = screen.findViewById(R.id.btnAddParticipant);
        // Index -1 appends, so nine more copies bring the list to ten; the add button is visible
        // before each add and gone after the tenth.
        for (int i = 2; i <= 10; i++) {
            assertEquals(View.VISIBLE, add.getVisibility());
            controller.setAdditionalInfo(paid, details, -1);
        }
        assertEquals(View.GONE, add.getVisibility());
        // Ten paid participants: 10 x 25 = 250, 10 x 15 = 150, total 400.
        assertTotals(screen, "RM 250.00", "RM 150.00", "RM 400.00");

        details.setSelectedCategory(details.getCategories().get(0));
        // Index 9 replaces the tenth entry with a free 5 KM one, so the size stays 10 and totals
        // drop to 9 x 25 = 225, 9 x 15 = 135, 360.
        controller.setAdditionalInfo(participant(1, 0, 0, EventRegisterRequest.class), details, 9);
        assertEquals(10, controller.mEventRegisterReqList.size());
        assertEquals("5 KM", controller.mCategoryNameList.get(9));
        assertTotals(screen, "RM 225.00", "RM 135.00", "RM 360.00");
        // The request sent to the server carries ten participant entries without a per-participant
        // eventFee.
        JsonObject sent = new Gson().toJsonTree(controller.getEventRegisterRequest()).getAsJsonObject();
        assertEquals(10, sent.getAsJsonArray("registerParticipantEventDetailList").size());
        assertFalse(sent.getAsJsonArray("registerParticipantEventDetailList").get(0).getAsJsonObject().has("eventFee"));

        // Removing the first paid row leaves eight paid and one free: 200, 120, 320, and the add
        // button returns below ten.
        toggleDeleteMode(screen);
        row(screen, 0).findViewById(R.id.ivDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertTotals(screen, "RM 200.00", "RM 120.00", "RM 320.00");

        // With every participant deleted, submit asks for one and leaving asks nothing.
        EventAdditionalInfoActivity.isDelete = true;
        // The same intent gives a single-participant screen; with isDelete already true, its row
        // is deleted without toggling delete mode.
        EventAdditionalInfoActivity single = Robolectric.buildActivity(EventAdditionalInfoActivity.class, intent).setup().get();
        row(single, 0).findViewById(R.id.ivDelete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last participant clears the static flag and hides the list.
        assertFalse(EventAdditionalInfoActivity.isDelete);
        assertEquals(View.GONE, single.findViewById(R.id.rvParticipant).getVisibility());
        // Submitting an empty list shows the minimum-one-participant dialog.
        single.findViewById(R.id.btnSubmit).performClick();
        assertEquals(string(R.string.error_minimum_1_participant), dialogText());
        single.onBackPressed();
        assertTrue(single.isFinishing());
    }

    /**
     * Taps the hidden voucher row and hands back a voucher; the check goes out and its answer comes
     * in. The voucher list's request.
     */
    static GetVoucherListRequest pickVoucher(Activity screen) {
        // The click starts the voucher list activity; its intent is taken and answered with
        // RESULT_OK and voucher RUN5.
        screen.findViewById(R.id.llVoucher).performClick();
        Intent request = Shadows.shadowOf(screen).getNextStartedActivity();
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("selectedVoucher", json("{code:'RUN5'}", VoucherBean.class)));
        // Waits until no progress dialog is showing, so the voucher check's reply has been
        // handled.
        TestBackend.await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // The request handed to the voucher list, so callers can check the amount it carried.
        return (GetVoucherListRequest) request.getSerializableExtra("voucherListReq");
    }

    @Test
    public void voucherAmountsGoToTheServerInWholeCents() {
        // 19.90 x 100 is 1989.9999999999998 in floating point; the server gets 1990 cents.
        signIn();
        EventDetailsBean details = json(DETAILS, EventDetailsBean.class);
        details.setSelectedCategory(details.getCategories().get(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventAdditionalInfoActivity.class)
                .putExtra("Object", participant(2, 19.9, 0, EventRegisterRequest.class)).putExtra("RegistrationFormDetails", details);
        EventAdditionalInfoActivity event = Robolectric.buildActivity(EventAdditionalInfoActivity.class, intent).setup().get();
        // Fee 19.9 reaches both the list request and the validation request as 1990.
        assertEquals(1990, pickVoucher(event).getAmount());
        assertEquals(1990, event.validateVoucherRequest.getAmount());

        // Repeats the cent check through the virtual-run flow, where the activity reads its data
        // from the manager rather than from an intent.
        VirtualRunRegistrationV2Manager manager = VirtualRunRegistrationV2Manager.getInstance();
        manager.start(json(DETAILS, VirtualRunDetailsBean.class), false);
        manager.getRequest().setCategoryId(2);
        manager.getRequest().getRegistrationList().add(participant(2, 19.9, 0, VirtualRunRegisterV2Details.class));
        VirtualRunAdditionalInfoActivity run = Robolectric.buildActivity(VirtualRunAdditionalInfoActivity.class).setup().get();
        pickVoucher(run);
        assertEquals(1990, run.getController().validateVoucherRequest.getAmount());
    }

    @Test
    public void countrySearchMatchesUpperCaseNames() {
        // The unfiltered list holds 198 countries.
        EventSelectCountryActivity screen = Robolectric.buildActivity(EventSelectCountryActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.list_selector_etSearch);
        ListView list = screen.findViewById(R.id.list_selector_ListView);
        assertEquals(198, list.getAdapter().getCount());
        // Lower-case input matches upper-case names anywhere in the name, keeping list order.
        search.setText("guinea");
        List<String> shown = new ArrayList<>();
        // Rows are inflated from the adapter directly to read their labels.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_selector_TextView)).getText().toString());
        }
        assertEquals(List.of("EQUATORIAL GUINEA", "GUINEA", "GUINEA-BISSAU", "PAPUA NEW GUINEA"), shown);
        search.setText("zz");
        assertEquals(0, list.getAdapter().getCount());
        // A blank search acts as no filter and restores all 198 entries.
        search.setText("  ");
        assertEquals(198, list.getAdapter().getCount());
    }

    @Test
    public void individualNeedsOneParticipantAndTeamTwoOrMore() {
        VirtualRunRegistrationV2Manager manager = VirtualRunRegistrationV2Manager.getInstance();
        // Individual first, then team; each pass calls start again, and the checks assume a list
        // of one participant and then two.
        for (boolean team : new boolean[]{false, true}) {
            manager.start(json(DETAILS, VirtualRunDetailsBean.class), team);
            manager.getRequest().setCategoryId(2);
            manager.getRequest().getRegistrationList().add(participant(2, 25, 15, VirtualRunRegisterV2Details.class));
            VirtualRunAdditionalInfoActivity screen = Robolectric.buildActivity(VirtualRunAdditionalInfoActivity.class).setup().get();
            // Only a team entry offers the add-participant button.
            assertEquals(team ? View.VISIBLE : View.GONE, screen.findViewById(R.id.btnAddParticipant).getVisibility());
            // With one participant an individual entry passes, while a team fails and shows the
            // team minimum dialog.
            assertEquals(!team, screen.getController().validateAdditionalInfo());
            if (team) assertEquals(string(R.string.team_min_participant), dialogText());

            manager.getRequest().getRegistrationList().add(participant(2, 25, 0, VirtualRunRegisterV2Details.class));
            // Clears earlier dialogs so dialogText reads the one raised by the next check.
            ShadowDialog.reset();
            // With two participants a team passes, and an individual entry fails with the
            // minimum-one-participant dialog.
            assertEquals(team, screen.getController().validateAdditionalInfo());
            if (!team) assertEquals(string(R.string.error_minimum_1_participant), dialogText());
        }
    }
}
