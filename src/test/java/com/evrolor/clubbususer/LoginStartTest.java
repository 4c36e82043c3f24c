/*
 * Builds LoginActivity without a signed-in session and checks two things shown at start. The
 * version label reads from the build, and a consent dialog for filling in the phone number opens
 * on its own.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void loginShowsVersionAndConsentDialog() {
        // Data.Is_Login is static, so it is reset here; a session left by another test in the same
        // run would otherwise change the screen.
        Data.Is_Login = false;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs posted main-thread work so the consent dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals("Ver 82", ((TextView) activity.findViewById(R.id.txtVer)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("전화번호 자동 입력 안내", shadowTitle(dialog));
    }

    /**
     * Robolectric's shadow keeps the title set on the dialog, which AlertDialog itself does not
     * expose.
     */
    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
