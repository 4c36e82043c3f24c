/*
 * The program's start: it plays the phone and its user, nothing more. It starts the stand-in
 * servers on loopback, launches LoginActivity as Android launches the launcher activity, answers
 * the consent dialog (and the terms screen for a new number), grants what the device grants,
 * gives the SIM's number (-Dphone, default 01012345678) and a GPS fix, and stops once the menu
 * shows. Each screen's visible texts and dialogs are printed and drawn to target/screens/*.png.
 * Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolor.clubbususer.Agree;
import com.evrolor.clubbususer.LoginActivity;
import com.evrolor.clubbususer.MenuActivity;
import com.evrolor.clubbususer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as one Robolectric test whose run method is the whole script. Each user action goes through
 * press, which clicks and then drains the main looper. Each capture goes through show, which
 * collects the visible texts by walking the view tree and hands the root to draw. All draws share
 * screenCount, so the PNG names number the screens in capture order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File screens = new File("target/screens");
    private int screenCount;

    @Test
    public void run() throws Exception {
        WebServer.start();
        CallServer.start();
        screens.mkdirs();
        String phone = System.getProperty("phone", "01012345678");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        show(login.get(), "login");
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        Intent next = shadowOf(login.get()).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(Agree.class.getName())) {
            login.pause();
            ActivityController<Agree> agree = Robolectric.buildActivity(Agree.class, next).setup();
            show(agree.get(), "agree");
            ((CheckBox) agree.get().findViewById(R.id.cb_agree)).setChecked(true);
            press(agree.get().findViewById(R.id.agree_ok));
            show(agree.get(), "agree-ok");
            shadowOf(login.get()).receiveResult(next, shadowOf(agree.get()).getResultCode(), null);
            agree.destroy();
            login.resume();
            idle();
        }

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4979);
        fix.setLongitude(127.0276);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        next = null;
        // Sleeping between idles gives threads other than the main looper time to finish. After
        // 100 rounds of 100 ms, about ten seconds, the run saves a login-stopped screen and fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(login.get()).getNextStartedActivity();
        }
        if (next == null) {
            show(login.get(), "login-stopped");
            throw new AssertionError("the menu did not open");
        }
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, next).setup();
        Thread.sleep(500);
        idle();
        show(menu.get(), "menu");
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void press(View view) {
        view.performClick();
        idle();
    }

    /** Prints the visible texts of the activity and of the dialog on top, and draws both. */
    private void show(Activity activity, String name) throws IOException {
        List<String> lines = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, lines);
        System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ": " + String.join(" | ", lines));
        draw(root, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogLines = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogLines);
            System.out.println("[screen " + name + "] dialog: " + String.join(" | ", dialogLines));
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void texts(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.isEmpty() && text instanceof EditText && text.getHint() != null) {
                value = "(" + text.getHint() + ")";
            }
            if (text instanceof CheckBox) {
                value = (((CheckBox) text).isChecked() ? "[x] " : "[ ] ") + value;
            }
            if (!value.isEmpty()) {
                lines.add(value.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), lines);
            }
        }
    }

    private void draw(View root, String name) throws IOException {
        // A view that was never laid out has zero size, so it is measured to at most 1080 by 1920
        // and laid out first. Math.max below still keeps the bitmap at least 1 by 1.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen " + name + "] drawn to " + file);
    }
}
