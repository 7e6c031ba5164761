/*
 * Drives the event, virtual run and merchandise screens end to end under Robolectric. Tests start
 * at MainActivity and tap list items. Each started activity is built from the intent the shadow
 * application recorded, forms are filled through the UFormValidator singleton, and results are
 * handed back by hand with receiveResult. The static helpers chain into flows: openFromEventsPage
 * feeds participants, which addParticipant extends. TestBackend.await polls until loads from the
 * backend land. Assertions read TextViews, the latest dialog or toast, and the records EventApi
 * holds for a session.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ipay.IPayIH;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.util.UFormValidator;
import com.talbefen.moveon_android.activity.*;
import com.talbefen.moveon_android.activity.event.*;
import com.talbefen.moveon_android.activity.virtual_run.*;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.ipay.IPayCtrl;
import com.talbefen.moveon_android.model.*;
import com.talbefen.moveon_android.model.beans.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.EventApi;

/** The events, virtual run and merchandise jobs, from the launcher on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so MainActivity can load constants, events and merchandise.
        TestBackend.start();
    }

    @Before
    public void signedOut() {
        // Statics can outlive a test, so the cached header and both isDelete flags are cleared.
        // Otherwise a session or delete mode from an earlier test would carry over.
        HAPI.mHeader = null;
        EventAdditionalInfoActivity.isDelete = false;
        VirtualRunAdditionalInfoActivity.isDelete = false;
    }

    static String signIn() {
        // nanoTime makes each e-mail unique, so repeated sign-ups never collide.
        String session = TestBackend.signUp("m" + System.nanoTime() + "@example.com", "password1", "Ali Bin Abu");
        // The session is committed before the header is cleared, so the next request builds its
        // header with this session.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Session", session).commit();
        HAPI.mHeader = null;
        return session;
    }

    static List<JsonObject> records(String session) {
        // Looks up the backend's session object for this token and lists what EventApi recorded
        // for it.
        return EventApi.records(TestBackend.start().sessions.get(session));
    }

    /** Starts the launcher (constants, events, the profile with a session loaded) and opens page 0 or 2. */
    static MainActivity launch(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 0 opens through the events tab and any other value through merchandise, so only 0
        // and 2 make sense.
        main.findViewById(page == 0 ? R.id.navigation_events : R.id.navigation_merchandise).performClick();
        // Waits for the postage constants and, when a session is valid, the profile too. Signed
        // out, only the constants matter.
        TestBackend.await(() -> Warehouse.getInstance().getConstantKeyItem().getCountryPostage() != null
                && (!HAPI.getInstance().isValidSession() || Warehouse.getInstance().getProfileResp() != null));
        assertEquals(page, main.getController().mViewPager.getCurrentItem());
        return main;
    }

    static RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.RecyclerView);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out makes the RecyclerView bind view holders; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Taps the events page's item with this id: the details screen it opens, loaded. */
    static Activity openFromEventsPage(int id) {
        RecyclerView list = list(launch(0).getWindow().getDecorView());
        int position = 0;
        while (Warehouse.getInstance().getEventCompatList(1000, 2000, 3000).get(position).getId() != id) position++;
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The details screen is built from the intent the tap recorded, then awaited until
        // llDetails shows.
        Activity details = start(next(), null);
        TestBackend.await(() -> details.findViewById(R.id.llDetails).getVisibility() == View.VISIBLE);
        return details;
    }

    static Intent next() {
        // Takes the next recorded intent, or null when none was started; tests use null to prove a
        // tap opened nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity the intent names, as started by caller for a result (or by no one). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent, Activity caller) {
        try {
            // The activity class is loaded by the name in the intent's component. A bad name
            // surfaces as IllegalStateException.
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            // Setting the calling activity lets the screen act as one started for a result.
            if (caller != null) shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Object screen, int id) {
        // Works on an Activity or on a single row's View.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tries the platform message, then the custom title, then tvMessage, and returns the first
        // with text. The result is null when no dialog exists or none has text.
        for (int id : new int[]{android.R.id.message, R.id.dialog_title, R.id.tvMessage}) {
            TextView view = dialog == null ? null : dialog.findViewById(id);
            if (view != null && view.getText().length() > 0) return view.getText().toString();
        }
        return null;
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI updates land before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static void pick(String item) {
        // The latest dialog must be an appcompat AlertDialog with a list.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks every entry whose text equals the item, so duplicates would all be clicked.
            if (items.getAdapter().getItem(i).toString().equals(item)) shadowOf(items).performItemClick(i);
        }
        idle();
    }

    /** Fills the form open now (its fields that exist): the category when it can be chosen, the postage row. */
    static void fill(String name, String category, int postage) {
        UFormValidator form = UFormValidator.get();
        EditText[] fields = {form.etName, form.etPersonalInfo, form.etEmail, form.etContact, form.etBirthday, form.etAddress,
                form.etPostcode, form.etCity, form.etState, form.etNationality, form.etEmergencyName, form.etEmergencyContact, form.etUserId};
        String[] values = {name, "900101015555", "ali@example.com", "0123456789", "1990-01-01", "1 Jalan Satu", "50000",
                "Kuala Lumpur", "Wilayah Persekutuan", "MALAYSIA", "Abu Bin Bakar", "0198765432", "U12345"};
        // fields and values are parallel arrays. A field the open form lacks is null in the
        // validator and skipped: etUserId gets U12345 only where it exists.
        for (int i = 0; i < fields.length; i++) if (fields[i] != null) fields[i].setText(values[i]);
        // A disabled category is left alone, as for team members, who keep the first participant's
        // category.
        if (category != null && form.etCategory.isEnabled()) {
            form.etCategory.performClick();
            pick(category);
        }
        // The postage argument is a spinner index, not an amount. In these tests row 1 adds RM
        // 0.00 and row 2 adds RM 15.00, as the totals show.
        form.spnCountry.setSelection(postage);
        idle();
    }

    /** From the events page to event 301's additional-info screen with one participant. */
    static EventAdditionalInfoActivity participants(String category, int postage) {
        openFromEventsPage(301).findViewById(R.id.btnRegister).performClick();
        // The form is built from the intent the Register tap recorded. Submitting it records the
        // additional-info screen returned below.
        Activity form = start(next(), null);
        fill("Ali Bin Abu", category, postage);
        form.findViewById(R.id.btnSubmit).performClick();
        return start(next(), null);
    }

    /** Adds a participant through the form, as the screen's add button opens it. */
    static void addParticipant(Activity screen, String name, String category, int postage) {
        screen.findViewById(R.id.btnAddParticipant).performClick();
        Intent request = next();
        // Started with the screen as caller, so the form is treated as a result-returning child.
        Activity form = start(request, screen);
        fill(name, category, postage);
        form.findViewById(R.id.btnSubmit).performClick();
        // A valid submit finishes the form. Its result code and intent are then delivered to the
        // screen by hand.
        assertTrue(form.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvParticipant);
        list.measure(0, 0);
        // Layout is needed so view holders exist for findViewHolderForAdapterPosition.
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rvParticipant)).getAdapter().getItemCount();
    }

    static void toggleDeleteMode(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.ui_toolbar)).getMenu().performIdentifierAction(R.id.profile_update, 0);
    }

    static void confirm(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void assertTotals(Activity screen, String subTotal, String postage, String total) {
        assertEquals(subTotal, text(screen, R.id.tvSummarySubTotal));
        assertEquals(postage, text(screen, R.id.tvSummaryPostageFee));
        assertEquals(total, text(screen, R.id.tvSummaryTotal));
    }

    @Test
    public void eventDetailsShareAndRegister() {
        // Opened without its event, the screen asks nothing and leaves no loading up.
        HLoading.Dialog.Hide();
        // Built with no intent extras, the screen must show no dialog at all; hiding the loading
        // dialog first keeps a leftover out of that check.
        Robolectric.buildActivity(EventDetailsActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        Activity details = openFromEventsPage(301);
        assertEquals("Putrajaya Night Run", text(details, R.id.tvEventName));
        assertEquals("Putrajaya", text(details, R.id.tvVenue));
        // Each category sits on its own line as "name: RM price".
        assertEquals("5 KM: RM 0.00\n10 KM: RM 25.00", text(details, R.id.tvCategories));
        for (int button : new int[]{R.id.btnShareEvent, R.id.btnRegister}) {
            details.findViewById(button).performClick();
            // Signed out, both buttons lead to LoginActivity.
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        }

        signIn();
        Activity signedIn = openFromEventsPage(301);
        signedIn.findViewById(R.id.btnShareEvent).performClick();
        // The link is asked of Firebase Dynamic Links, which can't answer here.
        TestBackend.await(() -> "Failed to get referral code.".equals(ShadowToast.getTextOfLatestToast()));
        signedIn.findViewById(R.id.btnRegister).performClick();
        Intent form = next();
        assertEquals(EventRegistrationActivity.class.getName(), form.getComponent().getClassName());
        // The event travels as a serialized EventDetailsBean under the "Object" extra.
        assertEquals(301, ((EventDetailsBean) form.getSerializableExtra("Object")).getId());
    }

    @Test
    public void eventRegistrationFormParticipantsAndFreeSubmit() {
        String session = signIn();
        openFromEventsPage(301).findViewById(R.id.btnRegister).performClick();
        EventRegistrationActivity form = start(next(), null);
        UFormValidator fields = UFormValidator.get();
        assertEquals(View.VISIBLE, fields.llUserId.getVisibility());
        form.findViewById(R.id.btnSubmit).performClick();
        // An empty submit starts nothing. It sets the name error and toasts the country message
        // instead.
        assertNull(next());
        assertEquals(string(R.string.error_enter_name), ((TextInputLayout) form.findViewById(R.id.tilName)).getError());
        assertEquals(string(R.string.error_fill_in_country), ShadowToast.getTextOfLatestToast());

        fill("Ali Bin Abu", "5 KM", 1);
        fields.etBirthday.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate's month is zero-based, so 1 is February and the field shows 1991-02-03.
        date.updateDate(1991, 1, 3);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1991-02-03", fields.etBirthday.getText().toString());
        fields.etNationality.performClick();
        Intent picker = next();
        Activity countries = start(picker, form);
        ((EditText) countries.findViewById(R.id.list_selector_etSearch)).setText("singa");
        ListView list = countries.findViewById(R.id.list_selector_ListView);
        list.getAdapter().getView(0, null, list).performClick();
        // idleFor moves the looper clock 500 ms, so tasks posted with a delay up to that point
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(countries.isFinishing());
        shadowOf(form).receiveResult(picker, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("SINGAPORE", fields.etNationality.getText().toString());
        form.findViewById(R.id.btnSubmit).performClick();
        Intent info = next();
        // A default of 0 makes the -1 prove the extra is present. The edited second row later
        // returns 1.
        assertEquals(-1, info.getIntExtra("holderPosition", 0));
        // Street, postcode with city, state, "Malaysia" (which none of the typed values holds) and
        // the chosen nationality, comma-separated.
        assertEquals("1 Jalan Satu, 50000 Kuala Lumpur, Wilayah Persekutuan, Malaysia, SINGAPORE",
                ((EventRegisterRequest) info.getSerializableExtra("Object")).getAddress());

        EventAdditionalInfoActivity screen = start(info, null);
        // One 5 KM participant at RM 0.00 with postage row 1 totals nothing.
        assertTotals(screen, "RM 0.00", "RM 0.00", "RM 0.00");
        addParticipant(screen, "Siti Binti Ali", "10 KM", 1);
        assertEquals(2, count(screen));
        // Adding a 10 KM participant adds RM 25.00: the sub-total and total both become 25.00.
        assertTotals(screen, "RM 25.00", "RM 0.00", "RM 25.00");

        row(screen, 1).findViewById(R.id.llParticipant).performClick();
        Intent edit = next();
        Activity editForm = start(edit, screen);
        assertEquals("Siti Binti Ali", UFormValidator.get().etName.getText().toString());
        assertEquals("10 KM", UFormValidator.get().etCategory.getText().toString());
        UFormValidator.get().etCategory.performClick();
        pick("5 KM");
        editForm.findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, shadowOf(editForm).getResultIntent().getIntExtra("holderPosition", -1));
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editForm).getResultIntent());
        // The row title shows the category and a shirt size, and the switch to 5 KM drops the
        // totals back to RM 0.00.
        assertEquals("5 KM, XS", text(row(screen, 1), R.id.tvEventTitle));
        assertTotals(screen, "RM 0.00", "RM 0.00", "RM 0.00");

        screen.onBackPressed();
        assertEquals(string(R.string.registration_clear_message), dialogText());
        // The negative button keeps the screen and its participants.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btnSubmit).performClick();
        TestBackend.await(() -> string(R.string.reg_success).equals(dialogText()));
        // A free registration is stored as CONFIRMED without any payment step.
        assertEquals("CONFIRMED", records(session).get(0).get("status").getAsString());
    }

    @Test
    public void voucherIsValidatedAppliedAndRemoved() {
        signIn();
        EventAdditionalInfoActivity screen = participants("10 KM", 1);
        // performClick fires even on a GONE view, so the voucher row is reached here although it
        // is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.llVoucher).getVisibility());
        screen.findViewById(R.id.llVoucher).performClick();
        Intent request = next();
        // Amounts travel in hundredths: RM 25.00 is 2500.
        assertEquals(2500, ((GetVoucherListRequest) request.getSerializableExtra("voucherListReq")).getAmount());
        Activity vouchers = start(request, screen);
        ListView list = vouchers.findViewById(R.id.lvVoucher);
        TestBackend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The second of the two vouchers is picked.
        shadowOf(list).performItemClick(1);
        shadowOf(screen).receiveResult(request, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
        TestBackend.await(() -> text(screen, R.id.tvVoucherCode).length() > 0);
        assertEquals(string(R.string.voucher_applied, "RUN5"), text(screen, R.id.tvVoucherCode));
        assertEquals("- RM 5.00", text(screen, R.id.tvSummaryDiscount));
        // RM 25.00 less RM 5.00 leaves 20.00.
        assertEquals("RM 20.00", text(screen, R.id.tvSummaryTotal));

        screen.findViewById(R.id.tvRemove).performClick();
        assertEquals("RM 25.00", text(screen, R.id.tvSummaryTotal));
        assertEquals(View.GONE, screen.findViewById(R.id.llVoucherApplied).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyVoucher).getVisibility());

        // fromJson on a String parses leniently, so the unquoted key and single quotes are read.
        VoucherBean unknown = new Gson().fromJson("{code:'NOSUCH'}", VoucherBean.class);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selectedVoucher", unknown));
        TestBackend.await(() -> "This voucher can't be used here.".equals(dialogText()));
        assertEquals("RM 25.00", text(screen, R.id.tvSummaryTotal));
        // Neither the removed voucher nor the refused one is sent with the registration.
        screen.findViewById(R.id.btnSubmit).performClick();
        screen.findViewById(R.id.llCreditCardPayment).performClick();
        // The unpaid message names MYR 25.0, the total with no discount.
        TestBackend.await(() -> "Payment of MYR 25.0 was not made.".equals(dialogText()));
    }

    @Test
    public void paymentFailsUnpaidAndSucceedsWhenPaid() {
        signIn();
        // The 10 KM fee of 25 plus postage row 2's 15 comes to MYR 40.
        EventAdditionalInfoActivity screen = participants("10 KM", 2);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_sheet).getVisibility());
        screen.findViewById(R.id.llCreditCardPayment).performClick();
        TestBackend.await(() -> "Payment of MYR 40.0 was not made.".equals(dialogText()));
        // The screen is the only registered payment listener.
        assertEquals(Collections.singletonList(screen), IPayCtrl.getListener());

        IPayIH.getInstance().setPaid(true);
        // The paid flag is reset in finally, so later tests still see unpaid payments even if the
        // await times out.
        try {
            screen.findViewById(R.id.llFpxPayment).performClick();
            TestBackend.await(() -> string(R.string.reg_success).equals(dialogText()));
        } finally {
            IPayIH.getInstance().setPaid(false);
        }
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.llbtnTop).performClick();
        // The top button starts a screen with startFragment "2". The bottom one returns to
        // MainActivity's events page, "0".
        assertEquals("2", next().getStringExtra("startFragment"));
        success.findViewById(R.id.llbtnBottom).performClick();
        Intent events = next();
        assertEquals(MainActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("0", events.getStringExtra("startFragment"));
    }

    @Test
    public void virtualRunDetailsShareAndRegister() {
        Activity details = openFromEventsPage(101);
        assertEquals("New Year Virtual Run 2027", text(details, R.id.tvEventName));
        assertEquals("RUNNING", text(details, R.id.tvVenue));
        assertEquals("5 KM: RM 0.00\n10 KM: RM 25.00\n21 KM: RM 50.00", text(details, R.id.tvCategories));
        for (int button : new int[]{R.id.btnShareEvent, R.id.btnRegisterTeam}) {
            details.findViewById(button).performClick();
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        }

        signIn();
        Activity signedIn = openFromEventsPage(101);
        signedIn.findViewById(R.id.btnShareEvent).performClick();
        TestBackend.await(() -> "Failed to get referral code.".equals(ShadowToast.getTextOfLatestToast()));
        VirtualRunRegistrationV2Manager manager = VirtualRunRegistrationV2Manager.getInstance();
        // Both buttons open the same registration screen. The singleton manager records the team
        // flag and run 101, in the request too.
        for (int button : new int[]{R.id.btnRegister, R.id.btnRegisterTeam}) {
            signedIn.findViewById(button).performClick();
            assertEquals(VirtualRunRegistrationActivity.class.getName(), next().getComponent().getClassName());
            assertEquals(button == R.id.btnRegisterTeam, manager.isTeamRegistration());
            assertEquals(101, manager.getVirtualRunDetailsBean().getId());
            assertEquals(101, manager.getRequest().getVirtualRunId());
        }
    }

    @Test
    public void virtualRunIndividualAndTeamRegistration() {
        String session = signIn();
        Activity details = openFromEventsPage(101);
        details.findViewById(R.id.btnRegister).performClick();
        Activity form = start(next(), null);
        fill("Ali Bin Abu", "5 KM", 1);
        form.findViewById(R.id.btnSubmit).performClick();
        Activity single = start(next(), null);
        // A single registration hides the add button, and the free 5 KM entry submits without
        // payment.
        assertEquals(View.GONE, single.findViewById(R.id.btnAddParticipant).getVisibility());
        assertTotals(single, "RM 0.00", "RM 0.00", "RM 0.00");
        single.findViewById(R.id.btnSubmit).performClick();
        TestBackend.await(() -> string(R.string.reg_success).equals(dialogText()));

        details.findViewById(R.id.btnRegisterTeam).performClick();
        form = start(next(), null);
        fill("Ali Bin Abu", "10 KM", 1);
        form.findViewById(R.id.btnSubmit).performClick();
        Activity team = start(next(), null);
        assertEquals(View.VISIBLE, team.findViewById(R.id.btnAddParticipant).getVisibility());
        team.findViewById(R.id.btnSubmit).performClick();
        // Submitting a team with only its first participant is refused with the
        // minimum-participants message.
        assertEquals(string(R.string.team_min_participant), dialogText());
        // The others join in the first one's category: it can't be chosen again.
        addParticipant(team, "Siti Binti Ali", null, 2);
        addParticipant(team, "Tan Ah Kow", null, 1);
        assertEquals("10 KM, XS", text(row(team, 2), R.id.tvEventTitle));
        // Three 10 KM entries at 25 give 75, and Siti's postage row 2 adds 15, so the total is 90.
        assertTotals(team, "RM 75.00", "RM 15.00", "RM 90.00");

        row(team, 0).findViewById(R.id.llParticipant).performClick();
        Intent edit = next();
        Activity editForm = start(edit, team);
        assertEquals("Ali Bin Abu", UFormValidator.get().etName.getText().toString());
        UFormValidator.get().etName.setText("Ali Bin Abu Bakar");
        editForm.findViewById(R.id.btnSubmit).performClick();
        // Only the result code is delivered, with no data intent.
        shadowOf(team).receiveResult(edit, shadowOf(editForm).getResultCode(), null);
        assertEquals("Ali Bin Abu Bakar", text(row(team, 0), R.id.tvParticipantName));
        assertEquals(3, count(team));

        toggleDeleteMode(team);
        row(team, 2).findViewById(R.id.llParticipant).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, count(team));
        // Removing Tan, on postage row 1, leaves 2 × 25 = 50, plus 15 postage, 65.
        assertTotals(team, "RM 50.00", "RM 15.00", "RM 65.00");

        team.findViewById(R.id.btnSubmit).performClick();
        team.findViewById(R.id.llCreditCardPayment).performClick();
        TestBackend.await(() -> "Payment of MYR 65.0 was not made.".equals(dialogText()));
        // The first record is the free single entry. The second is the unpaid team entry of 6500,
        // that is RM 65.00.
        assertEquals("CONFIRMED", records(session).get(0).get("status").getAsString());
        assertEquals(6500, records(session).get(1).get("amount").getAsInt());
        assertEquals("PENDING", records(session).get(1).get("status").getAsString());
    }

    @Test
    public void merchandisePageKeepsAvailableItemsAndOpensDetails() {
        MainActivity main = launch(2);
        RecyclerView list = list(main.findViewById(R.id.srlMerchandise));
        // The coming-soon notice shows and the list is GONE, yet the adapter holds three items.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMerchandiseComingSoon).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.srlMerchandise).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View cap = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("MoveOn Cap", text(cap, R.id.tvName));
        assertEquals("RM 25.00", text(cap, R.id.tvAmount));
        cap.findViewById(R.id.cvMerchandise).performClick();
        Intent details = next();
        assertEquals(MerchandiseDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The item at position 1 carries id 2.
        assertEquals(2, ((MerchandiseBean) details.getSerializableExtra("Object")).getId());
    }

    static Activity merchandiseDetails(int position) {
        list(launch(2).findViewById(R.id.srlMerchandise)).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.cvMerchandise).performClick();
        return start(next(), null);
    }

    @Test
    public void merchandiseBuyChecksDeliveryDetailsThenOrdersAndPays() {
        Activity item = merchandiseDetails(0);
        fill("Ali Bin Abu", null, 1);
        item.findViewById(R.id.btnBuy).performClick();
        // Signed out, Buy leads to LoginActivity even with a filled form.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        String session = signIn();
        item = merchandiseDetails(0);
        assertEquals("RM 45.00", text(item, R.id.tvSummaryTotal));
        UFormValidator.get().etName.setText("Ali Bin Abu");
        UFormValidator.get().etEmail.setText("ali@");
        item.findViewById(R.id.btnBuy).performClick();
        assertEquals(string(R.string.merchandise_incomplete_details), dialogText());
        // The checks stop at the first failure.
        assertNull(((TextInputLayout) item.findViewById(R.id.tilName)).getError());
        assertEquals(string(R.string.error_invalid_email), ((TextInputLayout) item.findViewById(R.id.tilEmail)).getError());
        assertNull(((TextInputLayout) item.findViewById(R.id.tilContact)).getError());

        fill("Ali Bin Abu", null, 1);
        item.findViewById(R.id.btnPlus).performClick();
        item.findViewById(R.id.btnPlus).performClick();
        assertEquals("3", text(item, R.id.tvQuantity));
        // RM 135.00 is three times the single-item total of 45.00.
        assertEquals("RM 135.00", text(item, R.id.tvSummaryTotal));
        item.findViewById(R.id.btnBuy).performClick();
        TestBackend.await(() -> "Payment of MYR 135.0 was not made.".equals(dialogText()));
        assertEquals("merchandise", records(session).get(0).get("type").getAsString());
        // Amounts are stored in hundredths: 13500 is RM 135.00.
        assertEquals(13500, records(session).get(0).get("amount").getAsInt());

        // A free item needs no payment: the order is stored at 0 and the success dialog shows.
        item = merchandiseDetails(2);
        fill("Ali Bin Abu", null, 1);
        item.findViewById(R.id.btnBuy).performClick();
        // The item at position 2 costs nothing, so buying it shows the purchase success dialog.
        TestBackend.await(() -> string(R.string.purchase_success).equals(dialogText()));
        assertEquals(0, records(session).get(1).get("amount").getAsInt());
    }
}
