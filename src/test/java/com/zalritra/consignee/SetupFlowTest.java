/*
 * Runs the app from a cold start through Robolectric against a stub server that is started before
 * each test and stopped after it, covering language choice, registration, activation, password
 * reset and login. Tests move between screens by clicking views and following the intents each
 * activity starts, through the AppHost helpers. The private helpers bundle the common paths:
 * choose picks a language and, unless the picker was opened for a change, awaits the next screen;
 * logIn fills and submits the login form; registerScreen and activationForInactiveAccount reach
 * those screens from a first run. Results are read from toasts, dialogs, the stub server's SMS
 * log, stored settings and the labels kept in Realm.
 */
package com.zalritra.consignee;

import static com.zalritra.consignee.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.realm.OPLabelData;
import com.zalritra.consignee.setup.OPActivationActivity;
import com.zalritra.consignee.setup.OPLanguageActivity;
import com.zalritra.consignee.setup.OPLoginActivity;
import com.zalritra.consignee.user.OPProfileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import me.pushy.sdk.Pushy;

/** Jobs 1 to 6: first run, language, register, activate, reset password, log in. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    /**
     * Application context used to read stored settings and to send broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test keeps registrations, activation codes and SMS from one
        // test out of another.
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void firstRunAsksLanguageThenLoginThenGoesStraightToMain() {
        // On a first run, login finishes at once and hands over to the language picker.
        Activity login = next(launch());
        assertTrue(login.isFinishing());
        Activity language = next(login);
        assertTrue(language instanceof OPLanguageActivity);
        choose(language, "English");

        // Once a language is stored, the second launch stays on login and starts nothing.
        Activity second = next(launch());
        assertTrue(second instanceof OPLoginActivity);
        assertFalse(second.isFinishing());
        assertNull(startedIntent(second));
        OPMainActivity main = awaitNext(logIn(second, "+62", "81234567890", "secret1"));
        assertNotNull(main);

        // With a login stored, the third launch finishes at once and starts main directly.
        Activity third = next(launch());
        assertTrue(third.isFinishing());
        assertEquals(OPMainActivity.class.getName(), startedIntent(third).getComponent().getClassName());
    }

    @Test
    public void chosenLanguageRelabelsTheScreensAndASecondChoiceReplacesIt() throws Exception {
        Activity language = next(next(launch()));
        ListView list = language.findViewById(R.id.list_view);
        // Waits for more than one row so that the list is fully loaded before it is read.
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals(Arrays.asList("English", "Bahasa Indonesia"), texts(list));
        OPLoginActivity login = choose(language, "Bahasa Indonesia");
        assertEquals("Masuk", text(login, R.id.loginButton));
        assertEquals("Masuk ke akun Anda", text(login, R.id.loginLabel));
        assertEquals("Nomor ponsel", text(login, R.id.mobileNbrLabel));
        // The choice is stored, and the labels in Realm match the Indonesian pack.
        assertEquals("id", OPSettingInfo.getLanguage(app));
        assertLabels("id", "login", "Masuk");

        // later, from the profile: English replaces the Indonesian labels
        OPMainActivity main = awaitNext(logIn(login, "+62", "81234567890", "secret1"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The chosen labels reach the drawer menu as well.
        assertEquals("Profil", nav.getMenu().findItem(R.id.nav_profile).getTitle().toString());
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        OPProfileActivity profile = next(main);
        assertEquals("Ganti bahasa", text(profile, R.id.change_language_button));
        profile.findViewById(R.id.change_language_button).performClick();
        Activity again = next(profile);
        // Opened from the profile, the picker finishes instead of opening login, so choose returns
        // null and the test waits for the finish.
        choose(again, "English");
        waitFor(again::isFinishing);
        // The open profile and the drawer of main switch to English without a restart, and because
        // assertLabels checks the row count, the stored pack is shown to be replaced rather than
        // merged.
        assertEquals("Change language", text(profile, R.id.change_language_button));
        assertEquals("Log out", text(profile, R.id.logoutButton));
        assertEquals("Profile", nav.getMenu().findItem(R.id.nav_profile).getTitle().toString());
        assertEquals("en", OPSettingInfo.getLanguage(app));
        assertLabels("en", "login", "Log in");
    }

    @Test
    public void aFailedLabelFetchLetsTheUserChooseAgain() throws Exception {
        Activity language = next(next(launch()));
        ListView list = language.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Stopping the server after the list has loaded makes only the label fetch fail.
        server.stop();
        clickRow(list, "English");
        waitFor(() -> "Failed to fetch labels".equals(ShadowToast.getTextOfLatestToast()));
        // The failure hides the progress overlay and leaves the picker usable, so once the server
        // is restarted a second choice goes through to a localized login.
        assertEquals(View.GONE, language.findViewById(R.id.progressLayout).getVisibility());
        startServer();
        assertEquals("Masuk", text(choose(language, "Bahasa Indonesia"), R.id.loginButton));
    }

    @Test
    public void registeringOpensActivationForTheNewNumber() {
        Activity register = registerScreen();
        fillRegister(register, "81355556666", "dewi@example.com", "CSN-JKT01", "Dewi", "Lestari", "secret9", "secret9");
        // The form is valid, so the server sends an activation code and the register screen hands
        // the full number, country code joined to the mobile number, to activation.
        register.findViewById(R.id.registerButton).performClick();
        Activity activation = awaitNext(register);
        assertTrue(activation instanceof OPActivationActivity);
        assertTrue(register.isFinishing());
        assertEquals("+6281355556666", activation.getIntent().getStringExtra("extra_mobile_nbr"));
        assertTrue(server.lastSms("+6281355556666").startsWith("Consignee app activation code: "));
    }

    @Test
    public void registerRefusesEachEmptyFieldABadEmailAMismatchAndATakenNumber() {
        Activity register = registerScreen();
        String[] values = {"81355556666", "dewi@example.com", "CSN-JKT01", "Dewi", "Lestari", "secret9", "secret9"};
        String[] messages = {"Please enter your mobile number.", "Please enter a valid email address.",
                "Please enter your consignee code.", "Please enter your first name.", "Please enter your last name.",
                "Please enter your password.", "Please enter the password again."};
        // Each pass blanks one field in form order and expects that field's message, and an empty
        // email is reported as an invalid one; values.clone keeps the base array intact between
        // passes.
        for (int empty = 0; empty < values.length; empty++) {
            String[] v = values.clone();
            v[empty] = "";
            fillRegister(register, v);
            register.findViewById(R.id.registerButton).performClick();
            assertEquals(messages[empty], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms reached the server, so no SMS went out.
        assertNull(server.lastSms("+6281355556666"));

        EditText email = register.findViewById(R.id.emailField);
        email.setText("dewi@example");
        // Moving focus away from the email field validates it on its own, showing the icon and the
        // toast without register being pressed.
        email.requestFocus();
        register.findViewById(R.id.firstNameField).requestFocus();
        assertTrue(register.findViewById(R.id.emailValidationIcon).isShown());
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

        fillRegister(register, "81355556666", "dewi@example.com", "CSN-JKT01", "Dewi", "Lestari", "secret9", "secret8");
        register.findViewById(R.id.registerButton).performClick();
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());

        // A number the server already holds passes every local check and is refused by the server,
        // so nothing is started.
        fillRegister(register, "81234567890", "budi@example.com", "CSN-JKT01", "Budi", "Santoso", "secret9", "secret9");
        register.findViewById(R.id.registerButton).performClick();
        waitFor(() -> "This mobile number is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedIntent(register));
    }

    @Test
    public void inactiveAccountActivatesWithTheCodeTheServerSent() {
        OPActivationActivity activation = activationForInactiveAccount();
        // the code can come by SMS, so receiving SMS is asked for as well as sending
        assertTrue(Arrays.asList(shadowOf(activation).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.RECEIVE_SMS));
        // The code is read from the end of the last SMS the server sent to this number.
        String code = smsCode("+6281311112222");
        int[] fields = {R.id.code_field_1, R.id.code_field_2, R.id.code_field_3, R.id.code_field_4, R.id.code_field_5, R.id.code_field_6};
        // Typing one digit into each of the first five boxes moves focus to the next box; the
        // sixth box is filled separately because filling it completes the code and submits it,
        // which brings up the success dialog.
        for (int i = 0; i < 5; i++) {
            ((EditText) activation.findViewById(fields[i])).setText(code.substring(i, i + 1));
            assertTrue(activation.findViewById(fields[i + 1]).hasFocus());
        }
        ((EditText) activation.findViewById(fields[5])).setText(code.substring(5));
        AlertDialog done = awaitDialog();
        assertEquals("Activation successful", shadowOf(done).getTitle().toString());
        press(done, DialogInterface.BUTTON_POSITIVE);
        OPLoginActivity login = next(activation);
        assertNotNull(awaitNext(logIn(login, "+62", "81311112222", "secret3")));
    }

    @Test
    public void activationRefusesAWrongCodeResendsAfterTheCountdownAndFillsTheCodeFromAnSms() {
        OPActivationActivity activation = activationForInactiveAccount();
        TextView resend = activation.findViewById(R.id.resend_code_action_label);
        String code = smsCode("+6281311112222");
        // Makes a wrong code by changing only the first digit: 1 becomes 2 and anything else
        // becomes 1, so 482913 becomes 182913.
        typeCode(activation, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        waitFor(() -> "Oops, there was a problem. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // The resend link starts disabled, and idling the main looper for 60 seconds runs the
        // countdown out and enables it.
        assertFalse(resend.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        resend.performClick();
        AlertDialog sent = awaitDialog();
        assertEquals("Activation code sent", shadowOf(sent).getTitle().toString());
        press(sent, DialogInterface.BUTTON_POSITIVE);
        assertFalse(resend.isEnabled());
        // After a resend the countdown restarts at 00:59; 59 more seconds keep the link disabled
        // and the 60th second enables it, which pins the boundary exactly.
        waitFor(() -> resend.getText().toString().equals("00:59"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());

        String newCode = smsCode("+6281311112222");
        // The resend issues a different code, so the earlier one cannot pass for it.
        assertNotEquals(code, newCode);
        // the system's SMS sender holds BROADCAST_SMS, which the receiver asks of it; here the test sends
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BROADCAST_SMS);
        // Builds the broadcast the system sends for an incoming SMS, with one PDU made from the
        // last SMS text; the app reads the code from it, fills the boxes and submits, which the
        // last box and the dialog confirm.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("+6281311112222", server.lastSms("+6281311112222"))})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        AlertDialog done = awaitDialog();
        assertEquals(newCode.substring(5), text(activation, R.id.code_field_6));
        assertEquals("Activation successful", shadowOf(done).getTitle().toString());
    }

    @Test
    public void resetPasswordSendsANewOneAndTheDialogSaysSo() {
        // A reset for a number the server holds sends a new password by SMS and the dialog says
        // so, and confirming the dialog closes the reset screen.
        OPLoginActivity login = choose(next(next(launch())), "English");
        login.findViewById(R.id.forgetPasswordLabel).performClick();
        Activity reset = next(login);
        ((EditText) reset.findViewById(R.id.countryCodeLabel)).setText("+62");
        ((EditText) reset.findViewById(R.id.mobileNbrField)).setText("81298765432");
        reset.findViewById(R.id.resetButton).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals("Password reset", shadowOf(dialog).getTitle().toString());
        assertEquals("A new password has been sent to your mobile number by SMS.", shadowOf(dialog).getMessage().toString());
        assertTrue(server.lastSms("+6281298765432").startsWith("Your new consignee app password is: "));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void loginWithPickedCodeAndServerCountryRegistersForPushAndOpensMain() throws Exception {
        OPLoginActivity login = choose(next(next(launch())), "English");
        // Tapping the code label starts a picker, and pick carries its result back, so the label
        // shows the chosen code.
        login.findViewById(R.id.countryCodeLabel).performClick();
        pick(login, "+62 - Indonesia");
        assertEquals("+62", text(login, R.id.countryCodeLabel));

        login.findViewById(R.id.selectCountryServerButton).performClick();
        pick(login, "Indonesia");
        assertEquals("Indonesia", OPSettingInfo.getCountry(app));
        // Reopening the server picker shows the stored country ticked.
        login.findViewById(R.id.selectCountryServerButton).performClick();
        OPOptionDialogActivity servers = start(startedIntent(login));
        assertEquals(Arrays.asList("Indonesia"), tickedRows(servers));

        ((EditText) login.findViewById(R.id.mobileNbrField)).setText("81234567890");
        ((EditText) login.findViewById(R.id.passwordField)).setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(awaitNext(login) instanceof OPMainActivity);
        // Logging in registers for push and stores the registration id, and it stores the country
        // code apart from the number.
        assertEquals(Pushy.register(app), OPSettingInfo.getPushyRegistrationId(app));
        assertEquals("+62", OPUserInfo.getMobileCountryCode(app));
        assertTrue(OPUserInfo.isLogin(app));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        OPLoginActivity login = choose(next(next(launch())), "English");
        // An empty mobile number and an empty password are refused locally, while a wrong password
        // reaches the server and its answer arrives later, so that toast is awaited.
        logIn(login, "+62", "", "secret1");
        assertEquals("Please enter your mobile number.", ShadowToast.getTextOfLatestToast());
        logIn(login, "+62", "81234567890", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        logIn(login, "+62", "81234567890", "wrong1");
        waitFor(() -> "Incorrect mobile number or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedIntent(login));
        assertFalse(OPUserInfo.isLogin(app));
    }

    // ---------------------------------------------------------------- helpers

    private static OPLoginActivity choose(Activity language, String name) {
        ListView list = language.findViewById(R.id.list_view);
        // Waits until the list holds more than one row before clicking the named one.
        waitFor(() -> list.getAdapter().getCount() > 1);
        clickRow(list, name);
        // A picker opened with the changePassword extra does not lead to a new screen, so there is
        // nothing to await and null is returned.
        if (language.getIntent().hasExtra("changePassword")) {
            return null;
        }
        return awaitNext(language);
    }

    private static Activity logIn(Activity login, String code, String mobile, String password) {
        ((EditText) login.findViewById(R.id.countryCodeLabel)).setText(code);
        ((EditText) login.findViewById(R.id.mobileNbrField)).setText(mobile);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Returns the same activity so that the call can be wrapped in awaitNext.
        return login;
    }

    /** The labels in Realm are exactly the server's pack for the language. */
    private static void assertLabels(String lang, String code, String text) throws Exception {
        // Reads the stub server's label file for the language, which must sit at this path
        // relative to the directory the tests run in.
        JSONObject pack = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/labels-" + lang + ".json")), StandardCharsets.UTF_8));
        List<OPLabelData> rows = Realm.getDefaultInstance().where(OPLabelData.class).findAll();
        // Equal counts plus a matching text for every row mean the stored labels are exactly the
        // pack, with no rows left over from another language; a row whose code is not in the pack
        // makes getString throw.
        assertEquals(pack.getJSONObject("labels").length(), rows.size());
        for (OPLabelData row : rows) {
            assertEquals(pack.getJSONObject("labels").getString(row.getLabelCode()), row.getLabelText());
        }
        // Ties one known code to the text that the screens are expected to show.
        assertEquals(text, pack.getJSONObject("labels").getString(code));
    }

    private static Activity registerScreen() {
        // Reaches register through a first run with English chosen, and types the country code so
        // that only the form fields are left.
        OPLoginActivity login = choose(next(next(launch())), "English");
        login.findViewById(R.id.registerLayout).performClick();
        Activity register = next(login);
        ((EditText) register.findViewById(R.id.countryCodeLabel)).setText("+62");
        return register;
    }

    /**
     * Values go in form order; fewer than seven values throws, and an array can be passed as the
     * varargs.
     */
    private static void fillRegister(Activity register, String... v) {
        int[] ids = {R.id.mobileNbrField, R.id.emailField, R.id.consigneeCodeField, R.id.firstNameField,
                R.id.lastNameField, R.id.passwordField, R.id.retypePasswordField};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(v[i]);
        }
    }

    private static OPActivationActivity activationForInactiveAccount() {
        OPLoginActivity login = choose(next(next(launch())), "English");
        logIn(login, "+62", "81311112222", "secret3");
        // An inactive account gets a dialog rather than main, and confirming it opens activation
        // for the full number.
        AlertDialog inactive = awaitDialog();
        assertEquals("Your account is not active yet. Please activate it with the code we sent you.",
                shadowOf(inactive).getMessage().toString());
        press(inactive, DialogInterface.BUTTON_POSITIVE);
        OPActivationActivity activation = next(login);
        assertEquals("+6281311112222", activation.getIntent().getStringExtra("extra_mobile_nbr"));
        return activation;
    }

    private static String smsCode(String mobile) {
        String sms = server.lastSms(mobile);
        // Takes the trimmed text after the last colon, so "code: 123456" yields 123456.
        return sms.substring(sms.lastIndexOf(':') + 1).trim();
    }

    private static void typeCode(Activity activation, String code) {
        int[] fields = {R.id.code_field_1, R.id.code_field_2, R.id.code_field_3, R.id.code_field_4, R.id.code_field_5, R.id.code_field_6};
        // Fills all six boxes with one character each, so the code must be at least six characters
        // long.
        for (int i = 0; i < 6; i++) {
            ((EditText) activation.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Opens the picker that the activity started, taps the row and hands its result back. */
    private static void pick(Activity from, String row) {
        // The activity has just started the picker, so its last started intent is the one opened
        // here.
        Intent intent = startedIntent(from);
        OPOptionDialogActivity picker = start(intent);
        clickRow(picker.findViewById(R.id.option_list_view), row);
        assertTrue(picker.isFinishing());
        // Under Robolectric the finished picker's result code and intent are delivered to the
        // caller by hand, with the same request intent.
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A GSM SMS-DELIVER PDU from the number, its text in UCS-2, as the radio hands it over. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The digits are written without the plus sign, and their count comes before the address
        // type.
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits go two to a byte with the second digit in the high nibble, and an odd count pads
        // the last byte with 0xF; for 6281311112222, which has 13 digits, the first byte is 0x26
        // and the last 0xF2.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The text is encoded as UTF-16 big-endian, two bytes per character for plain text, and
        // its byte count is written before it.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
