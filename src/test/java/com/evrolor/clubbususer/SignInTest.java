/*
 * Follows LoginActivity from consent to a signed-in member for each source of the number: the SIM,
 * the saved "phone" preference, a typed dialog, and a permission granted in the settings. It also
 * covers a refusal from the server, registration through Agree with its checkbox and number
 * format, and the app ending on a declined consent or a cancelled Agree. Each test starts from
 * Phone.reset(), so Data and the server's members begin from the data file.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ClubServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    /** Consent, the SIM's number, 1000 → 1200 → 1300 fill Data, a GPS fix, then the menu. */
    @Test
    public void signInReachesTheMenu() throws Exception {
        ActivityController<MenuActivity> menu = Phone.signIn(Phone.MEMBER, null);
        // These codes come from the member's data on the server, by way of the 1200 and 1300
        // replies.
        assertEquals("E21001", Data.sE2_ID);
        assertEquals("R01", Data.ROOT_CODE);
        assertEquals("G01", Data.GROUP_CODE);
        assertEquals("T01", Data.TEAM_CODE);
        assertEquals("940-2017-3310-45", Data.VCODE);
        // The coupon count and the balance (32,000 in the data file) are shown on the menu.
        assertEquals("5", ((TextView) menu.get().findViewById(R.id.tv_coufun)).getText().toString());
        assertEquals("32,000", ((Button) menu.get().findViewById(R.id.tv_won)).getText().toString());
        Phone.stop(menu);
    }

    /** With no number from the SIM, the saved "phone" preference signs in. */
    @Test
    public void savedNumberIsUsedWhenTheSimHasNone() throws Exception {
        Phone.device("");
        PreferenceManager.setString(org.robolectric.RuntimeEnvironment.getApplication(), "phone", Phone.MEMBER);
        Phone.launchAndConsent();
        // Sign-in completes before any GPS fix, so no menu is needed to check it.
        assertEquals(Phone.MEMBER, Data.phoneNumber);
        assertEquals("E21001", Data.sE2_ID);
    }

    /** With no number from the SIM and none saved, the number is typed in and signs in. */
    @Test
    public void noNumberAtAllIsTypedIn() throws Exception {
        Phone.device("");
        Phone.launchAndConsent();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("전화번호 입력", shadowOf(typed).getTitle().toString());
        ((EditText) typed.findViewById(R.id.et_phone)).setText("010-1234-5678");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("E21001", Data.sE2_ID);
    }

    /** A phone permission denied for good is granted in the settings; coming back signs in. */
    @Test
    public void phonePermissionGrantedInTheSettingsSignsIn() throws Exception {
        Phone.device(Phone.MEMBER);
        // device() granted this permission, so it is taken back here to make LoginActivity see a
        // denial.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_NUMBERS);
        ActivityController<LoginActivity> login = Phone.launchAndConsent();
        // The result callback is called directly with request code 1001 and a denial, and the app
        // answers with a dialog whose positive button opens the app's details settings.
        login.get().onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.READ_PHONE_NUMBERS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login.get()).getNextStartedActivity().getAction());
        // Granting again stands for the user's change in the settings, and pause then resume makes
        // LoginActivity check once more.
        Phone.device(Phone.MEMBER);
        login.pause().resume();
        Phone.idle();
        assertEquals("E21001", Data.sE2_ID);
    }

    /** Declining consent ends the app. */
    @Test
    public void decliningConsentEndsTheApp() {
        Phone.device(Phone.MEMBER);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Phone.idle();
        // Declining consent ends the process with status 0.
        assertEquals(0, Phone.exitStatus(() -> Phone.press(AlertDialog.BUTTON_NEGATIVE)));
    }

    /** A refusal from the server is shown with its text, and nothing is signed in. */
    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        // With a "blocked" text on the member, the server refuses sign-in with that text.
        server.member(Phone.MEMBER).addProperty("blocked", "이용이 정지된 회원입니다.");
        Phone.device(Phone.MEMBER);
        Phone.launchAndConsent();
        assertEquals("이용이 정지된 회원입니다.", Phone.dialogMessage());
        assertNull(Data.sE2_ID);
    }

    /** 90 opens Agree; OK needs the box; 1100 registers; sign-in then runs again and succeeds. */
    @Test
    public void newPhoneRegistersThroughAgree() throws Exception {
        // This number is not in the server's data, so sign-in is answered with 90 and Agree is
        // started.
        Phone.device("01055556666");
        ActivityController<LoginActivity> login = Phone.launchAndConsent();
        Intent agreeIntent = Phone.started(login.get());
        assertEquals(Agree.class.getName(), agreeIntent.getComponent().getClassName());
        assertNull(server.member("01055556666"));

        // LoginActivity is paused, as it would be when Agree comes to the front.
        login.pause();
        ActivityController<Agree> agree = Robolectric.buildActivity(Agree.class, agreeIntent).setup();
        // With the box unchecked, OK only shows a dialog and Agree stays open.
        agree.get().findViewById(R.id.agree_ok).performClick();
        assertEquals("약관에 동의 후 사용가능합니다.", Phone.dialogMessage());
        assertFalse(agree.get().isFinishing());

        ((CheckBox) agree.get().findViewById(R.id.cb_agree)).setChecked(true);
        agree.get().findViewById(R.id.agree_ok).performClick();
        assertTrue(agree.get().isFinishing());
        // OK with the box checked sends 1100, which adds the member to the server.
        assertNotNull(server.member("01055556666"));

        // Agree's result is handed back to LoginActivity, and resume() runs sign-in again, which
        // now finds the member.
        shadowOf(login.get()).receiveResult(agreeIntent, shadowOf(agree.get()).getResultCode(), null);
        login.resume();
        Phone.idle();
        assertEquals(server.member("01055556666").get("id").getAsString(), Data.sE2_ID);
        // The new member's SHUTTLE_LEFT comes back as "0".
        assertEquals("0", Data.SHUTTLE_LEFT);
    }

    /** Cancel on Agree returns -2, and LoginActivity ends the app. */
    @Test
    public void cancellingAgreeEndsTheApp() throws Exception {
        Phone.device("01055556666");
        ActivityController<LoginActivity> login = Phone.launchAndConsent();
        Intent agreeIntent = Phone.started(login.get());
        Activity agree = Robolectric.buildActivity(Agree.class, agreeIntent).setup().get();
        agree.findViewById(R.id.agree_cancel).performClick();
        assertEquals(-2, shadowOf(agree).getResultCode());
        assertEquals(0, Phone.exitStatus(() -> {
            shadowOf(login.get()).receiveResult(agreeIntent, -2, null);
            Phone.idle();
        }));
    }

    /** Without a known number (IS_PHONE 0) the typed number needs 11 digits. */
    @Test
    public void typedNumberOnAgreeNeedsElevenDigits() {
        // IS_PHONE 0 means no known number, so Agree takes the number from its own field.
        Activity agree = Robolectric.buildActivity(Agree.class, new Intent().putExtra("IS_PHONE", 0)).setup().get();
        EditText number = agree.findViewById(R.id.et_phoneno);
        ((CheckBox) agree.findViewById(R.id.cb_agree)).setChecked(true);
        // Ten digits once the dashes are removed, so Agree refuses with a toast.
        number.setText("010-1234-567");
        agree.findViewById(R.id.agree_ok).performClick();
        assertEquals("입력값이 없거나 형식에 맞지않습니다. 다시입력 해주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(agree.isFinishing());
        number.setText("010-5555-6666");
        agree.findViewById(R.id.agree_ok).performClick();
        assertTrue(agree.isFinishing());
        // Only the digits are saved under "phone", the preference that sign-in falls back to when
        // the SIM has no number.
        assertEquals("01055556666", PreferenceManager.getString(agree, "phone"));
    }

    /** Eleven digits set the number and sign in; anything else is refused with a toast. */
    @Test
    public void typedPhoneNumberSignsIn() {
        Phone.device(Phone.MEMBER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Phone.idle();
        // Opens the set-phone dialog directly, without waiting for sign-in to ask for it.
        PopupSetPhoneDialog.getPopupDialog(login).setPhoneno();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.editphoneno);
        number.setText("010-1234-567");
        dialog.findViewById(R.id.btnphoneset).performClick();
        Phone.idle();
        assertEquals("형식에 맞지않습니다. 다시입력 해주세요", ShadowToast.getTextOfLatestToast());
        // A refused number leaves Data untouched and sends no sign-in.
        assertNull(Data.phoneNumber2);
        assertNull(Data.sE2_ID);

        number.setText("010-1234-5678");
        dialog.findViewById(R.id.btnphoneset).performClick();
        Phone.idle();
        assertEquals(Phone.MEMBER, Data.phoneNumber);
        // phoneNumber2 holds Util.BinToStr of the digits' bytes.
        assertEquals(Util.BinToStr(Phone.MEMBER.getBytes()), Data.phoneNumber2);
        assertEquals("E21001", Data.sE2_ID);
    }
}
