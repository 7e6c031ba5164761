/*
 * Robolectric tests that drive the account screens starting from the launcher. Each test builds
 * MainActivity, either signed out or with a session from TestBackend.signUp, follows taps into
 * later screens with open, and waits with TestBackend.await for network work before asserting. The
 * assertions cover views, dialogs, toasts, preferences, HAPI's header, Warehouse's profile, and
 * the accounts and sessions TestBackend holds. HAPI.mHeader and Warehouse are static state that
 * can outlive a test, so start and the session test clear them before building the launcher.
 */
package com.talbefen.moveon_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.talbefen.moveon_android.activity.*;
import com.talbefen.moveon_android.activity.profile.*;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.controller.RegisterCtrl;
import com.talbefen.moveon_android.model.beans.ProfileBean;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import server.Backend;

/** The account jobs from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The application's default preferences. The tests read the session, the server choice and the
     * push flag from here.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The launcher, signed out (email null) or signed in as a new member, once the constants are in. */
    static MainActivity start(String email, String name) {
        // The session string that signUp returns is stored under "Session" before the launcher is
        // built. commit writes synchronously, so MainActivity already sees it.
        if (email != null) prefs().edit().putString("Session", TestBackend.signUp(email, "password1", name)).commit();
        // Clearing the header and the stored profile removes whatever an earlier test's sign-in
        // left behind.
        HAPI.mHeader = null;
        Warehouse.getInstance().setProfileResp(null);
        // setup takes the launcher through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null shirt size means the constants have loaded. When signed in, a non-null
        // profile is also needed; when signed out, the profile is not waited for.
        TestBackend.await(() -> Warehouse.getInstance().getConstantKeyItem().getShirtSize() != null
                && (email == null || Warehouse.getInstance().getProfileResp() != null));
        return main;
    }

    /** Taps a view and brings up the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) {
        // The click runs synchronously. Robolectric records the started intent instead of
        // launching it, so the next lines build the named class themselves from that same intent,
        // extras included.
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // T is chosen by the caller. If it does not match the class actually started, the
            // failure surfaces at the caller as a ClassCastException.
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // nothing was started. In that case this throws, which shows that the tap started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs the tasks posted to the main looper, such as showing dialogs and committing
        // fragments, so their effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an androidx AlertDialog that is still showing counts. The framework AlertDialog
        // used by the server picker yields null here.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The rey date picker a tap brought up. */
    static DatePickerDialog datePicker(FragmentActivity activity) {
        // Idling first commits the picker's fragment transaction; otherwise the fragment list
        // would not yet contain it.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first DialogFragment found is cast to the rey picker. Any other dialog fragment
            // showing would fail the cast.
            if (fragment instanceof DialogFragment) return (DatePickerDialog) ((DialogFragment) fragment).getDialog();
        }
        throw new AssertionError("no date picker");
    }

    static Backend.Account account(String email) {
        // Looks the account up by e-mail; an unknown e-mail gives null, and the caller's next
        // field read then throws.
        return TestBackend.start().accounts.get(email);
    }

    /**
     * Opens a profile row's dialog, types the text (or taps the list entry of that index) and
     * presses OK: the dialog, still open if refused.
     */
    static AlertDialog edit(Activity profile, int row, Object value) {
        profile.findViewById(row).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A String value is typed into the dialog's text field. Any other value must be an
        // Integer, used as the child index in the dialog's size list; other types throw.
        if (value instanceof String) ((EditText) dialog.findViewById(R.id.etProfileField)).setText((String) value);
        else ((ViewGroup) dialog.findViewById(R.id.size)).getChildAt((Integer) value).performClick();
        // The dialog is returned even when OK closes it, so callers can check isShowing to see a
        // refusal.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Taps the camera icon, then camera (positive) or gallery (negative), and hands back a picture. */
    static void photo(Activity profile, int button, String action, Intent result) {
        profile.findViewById(R.id.ivCamera).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        // Checks that camera or gallery was asked for, then delivers the picture as a RESULT_OK
        // answer to that same request.
        Intent asked = shadowOf(profile).getNextStartedActivity();
        assertEquals(action, asked.getAction());
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, result);
    }

    static Bitmap shownPicture(Activity profile) {
        // Fails with a ClassCastException if the image view does not hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.civProfileImage)).getDrawable()).getBitmap();
    }

    @Test
    public void tenTapsOnTheVersionOpenTheServerPickerAndTheAppRestartsOnTheChoice() {
        LoginActivity login = open(start(null, null), R.id.ivAccount);
        TextView version = login.findViewById(R.id.tvVersionName);
        // The label's suffix changes after the choice, which the last line of the test checks on a
        // freshly built screen.
        assertEquals("V1.0.0 (P)", version.getText().toString());
        for (int i = 0; i < 9; i++) version.performClick();
        Dialog beforeTenth = ShadowDialog.getLatestDialog();
        version.performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(beforeTenth, picker);
        // Picks entry 1. The preference is read back with a default of 2, so a missing write fails
        // the assertion.
        shadowOf(picker).clickOnItem(1);
        // Advances the clock by a second to run the delayed work the choice schedules, including
        // the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, prefs().getInt("SERVER_HOST", 2));
        // The launcher starts in a new task and the process ends, so a fresh start reads the choice.
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
        // ShadowProcess only records the kill, so the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // A new launcher built from the restart intent reads the stored choice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("V1.0.0 (U)", text(open(main, R.id.ivAccount), R.id.tvVersionName));
    }

    @Test
    public void loginStoresTheSessionAndProfileAndAWrongPasswordStoresNothing() {
        // The account exists before login, so only the password decides the outcome.
        TestBackend.signUp("acc.login@example.com", "password1", "Login Lee");
        LoginActivity login = open(start(null, null), R.id.ivAccount);
        login.mController.etEmail.setText("acc.login@example.com");
        login.mController.etPassword.setText("password2");
        login.mController.btnLogin.performClick();
        // A wrong password shows the server's message and leaves the session at its "" default, no
        // profile stored, and the screen still open.
        TestBackend.await(() -> dialogMessage() != null);
        assertEquals("Invalid e-mail or password.", dialogMessage());
        assertEquals("", prefs().getString("Session", ""));
        assertNull(Warehouse.getInstance().getProfileResp());
        assertFalse(login.isFinishing());

        login.mController.etPassword.setText("password1");
        login.mController.btnLogin.performClick();
        // A successful login finishes the screen. The account's apiKey becomes both the stored
        // session and the apiKey header.
        TestBackend.await(login::isFinishing);
        String session = prefs().getString("Session", "");
        assertEquals(account("acc.login@example.com").apiKey, session);
        assertEquals(session, HAPI.getInstance().getHeader().get("apiKey"));
        assertEquals("Login Lee", Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getName());
    }

    /** Taps a Facebook button and answers Facebook's screen: a token, or a refusal with its message. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void answerFacebook(Activity screen, View button, AccessToken token, String refusal) throws Exception {
        // The SDK's login screen is only recorded, not shown, so the test answers the request
        // itself.
        button.performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(screen).getNextStartedActivityForResult();
        // The request code must be the SDK's login code, or the answer would not reach the login
        // callback.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), facebook.requestCode);
        // The original login request is pulled out of the intent so the answer is built against
        // it.
        Object request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Class<? extends Enum> code = (Class<? extends Enum>) Class.forName("com.facebook.login.LoginClient$Result$Code");
        // The constructor takes the request, the result code, the token, an error message and an
        // error code.
        Constructor<?> create = result.getDeclaredConstructor(request.getClass(), code, AccessToken.class, String.class, String.class);
        // The constructor is called through reflection with setAccessible rather than directly.
        create.setAccessible(true);
        // With a token the answer is SUCCESS; without one it is ERROR, carrying the refusal text
        // as its message.
        Object answer = create.newInstance(request, Enum.valueOf(code, token != null ? "SUCCESS" : "ERROR"), token, refusal, null);
        // RESULT_OK is used even for a refusal, because the result code inside the answer carries
        // the outcome.
        shadowOf(screen).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) answer));
    }

    @Test
    public void facebookResultsReachTheButtonsCallbacksAndASuccessSignsIn() throws Exception {
        RegisterActivity register = open(open(start(null, null), R.id.ivAccount), R.id.tvSignUp);
        // On the register screen, a refusal shows its text as the dialog message.
        answerFacebook(register, register.mController.btnProceed, null, "Login declined");
        assertEquals("Login declined", dialogMessage());

        // Granted: signs in on the stand-in with the token (Facebook's Graph can't be reached here).
        LoginActivity login = open(register, R.id.tvSignIn);
        // The token has a made-up user id and the two permissions the buttons ask for.
        answerFacebook(login, login.mController.btnProceed, new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-4242",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null), null);
        TestBackend.await(login::isFinishing);
        String session = prefs().getString("Session", "");
        assertEquals(session, HAPI.getInstance().getHeader().get("apiKey"));
        // The profile that was loaded belongs to the member behind the new session.
        assertEquals(TestBackend.start().sessions.get(session).id,
                Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getId());
        // Logging out clears the SDK's current token, so later tests do not start with one.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void registerCreatesTheAccountAndSignsInWhileATakenEmailShowsTheServersMessage() {
        // This e-mail is taken before the form is sent, so the first create attempt must be
        // refused.
        TestBackend.signUp("acc.taken@example.com", "password1", "Taken Tom");
        RegisterActivity register = open(open(start(null, null), R.id.ivAccount), R.id.tvSignUp);
        RegisterCtrl form = register.mController;
        form.etEmail.setText("acc.taken@example.com");
        form.etPassword.setText("password1");
        form.etName.setText("Rina binti Razak");
        form.etContact.setText("0123456789");
        form.etDOB.performClick();
        DatePickerDialog picker = datePicker(register);
        // The month argument is zero-based, so 5 means June; the field then shows 15/06/1990.
        picker.date(15, 5, 1990);
        picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals("15/06/1990", form.etDOB.getText().toString());

        form.btnCreate.performClick();
        TestBackend.await(() -> dialogMessage() != null);
        // The server's message is shown verbatim and the screen stays open for another attempt.
        assertEquals("This e-mail address is already registered.", dialogMessage());
        assertFalse(register.isFinishing());

        // Only the e-mail changes; the other fields keep the values typed above.
        form.etEmail.setText("acc.register@example.com");
        form.btnCreate.performClick();
        TestBackend.await(register::isFinishing);
        assertEquals(account("acc.register@example.com").apiKey, prefs().getString("Session", ""));
        ProfileBean.MemberItem member = Warehouse.getInstance().getProfileResp().getViewAObject().getMember();
        assertEquals("Rina binti Razak", member.getName());
        // The member's date of birth comes back in milliseconds and is formatted with
        // C.API_DATE_PARSER_V2.
        assertEquals("15 Jun 1990", C.API_DATE_PARSER_V2.format(new Date(member.getDob())));
        assertEquals("0123456789", member.getMemberContactInfos().get(0).getPhoneNo());
    }

    @Test
    public void loginAndRegisterLinksGoWhereTheyPoint() {
        // The same launcher is reused throughout, and each open builds a fresh screen from the
        // intent.
        MainActivity main = start(null, null);
        LoginActivity login = open(main, R.id.ivAccount);
        ForgotPasswordActivity forgot = open(login, R.id.tvForgetPassword);
        assertEquals(forgot.getString(R.string.login_forgot_password_title), forgot.getTitle().toString());
        // Each link finishes the screen it leaves, so the login and register screens do not pile
        // up.
        assertTrue(login.isFinishing());

        login = open(main, R.id.ivAccount);
        RegisterActivity register = open(login, R.id.tvSignUp);
        assertTrue(login.isFinishing());
        LoginActivity again = open(register, R.id.tvSignIn);
        assertTrue(register.isFinishing());

        again.findViewById(R.id.ivClose).performClick();
        assertTrue(again.isFinishing());
        register = open(open(main, R.id.ivAccount), R.id.tvSignUp);
        register.findViewById(R.id.ivClose).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void accountScreenShowsTheProfileAndOpensEachRow() {
        MainActivity main = start("acc.account@example.com", "Account Ann");
        // These values are set on TestBackend's profile before the account screen fetches it, so
        // they arrive in that fetch.
        account("acc.account@example.com").profile.addProperty("distanceRunning", 1234.5);
        account("acc.account@example.com").profile.addProperty("distanceCycling", 42);
        AccountActivity screen = open(main, R.id.ivAccount);
        TestBackend.await(() -> text(screen, R.id.tvAccountName).equals("Account Ann"));
        // 1234.5 is shown with digit grouping and two decimals as "1,234.50", and 42 as "42.00".
        assertEquals("1,234.50", text(screen, R.id.tvTotalRunningKm));
        assertEquals("42.00", text(screen, R.id.tvTotalCyclingKm));

        Object[][] rows = {{R.id.llProfile, ProfileActivity.class}, {R.id.llAnnouncement, AnnouncementActivity.class},
                {R.id.llMyOrder, MyOrderActivity.class}, {R.id.llMyVoucher, MyVoucherActivity.class},
                {R.id.llMyEvent, EventHistoryActivity.class}, {R.id.llMyWorkout, WorkOutHistoryActivity.class},
                {R.id.llReferral, ReferralActivity.class}, {R.id.llSettings, SettingsActivity.class},
                {R.id.llAboutUs, AboutUsActivity.class}};
        for (Object[] row : rows) {
            // Each click's intent is taken off the queue in turn, so every row is matched to the
            // one screen it started.
            screen.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), startedClass(screen));
        }
        Activity announcement = open(screen, R.id.llAnnouncement);
        assertEquals(announcement.getString(R.string.account_announcement), announcement.getTitle().toString());
        // The close icon finishes the account screen.
        screen.findViewById(R.id.ivCloseAccount).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void profileUpdateIsSentOnlyWhenCompleteAndPhotosAreUploaded() {
        MainActivity main = start("acc.profile@example.com", "Profile Pat");
        AccountActivity screen = open(main, R.id.ivAccount);
        ProfileActivity profile = open(screen, R.id.llProfile);
        TestBackend.await(() -> text(profile, R.id.tvAccountName).equals("Profile Pat"));
        assertEquals(C.API_DATE_PARSER_V2.format(new Date(631152000000L)), text(profile, R.id.tvDobSummary));
        assertEquals("acc.profile@example.com", text(profile, R.id.tvEmailSummary));
        MenuItem update = profile._Toolbar.getMenu().findItem(R.id.profile_update);
        // The update action stays hidden until a field has been edited.
        assertFalse(update.isVisible());

        edit(profile, R.id.llEditHeight, "170");
        assertTrue(update.isVisible());
        // With only the height filled in, the update is refused with a toast and nothing reaches
        // TestBackend.
        profile._Toolbar.getMenu().performIdentifierAction(R.id.profile_update, 0);
        assertEquals("Please fill in all the fields before update.", ShadowToast.getTextOfLatestToast());
        // The awaits below read this same JSON object, which is where TestBackend's writes show
        // up.
        JsonObject stored = account("acc.profile@example.com").profile.getAsJsonObject("member");
        assertFalse(stored.has("height"));

        edit(profile, R.id.llEditWeight, "60");
        edit(profile, R.id.llEditAddress, "1 Jalan Ampang, Taman Melati");
        edit(profile, R.id.llEditPostcode, "50450");
        edit(profile, R.id.llEditCity, "Kuala Lumpur");
        edit(profile, R.id.llEditState, "Wilayah Persekutuan");
        edit(profile, R.id.llEditAccountName, "Pat Tan");
        // Integer values tap list entries by index; the reloaded screen later shows what each
        // index picked.
        edit(profile, R.id.llEditCountry, 1);
        edit(profile, R.id.llEditShirtSize, 2);
        edit(profile, R.id.llEditMemberType, 1);
        edit(profile, R.id.llEditRace, 2);
        profile._Toolbar.getMenu().performIdentifierAction(R.id.profile_update, 0);
        // Sent once every field is filled; the action hides again after the update.
        TestBackend.await(() -> stored.has("height") && !update.isVisible());
        // The stored first address line joins address, postcode, city and state as address, then a
        // comma, postcode and city, then a comma and the state.
        assertEquals("1 Jalan Ampang, Taman Melati, 50450 Kuala Lumpur, Wilayah Persekutuan",
                stored.getAsJsonArray("memberContactInfos").get(0).getAsJsonObject().get("address1").getAsString());

        // Photos: the camera's small bitmap, then a gallery picture, each shown and sent.
        shadowOf(profile).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera answers with a small bitmap under the "data" extra.
        photo(profile, AlertDialog.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        // The upload is done once profilePicURL appears, sent as a base64 JPEG data URI.
        TestBackend.await(() -> stored.has("profilePicURL"));
        Bitmap cameraShown = shownPicture(profile);
        assertEquals(80, cameraShown.getWidth());
        String cameraPicture = stored.get("profilePicURL").getAsString();
        assertTrue(cameraPicture.startsWith("data:image/jpeg;base64,"));

        // A 1024 by 768 PNG is registered under a content Uri, so the resolver hands back its
        // bytes when the screen opens that Uri.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        photo(profile, AlertDialog.BUTTON_NEGATIVE, Intent.ACTION_PICK, new Intent().setData(picture));
        // Waits until the sent picture differs from the camera one; the next line checks that a
        // different bitmap is shown too.
        TestBackend.await(() -> !stored.get("profilePicURL").getAsString().equals(cameraPicture));
        assertNotSame(cameraShown, shownPicture(profile));

        // The next load shows what the stand-in keeps.
        ProfileActivity reopened = open(screen, R.id.llProfile);
        // The reopened screen fetches again, so its name is the one edited above.
        TestBackend.await(() -> text(reopened, R.id.tvAccountName).equals("Pat Tan"));
        assertEquals("170 cm", text(reopened, R.id.tvHeightSummary));
        // The address summary shows the typed street text, not the joined line stored in address1.
        assertEquals("1 Jalan Ampang, Taman Melati", text(reopened, R.id.tvAddressSummary));
        assertEquals("Singapore", text(reopened, R.id.tvCountrySummary));
        assertEquals("M", text(reopened, R.id.tvShirtSizeSummary));
        assertEquals("Indian", text(reopened, R.id.tvRace));
        assertEquals(stored.get("profilePicURL").getAsString(),
                Warehouse.getInstance().getProfileResp().getViewAObject().getMember().getProfilePicURL());
    }

    @Test
    public void settingsSavePushOpenLinksAndLogOut() {
        MainActivity main = start("acc.settings@example.com", "Settings Sam");
        SettingsActivity settings = open(open(main, R.id.ivAccount), R.id.llSettings);
        assertEquals("acc.settings@example.com", text(settings, R.id.tvEmailAddress));
        Switch push = settings.findViewById(R.id.swPush);
        // Push starts on. Tapping its row flips the switch, stores false under the push preference
        // key, and turns off the OneSignal subscription.
        assertTrue(push.isChecked());
        settings.findViewById(R.id.llPush).performClick();
        assertFalse(push.isChecked());
        assertFalse(prefs().getBoolean("53D67694B76FB", true));
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());

        Object[][] links = {{R.id.llLikeFacebook, "https://www.facebook.com/samplebrand"},
                {R.id.llFollowTwitter, "https://instagram.com/samplebrand"},
                {R.id.llRatePlaystore, "market://details?id=" + settings.getPackageName()}};
        // Each row must open an ACTION_VIEW intent whose data is exactly the URI paired with it
        // above.
        for (Object[] link : links) {
            settings.findViewById((Integer) link[0]).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }

        // Logging out finishes the screen, empties the session and the header's apiKey, drops the
        // profile, and starts the launcher again.
        settings.findViewById(R.id.llLogOut).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("", prefs().getString("Session", ""));
        assertEquals("", HAPI.getInstance().getHeader().get("apiKey"));
        assertNull(Warehouse.getInstance().getProfileResp());
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The launcher rebuilt after logout sends the account icon to login, showing it now runs
        // signed out.
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        signedOut.findViewById(R.id.ivAccount).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(signedOut));
    }

    @Test
    public void aboutUsOpensItsLinksCopiesTheEmailAndReportsTheVideoPlayer() {
        AboutUsActivity about = open(open(start("acc.about@example.com", "About Abe"), R.id.ivAccount), R.id.llAboutUs);
        // No YouTube player here: the stand-in reports it missing and the code shows its toast.
        assertEquals(about.getString(R.string.youtube_player_error), ShadowToast.getTextOfLatestToast());
        // Each document path is checked appended to C.HOST.
        Object[][] links = {{R.id.llPrivacyPolicy, "/pdf/virtual_run_policy_sample.pdf"},
                {R.id.llTermsCondition, "/pdf/terms_and_condition_sample.pdf"}, {R.id.tvSeeMore, "/pdf/terms_and_condition_sample.pdf"}};
        for (Object[] link : links) {
            about.findViewById((Integer) link[0]).performClick();
            assertEquals(C.HOST + link[1], shadowOf(about).getNextStartedActivity().getDataString());
        }
        // The long click is consumed, copies the contact e-mail to the clipboard, and shows the
        // copied toast.
        assertTrue(about.findViewById(R.id.tvEmail).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(R.string.about_contact_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralShowsTheInviteCountAndTheInviteLinkFailsWithoutGoogle() {
        MainActivity main = start("acc.referrer@example.com", "Referrer Rae");
        TestBackend.signUp("acc.invited@example.com", "password1", "Invited Ivy");
        int id = account("acc.referrer@example.com").id;
        // The invited account points to the referrer through referralMemberId, stored as the id's
        // string.
        account("acc.invited@example.com").profile.getAsJsonObject("member").addProperty("referralMemberId", String.valueOf(id));
        AccountActivity screen = open(main, R.id.ivAccount);
        // The code hides the referral row; it still opens its screen.
        assertEquals(View.GONE, screen.findViewById(R.id.llReferral).getVisibility());
        ReferralActivity referral = open(screen, R.id.llReferral);
        // The invite code is "MV" followed by the member id.
        assertEquals("MV" + id, text(referral, R.id.tvInviteCode));
        TestBackend.await(() -> text(referral, R.id.tvInviteCount).equals("1"));

        referral.findViewById(R.id.btnReferralInvite).performClick();
        // Here the invite link request fails; a toast is shown and no share screen is started.
        TestBackend.await(() -> "Failed to get referral code.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(referral).getNextStartedActivity());
    }

    @Test
    public void sessionTakenOverElsewhereShowsTheDialogClearsStoredDataAndOpensLogin() {
        String older = TestBackend.signUp("acc.twice@example.com", "password1", "Twice Tia");
        // Signing up twice for one e-mail leaves the first session outdated, and the launcher is
        // started with that older session.
        TestBackend.signUp("acc.twice@example.com", "password1", "Twice Tia");
        prefs().edit().putString("Session", older).putBoolean("53D67694B76FB", false).commit();
        // Clearing the header makes the launcher send the older session.
        HAPI.mHeader = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> dialogMessage() != null);
        assertEquals(main.getString(R.string.api_duplicated_user_apikey), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK wipes every preference, the push flag included, leaves an empty header map, and sends
        // the member to login.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(HAPI.mHeader.isEmpty());
        assertEquals(LoginActivity.class.getName(), startedClass(main));
    }
}
