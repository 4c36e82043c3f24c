/*
 * Exercises MenuActivity's services with Robolectric against the fake club server and Firebase
 * from Phone. Most tests open the menu as MEMBER, then trigger a service by a click or a handler
 * message and check three things: the dialog, the menu's text, and the server's member JSON. Some
 * also read the static Data fields. Server requests finish only after Phone.idle, so the
 * assertions follow it. tearDown stops any menu a test opened.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.naver.maps.map.overlay.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import host.ClubServer;

/** The menu's services: sponsoring and passes, account, balance, membership, notices, my info, links. */
@RunWith(RobolectricTestRunner.class)
public class MenuServicesTest {
    /**
     * Fake backend from Phone.reset. Its member JSON is live, so edits affect every later request.
     */
    private ClubServer server;
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    @After
    public void tearDown() {
        // Only a test that opened a menu has a controller to stop.
        if (controller != null) {
            Phone.stop(controller);
        }
    }

    private void openMenu(String phone) throws Exception {
        controller = Phone.openMenu(phone);
        menu = controller.get();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * Returns MEMBER's JSON held by the fake server. An edit before openMenu changes what sign-in
     * loads; an edit after changes what later requests return.
     */
    private JsonObject member() {
        return server.member(Phone.MEMBER);
    }

    /** An amount from the sponsor list is paid through 2020: coupons up, balance down, thanks, then 5010. */
    @Test
    public void sponsoringBuysCoupons() throws Exception {
        openMenu(Phone.MEMBER);
        menu.findViewById(R.id.tv_coufun).performClick();
        // Item 1 is the second amount in the sponsor list. Paying it refreshes the menu through
        // 5010.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Phone.idle();
        assertEquals("후원하였습니다.(감사합니다!)", Phone.dialogMessage());
        assertEquals("7", text(R.id.tv_coufun));
        // The menu shows grouped digits ("30,000"), while the server keeps the plain int 30000.
        assertEquals("30,000", text(R.id.tv_won));
        assertEquals(7, member().get("coupons").getAsInt());
        assertEquals(30000, member().get("balance").getAsInt());
    }

    /** Passes of type 1 and 3 (handler 2000, 2002) and 2 (2001); a refusal shows the server's message. */
    @Test
    public void passesChangeCouponsAndBalance() throws Exception {
        // The balance is set before opening, so the session starts with 70000.
        member().addProperty("balance", 70000);
        openMenu(Phone.MEMBER);
        menu.handler.sendEmptyMessage(2000);
        Phone.idle();
        assertEquals("납부되었습니다.", Phone.dialogMessage());
        assertEquals("11", Data.SHUTTLE_LEFT);
        // The pass from message 2000 left 55000, so it cost 70000 - 55000 = 15000.
        assertEquals("55000", Data.CHARGE_LEFT);
        menu.handler.sendEmptyMessage(2002);
        Phone.idle();
        assertEquals("6", text(R.id.tv_coufun));
        // Message 2002 showed 6 coupons, and message 2001 then shows "프리". Together they took the
        // balance from 55000 to 10000, and the server marks coupons as 999.
        menu.handler.sendEmptyMessage(2001);
        Phone.idle();
        assertEquals("프리", text(R.id.tv_coufun));
        assertEquals("10000", Data.CHARGE_LEFT);
        assertEquals(999, member().get("coupons").getAsInt());

        // A second 2001 with 10000 left is refused with the server's message, and CHARGE_LEFT
        // keeps 10000.
        menu.handler.sendEmptyMessage(2001);
        Phone.idle();
        assertEquals("잔액이 부족합니다.", Phone.dialogMessage());
        assertEquals("10000", Data.CHARGE_LEFT);
    }

    /** Each 5000 issues a new account; the dialog shows the one its copy button copies. */
    @Test
    public void virtualAccountShowsAndCopiesTheIssuedNumber() throws Exception {
        openMenu(Phone.MEMBER);
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // previous starts as null, so only the second request really checks that a new number is
        // issued.
        String previous = null;
        for (int request = 0; request < 2; request++) {
            menu.findViewById(R.id.btn03).performClick();
            AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1회성가상계좌(저장금지)", shadowOf(account).getTitle().toString());
            String issued = member().get("vcode").getAsString();
            assertTrue(Phone.dialogMessage().contains(issued + "\n★은행명 : 국민은행"));
            Phone.press(AlertDialog.BUTTON_POSITIVE);
            // The copy button puts the number on the clipboard without its hyphens.
            assertEquals(issued.replace("-", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertNotEquals(previous, issued);
            previous = issued;
        }
    }

    /** btn04 asks 5010 and shows the balance. */
    @Test
    public void refreshShowsTheServersBalance() throws Exception {
        openMenu(Phone.MEMBER);
        // The balance is changed after opening, so only btn04's 5010 request can bring it; 1234567
        // shows as "1,234,567".
        member().addProperty("balance", 1234567);
        menu.findViewById(R.id.btn04).performClick();
        Phone.idle();
        assertEquals("1,234,567", text(R.id.tv_won));
    }

    /** Regular, public and associate members each get their own dialog; associates get the partner link. */
    @Test
    public void membershipDialogByKind() throws Exception {
        openMenu(Phone.MEMBER);
        menu.findViewById(R.id.btnJung).performClick();
        AlertDialog regular = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("정회원", shadowOf(regular).getTitle().toString());
        assertTrue(Phone.dialogMessage().contains("▣정회원(기간): 20271231 까지"));

        // IS_PUBLIC_USER and IS_REAL_USER are static flags read when the button is clicked. They
        // stay set for the rest of this test.
        Data.IS_PUBLIC_USER = true;
        menu.findViewById(R.id.btnJung).performClick();
        assertEquals("공제회원", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // IS_PUBLIC_USER is still true here, yet the associate dialog shows, so a non-real member
        // wins over a public one.
        Data.IS_REAL_USER = false;
        menu.findViewById(R.id.btnJung).performClick();
        assertEquals("준회원", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // On the associate dialog the negative button opens the partner page as an ACTION_VIEW
        // intent.
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        Intent partner = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("https://service.example/driver/05000000001", partner.getDataString());
    }

    /** An admin edits the notice in NoticeAdd; Notice/{group} is saved and the marquee follows. */
    @Test
    public void adminEditsTheNotice() throws Exception {
        // This number signs in as an admin, for whom the notice dialog has an edit button.
        openMenu("01000000001");
        Phone.write("Notice/G01", "기존 공지");
        menu.findViewById(R.id.btn_allNoti).performClick();
        assertEquals("기존 공지", Phone.dialogMessage());
        // The negative button starts NoticeAdd. The test builds it with that same intent so it
        // gets the current text.
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        Intent edit = shadowOf(menu).getNextStartedActivity();
        assertEquals(NoticeAdd.class.getName(), edit.getComponent().getClassName());

        NoticeAdd noticeAdd = Robolectric.buildActivity(NoticeAdd.class, edit).setup().get();
        EditText editor = noticeAdd.findViewById(R.id.editnotice);
        assertEquals("기존 공지", editor.getText().toString());
        editor.setText("내일은 첫차가 30분 늦습니다.");
        noticeAdd.findViewById(R.id.btnNoticeAdd).performClick();
        Phone.idle();
        // Saving writes Notice/{group} in Firebase, and the menu's marquee follows through its
        // listener.
        assertEquals("내일은 첫차가 30분 늦습니다.", Phone.firebase("Notice/G01"));
        assertEquals("내일은 첫차가 30분 늦습니다.", text(R.id.tvMarquee));

        menu.findViewById(R.id.btn_allNoti).performClick();
        // The positive button on the admin's notice dialog starts JungPriceGet.
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(JungPriceGet.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Other members only read the notice. */
    @Test
    public void membersOnlyReadTheNotice() throws Exception {
        openMenu(Phone.MEMBER);
        Phone.write("Notice/G01", "공지입니다");
        menu.findViewById(R.id.tvMarquee).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("공지입니다", Phone.dialogMessage());
        // 8 is View.GONE, so a non-admin has no edit button.
        assertEquals(8, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /** The card shows the member info with licence and insurance names; the photo is cropped to the face. */
    @Test
    public void myInfoCardWithCroppedPhoto() throws Exception {
        openMenu(Phone.MEMBER);
        menu.findViewById(R.id.txtMy).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        String info = ((TextView) card.findViewById(R.id.txtmy)).getText().toString();
        // The card lists the fields in a fixed order, with licence and insurance codes turned into
        // names.
        assertTrue(info, info.startsWith("이 름 : 홍길동\n면허종류 : 2종\n면허번호 : 11-23-456789-01\n보험종류 : 삼성화재\n증권종류 : 대한대리운전공제조합"));
        assertTrue(info, info.endsWith("회 사 명 : 강남지회\n등록일자 : 2026-01-05\n\n회원기간 : 20271231 까지"));
        ImageView photo = card.findViewById(R.id.myimage);
        // The photo loads asynchronously, so the test waits until the ImageView has a drawable.
        Phone.await(() -> photo.getDrawable() != null);
        Bitmap face = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The face crop is expected to be 33 by 41 pixels.
        assertEquals(33, face.getWidth());
        assertEquals(41, face.getHeight());
    }

    /** Without member info the office is to be asked; a licence code outside the list reads 1종. */
    @Test
    public void myInfoRules() throws Exception {
        // The companies are removed before sign-in, so no member info loads and the card asks the
        // user to contact the office.
        member().remove("companies");
        controller = Phone.signIn(Phone.MEMBER, null);
        menu = controller.get();
        menu.findViewById(R.id.txtMy).performClick();
        assertEquals("사무실에 문의하세요.", Phone.dialogMessage());

        // A MyInfo with only these keys is built through a Gson round trip and placed on the menu
        // directly.
        Map<String, Object> fields = new HashMap<>();
        fields.put("CALL_STATE", "200");
        fields.put("DR_LICENSE", "13699");
        fields.put("DR_INSU1", "");
        fields.put("DR_INSU1_INFO", "x");
        menu.myInfo = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(fields), com.evrolor.clubbususer.data.MyInfo.class);
        menu.findViewById(R.id.txtMy).performClick();
        // Empty DR_INSU1 with non-empty DR_INSU1_INFO gives the error text instead of the card.
        assertEquals("오류입니다. 문의하세요.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmy)).getText().toString());
        fields.put("DR_INSU1_INFO", "");
        menu.myInfo = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(fields), com.evrolor.clubbususer.data.MyInfo.class);
        menu.findViewById(R.id.txtMy).performClick();
        // With both insurance fields empty the card shows, and licence code 13699, which is not in
        // the list, reads as 1종.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmy)).getText().toString().contains("면허종류 : 1종\n"));
    }

    private Intent nextView() {
        // Fails the test right away if the click started no activity.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The link buttons build browser, SMS, store and dialer intents; idle buses and btn_calllist say so. */
    @Test
    public void linksAndSharing() throws Exception {
        openMenu(Phone.MEMBER);
        menu.findViewById(R.id.btnRiderAdd).performClick();
        assertEquals("https://service.example/driver/05000000002", nextView().getDataString());
        menu.findViewById(R.id.btn_new).performClick();
        assertEquals("https://band.us/@example", nextView().getDataString());
        menu.findViewById(R.id.btn01).performClick();
        assertEquals("https://band.us/@example2", nextView().getDataString());
        menu.findViewById(R.id.btn02).performClick();
        Intent sms = nextView();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://app.example"));
        menu.findViewById(R.id.txtVer).performClick();
        assertEquals("market://details?id=com.evrolor.clubbususer", nextView().getDataString());
        // btn_calllist starts nothing and only toasts.
        menu.findViewById(R.id.btn_calllist).performClick();
        assertEquals("준비중입니다.", ShadowToast.getTextOfLatestToast());

        // The same map is reused later, so only isBusOn has to change before it is written again.
        Map<String, Object> bus = Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false);
        Phone.write("BusRider/B1", bus);
        Marker marker = menu.markerBus.get(0);
        marker.performClick();
        // The neutral button on a running bus's marker opens the dialer.
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        Intent dial = nextView();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is a fixed prefix followed by part of the bus name "서울70사1234",
        // written as two literals.
        assertEquals("tel:05000000" + "울70사", dial.getDataString());

        // With isBusOn false, the same button shows "비운행입니다." instead of dialing.
        bus.put("isBusOn", false);
        Phone.write("BusRider/B1", bus);
        menu.markerBus.get(0).performClick();
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("비운행입니다.", Phone.dialogMessage());
    }
}
