/*
 * Exercises the screens the signed-in menu opens (ScanQR, JungPriceGet, Price and Acct) under
 * Robolectric, one fresh menu per test. The open helper clicks a menu button, checks that the
 * started intent names the expected class, builds that screen from the same intent and drains
 * pending work. Server state is seeded by Phone.write or by editing the member JSON on ClubServer,
 * and read back through Phone.firebase and account(). Some tests set Data statics (JungCount,
 * IS_REAL_USER, phoneNumber) directly to force one branch of a rule.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import host.ClubServer;

/** The menu's own screens: QR pass, member settlement, charge history, account and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class OwnScreensTest {
    /**
     * Replaced in every setUp; account() and chargeHistoryByPeriod read and change the member JSON
     * it holds.
     */
    private ClubServer server;
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
        controller = Phone.openMenu(Phone.MEMBER);
        menu = controller.get();
    }

    @After
    public void tearDown() {
        // setUp always opens the menu, so the controller is never null here, unlike in MenuTest.
        Phone.stop(controller);
    }

    private <T extends Activity> T open(int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        // Takes the intent the click started; asserting its class first fails clearly if the
        // button opens the wrong screen.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps any extras the menu passed; setup runs create,
        // start and resume.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen's first server reply land before the test reads its views.
        Phone.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The scanner's "key/busName" writes RiderChargeAdd/{key} and confirms; no result closes the screen, an unknown bus too. */
    @Test
    public void qrPassRequestsTheBus() {
        // The scanned key must match a running bus, so B1 is written before the scan.
        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        ScanQR scan = open(R.id.btnQr, ScanQR.class);
        // ScanQR starts the ZXing SCAN intent for a result as soon as it is created.
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // The scanned text is split at "/" into key B1 and the plate, and the request is written
        // under that key.
        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "B1/서울70사1234"));
        Phone.idle();
        Map<?, ?> request = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B1");
        assertEquals("E21001", request.get("id"));
        assertEquals("1", request.get("jung"));
        assertEquals("서울70사1234이용권사용(충전) 요청되었습니다.\n잠시만 기다려주세요.", Phone.dialogMessage());
        // Dismissing the confirmation with the neutral button finishes the scan screen.
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(scan.isFinishing());

        ScanQR empty = Robolectric.buildActivity(ScanQR.class).setup().get();
        ShadowActivity.IntentForResult again = shadowOf(empty).getNextStartedActivityForResult();
        // A cancelled scan with null data finishes the screen and makes no request.
        shadowOf(empty).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(empty.isFinishing());

        ScanQR unknown = Robolectric.buildActivity(ScanQR.class).setup().get();
        // B9 is not a known bus, so the screen shows the not-found toast and closes.
        shadowOf(unknown).receiveResult(shadowOf(unknown).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "B9/서울70사0000"));
        assertEquals("버스를 찾지못했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** The result codes: far from the bus no free ride, over the monthly limit none, and a non-member is "0". */
    @Test
    public void qrPassRules() {
        // Built directly, so callBus can be tested with fixed coordinates and no scan.
        ScanQR scan = Robolectric.buildActivity(ScanQR.class).setup().get();
        // Here a far call gives jung "0" as well as result "2".
        scan.callBus("B2", "서울70사5678", "37.5133", "127.1001");
        Map<?, ?> far = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B2");
        assertEquals("0", far.get("jung"));
        assertEquals("2", far.get("result"));
        assertEquals("정회원처리는 해당 버스와\n근처에서만 처리됩니다.", ShadowToast.getTextOfLatestToast());

        // With JungCount already at JungLimit, even a near call is refused with the limit toast.
        Data.JungCount = Data.JungLimit;
        scan.callBus("B3", "서울70사9012", "37.4979", "127.0276");
        assertEquals("2", ((Map<?, ?>) Phone.firebase("RiderChargeAdd/B3")).get("result"));
        assertEquals("정회원은 2회만 이용가능합니다.", ShadowToast.getTextOfLatestToast());

        Data.IS_REAL_USER = false;
        scan.callBus("B4", "서울70사3456", "37.4979", "127.0276");
        Map<?, ?> nonMember = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B4");
        assertEquals("0", nonMember.get("jung"));
        assertEquals("2", nonMember.get("result"));
    }

    /**
     * Noon on the given day, for example the 2nd of a month becomes "yyyyMM02120000".
     */
    private static String mdate(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "120000";
    }

    /** JungUserLog gives per-id counts for last and this month; a typed price gives the estimate and row amounts; a closed screen stops counting. */
    @Test
    public void memberSettlementCountsAndPrices() {
        Calendar thisMonth = Calendar.getInstance();
        thisMonth.add(Calendar.HOUR, -8);
        // Day 2 exists in every month, so stepping back one or three months never rolls over into
        // another month.
        thisMonth.set(Calendar.DAY_OF_MONTH, 2);
        Calendar lastMonth = (Calendar) thisMonth.clone();
        lastMonth.add(Calendar.MONTH, -1);
        Calendar older = (Calendar) thisMonth.clone();
        older.add(Calendar.MONTH, -3);
        Map<String, Object> log = new HashMap<>();
        log.put("buscode", "1001");
        log.put("count", "1");
        log.put("mdate", mdate(lastMonth));
        // Last month holds E21001 a and b plus E21009 a (3 uses); this month only E21001 c (1
        // use); E21009 b is three months old and not counted.
        Phone.write("JungUserLog/E21001/a", log);
        Phone.write("JungUserLog/E21001/b", log);
        Phone.write("JungUserLog/E21009/a", log);
        log.put("mdate", mdate(thisMonth));
        Phone.write("JungUserLog/E21001/c", log);
        log.put("mdate", mdate(older));
        Phone.write("JungUserLog/E21009/b", log);

        menu.findViewById(R.id.btn_allNoti).performClick();
        Data.phoneNumber = "01000000001";
        ActivityController<JungPriceGet> screen = Robolectric.buildActivity(JungPriceGet.class).setup();
        JungPriceGet jung = screen.get();
        Phone.idle();
        assertEquals("전월이용수 : 3", text(jung, R.id.btnJungValueMounth1));
        assertEquals("당월이용수 : 1", text(jung, R.id.btnJungValueMounth));
        ((EditText) jung.findViewById(R.id.et_JungValuePrice)).setText("1500");
        Phone.idle();
        assertEquals("캐쉬 : 32,000원[예상액 : 4,500]", text(jung, R.id.btnCash));
        RecyclerView rows = jung.findViewById(R.id.recyclerJung);
        // Measuring and laying out the RecyclerView makes it bind view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        TextView firstRow = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_memo);
        assertEquals("E21001", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_id)).getText().toString());
        // E21001's row is its 2 uses last month times 1500 = 3000.
        assertEquals("3000", firstRow.getText().toString());
        jung.findViewById(R.id.btnJungClose).performClick();
        assertTrue(jung.isFinishing());
        // After destroy a new last-month log is written; the count must stay at 3, so the listener
        // ended with the screen.
        screen.pause().stop().destroy();
        log.put("mdate", mdate(lastMonth));
        Phone.write("JungUserLog/E21009/c", log);
        assertEquals("전월이용수 : 3", text(jung, R.id.btnJungValueMounth1));
    }

    /** 4000 for the chosen period gives rows of day, amount and memo; an empty period says so and shows no rows; home closes. */
    @Test
    public void chargeHistoryByPeriod() {
        Price price = open(R.id.btn_3, Price.class);
        ListView list = price.findViewById(R.id.listView);
        // The default period shows one row, 가상계좌 입금.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("가상계좌 입금", list.getAdapter().getItem(0));

        price.findViewById(R.id.btn_day).performClick();
        // Period item 5 returns three rows, the second being 이용권 6회.
        Phone.chooseItem(5);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("이용권 6회", list.getAdapter().getItem(1));

        // Removing the first history entry on the server leaves period 0 empty, so the list is
        // cleared and a toast is shown.
        server.member(Phone.MEMBER).getAsJsonArray("history").remove(0);
        price.findViewById(R.id.btn_day).performClick();
        Phone.chooseItem(0);
        assertEquals("내역이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        price.findViewById(R.id.btn_home).performClick();
        assertTrue(price.isFinishing());
    }

    /**
     * The member's account JSON on the server, read live after each action to see what the server
     * kept.
     */
    private JsonObject account() {
        return server.member(Phone.MEMBER).getAsJsonObject("account");
    }

    /** 2220 fills the screen; 2230 files a request the server keeps; 2240 cancels it; 2210 changes the bank. */
    @Test
    public void accountAndWithdrawal() {
        Acct acct = open(R.id.btn05, Acct.class);
        assertEquals("신한은행", text(acct, R.id.bank01));
        assertEquals("110-234-567890", text(acct, R.id.bank02));
        assertEquals("홍길동", text(acct, R.id.bank03));
        assertEquals("출금가능", text(acct, R.id.CHARGE_YN));
        // The limit of 30,000 and the balance of 32,000 are separate fields; the limit is what
        // stops the 40000 request in withdrawalRules.
        assertEquals("30,000", text(acct, R.id.CHARGE_LIMIT));
        assertEquals("32,000", text(acct, R.id.CHARGE_LEFT));

        ((EditText) acct.findViewById(R.id.CHARGE)).setText("10000");
        // A 10000 request is stored on the server and shown back with separators as "10,000".
        acct.findViewById(R.id.btn_charge_ok).performClick();
        Phone.idle();
        assertEquals("10,000", text(acct, R.id.CHARGE_REQ));
        assertEquals(10000, account().get("request").getAsInt());

        // Cancelling sets the stored request back to 0 and shows 처리 되었습니다.
        acct.findViewById(R.id.btn_charge_cancel).performClick();
        Phone.idle();
        assertEquals("처리 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(acct, R.id.CHARGE_REQ));
        assertEquals(0, account().get("request").getAsInt());

        acct.findViewById(R.id.btn_bank_edit).performClick();
        Spinner banks = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_bank_name);
        // The bank spinner lists five banks with the current one preselected; index 3 is 하나은행.
        assertEquals(5, banks.getAdapter().getCount());
        assertEquals("신한은행", banks.getSelectedItem());
        banks.setSelection(3);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.BANK_NO)).setText("333-22-111111");
        // The neutral button saves the bank change to the server and to the screen together.
        Phone.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("하나은행", account().get("bankName").getAsString());
        assertEquals("하나은행", text(acct, R.id.bank01));
        assertEquals("333-22-111111", text(acct, R.id.bank02));

        acct.findViewById(R.id.btn_charge_exit).performClick();
        assertTrue(acct.isFinishing());
    }

    /** Withdrawal states: over the limit the server refuses; nothing to cancel is refused; CHARGE_YN ≠ 1 is refused on the phone. */
    @Test
    public void withdrawalRules() {
        Acct acct = open(R.id.btn05, Acct.class);
        ((EditText) acct.findViewById(R.id.CHARGE)).setText("40000");
        // 40000 is over the 30,000 limit, so the server refuses and the stored request stays 0.
        acct.findViewById(R.id.btn_charge_ok).performClick();
        Phone.idle();
        assertEquals("출금 한도를 초과하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account().get("request").getAsInt());

        // With no request stored, cancelling is refused with a dialog, not a toast.
        acct.findViewById(R.id.btn_charge_cancel).performClick();
        Phone.idle();
        assertEquals("출금 요청 내역이 없습니다.", Phone.dialogMessage());

        // chargeYn is "0" when the screen loads, so it shows 출금 불가.
        account().addProperty("chargeYn", "0");
        Acct closed = Robolectric.buildActivity(Acct.class).setup().get();
        Phone.idle();
        assertEquals("출금 불가", text(closed, R.id.CHARGE_YN));
        ((EditText) closed.findViewById(R.id.CHARGE)).setText("1000");
        // The server is switched back to "1" after load, yet the phone still refuses, because it
        // checks the value it loaded when the screen opened.
        account().addProperty("chargeYn", "1");
        closed.findViewById(R.id.btn_charge_ok).performClick();
        Phone.idle();
        assertEquals("출금기능을 사용하지 않는 업체입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, account().get("request").getAsInt());
    }
}
