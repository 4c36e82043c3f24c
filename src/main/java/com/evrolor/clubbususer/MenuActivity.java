/*
 * Runs the rider's main map screen for a call-bus service: it draws call-zone routes, stops and
 * live bus markers on a Naver map, lets the rider call a bus, pay for or donate toward passes, and
 * read group notices. onCreate wires most views to the shared click listener, loads member data on
 * worker threads and subscribes Firebase listeners whose results go into the static Data holder
 * and the views. Map work waits for onMapReady, which also starts the live bus feed. A 200 ms
 * background loop in run() drives call timeouts, periodic polling and auto-closing of the boarding
 * dialog. It does this by sending what codes to handler, the single place where view changes and
 * rider-state writes are applied on the main thread.
 */
package com.evrolor.clubbususer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.evrolor.clubbususer.data.MyIdx;
import com.evrolor.clubbususer.data.MyInfo;
import com.evrolor.clubbususer.kdrive.data.JsonUrl;
import com.evrolor.clubbususer.util.DateUtils;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.NaverMapSdk;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.UiSettings;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.overlay.PathOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback to receive the map once it is built, and Runnable so the activity
 * itself is the body of the background loop started in onResume.
 */
public class MenuActivity extends AppCompatActivity implements OnMapReadyCallback, Runnable {

    DatabaseReference myRef;
    DatabaseReference myTagAdd;
    DatabaseReference myTagAdd2;
    DatabaseReference mybus;
    FirebaseDatabase database;
    DataSnapshot dataSnapshot;
    Button btnQr;
    Button btnJung;
    Button btnCallAll;
    Button btnRiderAdd;
    Button btn_pick_add_list;
    Button btn_pick_get_list;
    Button btn_pick_close;
    /**
     * Six parallel arrays filled by mapinit from Data.VBusNosunList; index i in every array
     * describes the same zone, which is why the picker dialogs can use one index across all of
     * them.
     */
    String[] busnosunname;
    /**
     * Starts as an empty array, not null, so the zone lookup loop in the bus-marker dialog runs
     * zero times if mapinit returned before filling the arrays.
     */
    String[] busnosuncode = new String[0];
    String[] busupfirsttime;
    String[] busuplasttiem;
    String[] busdnfirsttime;
    String[] busdnlasttime;
    ScrollView linearPick;
    RecyclerView recyclerview;
    /**
     * Order list adapter; message 10007 tells it that its data changed.
     */
    MapOrderAdapter mapOrderAdater;
    LinearLayoutManager linearLayoutManager;
    boolean isCallVisible = false;
    Timer timer;
    Button txtMy;
    TextView tv_coufun;
    Button tv_coufun22;
    Button tv_won2;
    Button btn_3;
    Button btn_4;
    Button btn_request;
    Button btn01;
    Button btn02;
    Button btn03;
    Button btn04;
    Button btn05;
    TextView nosuntimetext;
    TextView nosuntimetext1;
    TextView tvMarquee;

    PathOverlay path;
    public static int threadCount;
    Button btn_allNoti;
    Button btn_calllist;
    Button btn_istake;
    LinearLayout ll_busbtn;
    LinearLayout ll_nosuntime;
    Button btn_nosun;
    Button btn_my;
    Button btn_new;
    Thread menuthread;
    Intent intent;
    /**
     * Static, so tracking on or off survives recreating the activity within the process;
     * moveCamera reads it and follows the rider only while it is true.
     */
    static boolean isMyLoc = true;
    /**
     * Static switch for bus-marker visibility; addMarker(String, Map) attaches markers to the map
     * only while it is true, and the btnCallAll case flips it.
     */
    static boolean isAllCall = true;
    /**
     * Static so the static moveCamera can reach it; null until onMapReady runs, which moveCamera
     * checks before using it.
     */
    static NaverMap naverMap;
    MapFragment mapFragment;
    TextView tDate;
    TextView tTime;
    AlertDialog dialog;
    static String selectBusTeam;
    String selectBusRoutecode = "";
    /**
     * Speech engine for boarding results; its language is set only once the asynchronous onInit
     * callback fires.
     */
    TextToSpeech mTts;
    /**
     * Loop condition of run(); cleared on destroy or on confirmed exit, so the background thread
     * ends within one 200 ms sleep.
     */
    boolean isThread = true;
    /**
     * True while the boarding result dialog from setTake is open; run() then refreshes its clock
     * every tick and counts toward auto-dismiss.
     */
    boolean isCheck = false;
    /**
     * Static map from a BusRider child key to its busno, kept in step with the bus markers by
     * addMarker(String, Map) and created once in onMapReady.
     */
    static HashMap buscode;
    private boolean isMapLoading;
    TextView nosuntimetext2;
    ProgressDialog pd;

    /**
     * Stop markers of the selected route; addMarker(Marker) keeps at most one per tag, and
     * removeAllMarker empties it when another route is chosen.
     */
    ArrayList<Marker> marker = new ArrayList<Marker>();
    /**
     * One marker per BusRider child key, found again by serachMarker on each feed update so a
     * moving bus keeps reusing the same marker object.
     */
    ArrayList<Marker> markerBus = new ArrayList<Marker>();
    ArrayList<Marker> markerKDBus = new ArrayList<Marker>();
    ArrayList<Marker> markerCall = new ArrayList<Marker>();
    DatabaseReference myJungCount;
    DatabaseReference myNotice;
    /**
     * Kept so onDestroy can detach each listener from the reference it was added to.
     */
    ValueEventListener jungCountListener, chargeOkListener, tagOkListener, riderListener, noticeListener, busListener;
    /**
     * Memberships returned for this phone number; more than one entry means the rider must pick
     * which one getMemInfo loads.
     */
    List<MyIdx> myIdxList;
    /**
     * Filled asynchronously by getMemInfo and still null until that finishes; the txtMy handler
     * checks for null before using it.
     */
    MyInfo myInfo;
    /**
     * Donation amount in won picked in either donation dialog; message 2020 turns it into a pass
     * count by dividing by 1000.
     */
    int priceAddwon = 1000;
    /**
     * One listener shared by most buttons, branching on the clicked view id; ids with no matching
     * case fall through the switch and do nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_pick_close: //폐쇠
                    linearPick.setVisibility(View.GONE);
                    break;
                case R.id.btn_nosun:
                case R.id.nosuntimetext1: //호출버스클릭
                    // Lists zone names from busnosunname; the chosen index selects the same entry
                    // in the time and code arrays. The route is drawn before the stops because
                    // setDrawRoute with guide 0 first clears all stop markers, which would
                    // otherwise erase the new stops.
                    new AlertDialog.Builder(MenuActivity.this)
                            .setTitle("호출존선택(호출존에서호출)")
                            .setItems(busnosunname, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ll_nosuntime.setVisibility(View.VISIBLE);
                                    nosuntimetext1.setText(busnosunname[which]);
                                    nosuntimetext.setText("(상첫)" + busupfirsttime[which] + "\n(상막)" + busuplasttiem[which]);
                                    nosuntimetext2.setText("(하첫)" + busdnfirsttime[which] + "\n(하막)" + busdnlasttime[which]);
                                    setDrawRoute(busnosuncode[which], 0);
                                    setDrawStop(busnosuncode[which]);
                                }
                            })
                            .setNeutralButton("닫기", null)
                            .show();

                    break;
                case R.id.tvMarquee:
                case R.id.btn_allNoti: //공지사항 보기
                    // A fixed set of phone numbers gets two extra buttons, one to edit the notice
                    // and one to open member settlement; every other rider only sees the notice
                    // text with a close button.
                    if(Data.phoneNumber.equals("01000000001")|| Data.phoneNumber.equals("01000000002")|| Data.phoneNumber.equals("01000000003")|| Data.phoneNumber.equals("01000000002")) {
                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle("공지사항")
                                .setMessage(tvMarquee.getText().toString())
                                .setNeutralButton("닫기", null)
                                .setNegativeButton("공지수정", new DialogInterface.OnClickListener()  {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MenuActivity.this, NoticeAdd.class);
                                        // CLEAR_TOP means that if NoticeAdd is already in the
                                        // task, the activities above it are closed and that
                                        // instance receives the intent.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("Notice", tvMarquee.getText().toString());
                                        startActivity(intent);
                                    }
                                })
                                .setPositiveButton("정회원정산", new DialogInterface.OnClickListener()  {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MenuActivity.this, JungPriceGet.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }else{
                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle("공지사항")
                                .setMessage(tvMarquee.getText().toString())
                                .setNeutralButton("닫기", null)
                                .show();

                    }
                    break;
                case R.id.btnCallAll://모두표시
                    // The flag is flipped first, so each label then names the action the next
                    // press will take: with everything shown the button offers to show orders
                    // only, and the other way round.
                    isAllCall = !isAllCall;
                    if (isAllCall) {
                        btnCallAll.setText("오더\n보기");
                        btnCallAll.setBackgroundResource(R.drawable.btnlite);
                        Toast.makeText(MenuActivity.this, "전체 보기", Toast.LENGTH_SHORT).show();
                        visibleMarker();
                    } else {
                        btnCallAll.setText("전체\n보기");
                        btnCallAll.setBackgroundResource(R.drawable.btnyello);
                        Toast.makeText(MenuActivity.this, "오더만 표시", Toast.LENGTH_SHORT).show();

                        inVisibleMarker();
                    }
                    break;

                case R.id.btnJung: //공제회원조회
                    // Both flags are set by getMemInfo on a worker thread; until it finishes, or
                    // if it fails, the rider gets the associate-member dialog.
                    if (Data.IS_REAL_USER) {
                        if (Data.IS_PUBLIC_USER) {
                            new AlertDialog.Builder(MenuActivity.this)
                                    .setTitle("공제회원")
                                    .setMessage("공제회원(평일1일2회/휴일제외)" +
                                            "\n▣공제회원(기준) 사용건수: " + Data.JungCount +
                                            "\n▣공제회원(기간): " + Data.JUNGDATE + " 까지" +
                                            "\n(기준/오전00:00 ~ 익일05:00 까지)" +
                                            "\n▣문자로 문의:" + Data.OfficeTel +
                                            "\n(24시간 -> 문자 남겨주세요)")
                                    .setNeutralButton("닫기", null)
                                    .show();
                        } else {
                            new AlertDialog.Builder(MenuActivity.this)
                                    .setTitle("정회원")
                                    .setMessage("정회원(평일1일2회/휴일제외)" +
                                            "\n▣정회원(기준) 사용건수: " + Data.JungCount +
                                            "\n▣정회원(기간): " + Data.JUNGDATE + " 까지" +
                                            "\n(기준/오전00:00 ~ 익일05:00 까지)" +
                                            "\n▣문자로 문의:" + Data.OfficeTel +
                                            "\n(24시간 -> 문자 남겨주세요)")
                                    .setNeutralButton("닫기", null)
                                    .show();
                        }
                    } else {
                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle("준회원")
                                .setMessage("(현재 준회원입니다.)" +
                                        "\n▣정회원->평일1일2회 무료" +
                                        "\n(기준/오전08:00 ~ 익일07:59 까지)" +
                                        "\n▣문자로 문의:050-0000-0001" +
                                        "\n(제휴회사 등록하시면 정회원)")
                                .setNegativeButton("제휴회사등록", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse( "https://service.example/driver/05000000001"));
                                        startActivity(intent);
                                    }
                                })
                                .setNeutralButton("닫기", null)
                                .show();
                    }

                    break;
                case R.id.btnQr: //큐알보기
                    // Assigns the activity's intent field; the local variable named intent is only
                    // declared in a later case.
                    intent = new Intent(MenuActivity.this, ScanQR.class);
                    startActivity(intent);
                    break;
                case R.id.btnRiderAdd: //라이더추가
                    Uri uu = Uri.parse("https://service.example/driver/05000000002");
                    Intent intent = new Intent(Intent.ACTION_VIEW ,uu);
                    startActivity(intent);
                    break;
                case R.id.btn_new: //밴드보기

                    uu = Uri.parse("https://band.us/@example");

                    intent = new Intent(Intent.ACTION_VIEW, uu);
                    startActivity(intent);
                    break;
                case R.id.btn_My: //지도 추적
                    // The flag is flipped and then myLocation is called, so turning tracking back
                    // on jumps to the last known position at once; while paused myLocation has no
                    // effect because moveCamera checks isMyLoc.
                    isMyLoc = !isMyLoc;
                    if (isMyLoc) {
                        btn_my.setText("지도\n멈춤");
                        btn_my.setBackgroundResource(R.drawable.btnlite);
                        Toast.makeText(MenuActivity.this, "현재 위치로 이동합니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        btn_my.setText("현재\n위치");
                        btn_my.setBackgroundResource(R.drawable.btnyello);
                        Toast.makeText(MenuActivity.this, "지도 멈춤 상태입니다.", Toast.LENGTH_SHORT).show();
                    }

                    myLocation();
                    break;
                case R.id.btn_istake: // 호출하기
                    // The toggle is applied locally first; message 3 then redraws the button from
                    // the new value and writes it to this rider's Firebase node.
                    Data.isTakeOn = !Data.isTakeOn;
                    handler.sendEmptyMessage(3);
                    break;
                case R.id.btn_calllist:
                    Toast.makeText(MenuActivity.this, "준비중입니다.", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_3: //충전요금제
                    intent = new Intent(MenuActivity.this, Price.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Started for a result, so onActivityResult can map the code the pricing
                    // screen returns onto handler messages.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_coufun:
                case R.id.btn_4:
                case R.id.tv_coufun22: //후원하기
                    popUpMakePrice();
                    break;
                case R.id.btn01:
                    uu = Uri.parse("https://band.us/@example2");
                    intent = new Intent(Intent.ACTION_VIEW, uu);
                    startActivity(intent);
                    break;
                case R.id.btn02:
                    Uri uri = Uri.parse("tel:1234");
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, uri);
                    callIntent.putExtra("smsto", "알리기");
                    callIntent.putExtra("sms_body", "대리기사 출퇴근 호출버스"
                            + "\nPlay스토어 [ 호출버스 ] 검색"
                            + "\n호출버스대리기사용 다운로드"
                            + "\nhttp://app.example");
                    callIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(callIntent);
                    break;
                case R.id.tv_won:
                case R.id.tv_won2:
                case R.id.btn03: //계좌주문
                    // The virtual-account dialog is shown only when DataParse returns 0 for this
                    // code; any other result shows the text left in Data.MESSAGE instead.
                    if (DataParse.getInstance().DataParse("5000") == 0) {
                    String msg = "★계좌 발급되었습니다.★"
                            + "\n★계좌유효시간 60분이내★"
                            + "\n" + Data.VCODE
                            + "\n★은행명 : " + Data.VCODE_BANK
                            + "\n★예금주 : 호출버스"
                            + "\n(계좌발급한 폰번호로 입금됨)"
                            + "\n\n★입금금지 시간안내★"
                            + "\n오전07:00~09:00(2시간)"
                            + "\n\nex)10,000원 입금,출금시"
                            + "\n->9,700원 입금,출금됩니다."
                            + "\n(가상계좌 수수료300원 발생)";
                    // Both searched phrases are literal parts of msg, so indexOf never returns -1
                    // here and both span ranges lie inside the text.
                    int start = msg.indexOf("★계좌유효시간 60분이내★");
                    int end = start + "★계좌유효시간 60분이내★".length();
                    SpannableString spannableString = new SpannableString(msg);
                    int color = Color.parseColor("#ff5d5b");
                    // SPAN_EXCLUSIVE_EXCLUSIVE limits the colour, bold and 1.2x size to exactly
                    // the matched phrase, without spreading to neighbouring text.
                    spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int start2 = msg.indexOf("->9,700원");
                    int end2 = start2 + "->9,700원".length();
                    int color2 = Color.parseColor("#ff5d5b");
                    spannableString.setSpan(new ForegroundColorSpan(color2), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        new AlertDialog.Builder(MenuActivity.this)
                                .setTitle("1회성가상계좌(저장금지)")
                                .setMessage(spannableString)
                                .setCancelable(false)
                                .setPositiveButton("계좌번호복사", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //클립보드 설정
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        // Hyphens and surrounding spaces are removed so that only
                                        // the account digits are pasted.
                                        ClipData clipData = ClipData.newPlainText("VCODE", Data.VCODE.replaceAll("-", "").trim());
                                        clipboardManager.setPrimaryClip(clipData);
                                        Toast.makeText(getApplicationContext(), "가상계봐 번호가 복사되었습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNeutralButton("닫기", null)
                                .show();
                    } else {
                        popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                case R.id.btn04:
                    // Asks the handler to reload and redraw the balance button.
                    handler.sendEmptyMessage(5010);
                    break;
                case R.id.btn05: //사용내역
                    // MenuActivity.this.intent names the field on purpose: a plain intent here
                    // would mean the local declared in the btnRiderAdd case, which stays in scope
                    // for every later case of this switch.
                    MenuActivity.this.intent = new Intent(MenuActivity.this, Acct.class);
                    MenuActivity.this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(MenuActivity.this.intent, 0);
                    break;
                case R.id.txtVer: //앱업데이트 파일명 클릭
                    String appPackageName = getPackageName();
                    try {
                        // A market: URI needs a store app to handle it; without one,
                        // ActivityNotFoundException falls back to the store's web page for the
                        // same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;

                case R.id.btnRequest:
                    try {
                        PopupDialog.getPopupDialog(MenuActivity.this).getRequest();
                    }catch (Exception e){
                        PopupDialog.getPopupDialog(MenuActivity.this).getRequest();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // penaltyLog only logs main-thread disk and network access and does not stop it, so the
        // DataParse calls made later on this thread still run.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        // Keeps the display awake while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView adds content, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        try {
            // The engine initialises asynchronously; Korean is selected only inside onInit, so
            // speech requested before that callback may use the default language.
            mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    mTts.setLanguage(Locale.KOREA);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.txtVer)).setText("Ver " + Data.VERSION[2] + Data.VERSION[3]);
        ((TextView) findViewById(R.id.txtVer)).setOnClickListener(click);
        btn_allNoti = (Button) findViewById(R.id.btn_allNoti);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_request = (Button) findViewById(R.id.btnRequest);
        btn01 = (Button) findViewById(R.id.btn01);
        btn02 = (Button) findViewById(R.id.btn02);
        btn03 = (Button) findViewById(R.id.btn03);
        btn04 = (Button) findViewById(R.id.btn04);
        btn05 = (Button) findViewById(R.id.btn05);
        txtMy = (Button) findViewById(R.id.txtMy);
        // A CALL_STATE of "200" is the only value that opens the member-info popup; a null myInfo
        // means getMemInfo has not finished or did not get a result, and the rider is sent to the
        // office.
        txtMy.setOnClickListener(v -> {
            if(myInfo == null) {
                popUpMake("메세지", "사무실에 문의하세요.");
            }else if(myInfo.getCALL_STATE().equals("200")){
                PopupDialog.getPopupDialog(this).getMyInfo(myInfo);
            }else{
                popUpMake("메세지", "사무실에 문의하세요.");
            }
        });
        btnQr = (Button) findViewById(R.id.btnQr);
        btnJung = (Button) findViewById(R.id.btnJung);
        btnCallAll = (Button) findViewById(R.id.btnCallAll);
        btnRiderAdd = (Button) findViewById(R.id.btnRiderAdd);


        linearPick = (ScrollView) findViewById(R.id.linearPick);
        recyclerview = (RecyclerView) findViewById(R.id.recyclercallview);

        // The order list uses a vertical LinearLayoutManager and is marked visible from the start.
        mapOrderAdater = new MapOrderAdapter(MenuActivity.this);
        linearLayoutManager = new LinearLayoutManager(MenuActivity.this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(mapOrderAdater);
        isCallVisible = true;
        btn_pick_add_list = (Button) findViewById(R.id.btn_pick_add_list);
        btn_pick_get_list = (Button) findViewById(R.id.btn_pick_get_list);
        btn_pick_close = (Button) findViewById(R.id.btn_pick_close);
        btn_pick_add_list.setOnClickListener(click);
        btn_pick_get_list.setOnClickListener(click);
        btn_pick_close.setOnClickListener(click);


        btnQr.setOnClickListener(click);
        btnJung.setOnClickListener(click);
        btnCallAll.setOnClickListener(click);
        btnRiderAdd.setOnClickListener(click);
        btn_my = (Button) findViewById(R.id.btn_My);
        btn_new = (Button) findViewById(R.id.btn_new);
        btn_my.setOnClickListener(click);
        btn_new.setOnClickListener(click);
        btn_calllist = (Button) findViewById(R.id.btn_calllist);
        btn_istake = (Button) findViewById(R.id.btn_istake);
        tvMarquee = (TextView)findViewById(R.id.tvMarquee);
        tv_coufun = (TextView) findViewById(R.id.tv_coufun);
        tv_coufun22 = (Button) findViewById(R.id.tv_coufun22);

        ((Button)findViewById(R.id.tv_won)).setOnClickListener(click);
        tv_won2 = (Button)findViewById(R.id.tv_won2);
        tv_won2.setOnClickListener(click);
        btn_allNoti.setOnClickListener(click);
        tvMarquee.setOnClickListener(click);
        btn_istake.setOnClickListener(click);
        btn_calllist.setOnClickListener(click);
        btn_3.setOnClickListener(click);
        btn_request.setOnClickListener(click);
        btn_4.setOnClickListener(click);
        btn01.setOnClickListener(click);
        btn02.setOnClickListener(click);
        btn03.setOnClickListener(click);
        btn04.setOnClickListener(click);
        btn05.setOnClickListener(click);
        tv_coufun.setOnClickListener(click);
        tv_coufun22.setOnClickListener(click);

        ll_nosuntime=(LinearLayout)findViewById(R.id.ll_nosuntime);
        // Tapping the timetable panel hides it again; a zone choice makes it visible.
        ll_nosuntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_nosuntime.setVisibility(View.GONE);
            }
        });
        nosuntimetext =(TextView)findViewById(R.id.nosuntimetext);
        nosuntimetext2 =(TextView)findViewById(R.id.nosuntimetext2);
        nosuntimetext1 =(TextView)findViewById(R.id.nosuntimetext1);
        btn_nosun=(Button)findViewById(R.id.btn_nosun);
        btn_nosun.setOnClickListener(click);
        nosuntimetext1.setOnClickListener(click);
        // The member list is read off the main thread, as getMemInfo reads one member's info.
        new Thread(() -> {
            try {
                // The phone number is appended to the query string as it is.
                String mem_idx = "https://service.example/mem_idx.asp?hp=" + Data.phoneNumber;
                System.out.println("mem_idx url : " + mem_idx);
                String idxjson = JsonUrl.readJsonFromUrl(mem_idx);
                System.out.println("mem_idx idxjson : " + idxjson);
                // The response has its HTML stripped and is wrapped as {"result": ...} so Gson can
                // read it into Result, whose result list holds the MyIdx entries.
                idxjson = JsonUrl.stripHtml(idxjson);
                idxjson = "{\"result\":" + idxjson + "}";
                System.out.println("mem_idx String : " + idxjson + " / " + Data.phoneNumber);
                Log.d("mem_idx", idxjson);

                Gson gson = new Gson();
                com.evrolor.clubbususer.data.Result result = gson.fromJson(idxjson, com.evrolor.clubbususer.data.Result.class);
                myIdxList = result.getResult();

                // Several entries mean the rider must choose, and that dialog has to be built on
                // the UI thread; with a single entry its DR_IDX is loaded directly.
                if (myIdxList.size() > 1) {
                    // Show pop-up to choose
                    runOnUiThread(this::showMyIdxListPopup);
                } else {
                    // Use the first item
                    getMemInfo(myIdxList.get(0).getDR_IDX());
                }

            } catch (Exception e) {
                System.out.println("mem_info reaultStr E: " +e.toString());
                e.printStackTrace();
            }
        }).start();

        // This runs on the main thread right after the worker is started. A nonzero result shows
        // Data.MESSAGE; zero sends message 5010 to refresh the balance button.
        if(DataParse.getInstance().DataParse("3050")!=0) {
                popUpMake("메세지3050", Data.MESSAGE);
        }else{
            handler.sendEmptyMessage(5010);
        }


        database = FirebaseDatabase.getInstance();
        // Every rider-specific node below is keyed by Data.sE2_ID, and each listener is kept in a
        // field so onDestroy can remove it.
        myJungCount = database.getReference("JungRiderCount").child(Data.sE2_ID);
        jungCountListener = myJungCount.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The clock is moved back eight hours before DateUtils.getDate builds the two
                // thresholds, so the boundaries used below are shifted by that amount.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR, -8);
                String strDateTimeCurrent = DateUtils.getDate(calendar, "timestamp", "date", 0);
                String strDateTimeJungMonth = DateUtils.getDate(calendar, "month", "month", -1);
                // Reset before the loop, so each snapshot recounts from scratch instead of adding
                // to an older total.
                Data.JungCount = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Map<String, String> map = (Map<String, String>) child.getValue();
                    String busCode = map.get("buscode");
                    String count = map.get("count");
                    String strDateTime = map.get("mdate");

                    long parseLong1 = Long.parseLong(strDateTimeCurrent);
                    long parseLong2 = Long.parseLong(strDateTimeJungMonth); //전달
                    long parseLong3 = Long.parseLong(strDateTime);
                    // Entries whose mdate is greater than the current threshold count toward
                    // Data.JungCount, which callBus later compares with Data.JungLimit.
                    if (parseLong1 < parseLong3) {
                        Data.JungCount++;
                    }
                    // Entries older than the month threshold are deleted from Firebase; a deletion
                    // changes the node, so this listener runs again with fewer children.
                    if (parseLong2 > parseLong3) { // 이전달 정회원 삭제
                        myJungCount.child(child.getKey()).removeValue();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        myTagAdd2 = database.getReference("RiderChargeOk").child(Data.sE2_ID);
        chargeOkListener = myTagAdd2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The map is null both when the node does not exist and after this listener
                // removes it below, so the change event caused by that removal is ignored.
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                if (map != null) {
                    String strDate = (String) map.get("mdate");
                    Data.BusNum = (String) map.get("buscode");
                    // The charged amount is stored as a string and parsed here.
                    int use = Integer.parseInt((String) map.get("charge"));
                    System.out.println(" 충전 buscode : " + map.get("buscode"));
                    // 1분 이내에 기록된 입금 결과만 처리 (디버그 모드는 항상 처리)
                    if (Data.IS_DEBUG || Long.parseLong(strDate) > Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() - 60 * 1000))) {
                        String busno = (String) map.get("busname");
                        try {
                            // A missing or non-Boolean isCharge throws here; the catch only logs
                            // it, so no popup appears for that record.
                            boolean isCharge = (Boolean) map.get("isCharge");
                            if (isCharge) {
                                // CHARGE_LEFT is kept as a decimal string. For example, "5000"
                                // plus a charge of 10000 becomes "15000", and the balance button
                                // is then reformatted from it.
                                Data.CHARGE_LEFT = "" + (Integer.parseInt(Data.CHARGE_LEFT) + use);
                                popUpMake("메세지", use + " 입금되었습니다.");
                                ((Button)findViewById(R.id.tv_won)).setText(Util.numberConvert(Data.CHARGE_LEFT));
                            } else {
                                popUpMake("메세지", "입금 실패 되었습니다.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The node is cleared whether or not the record was recent, so each record is
                    // handled at most once and stale ones are dropped without a message.
                    myTagAdd2.removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        myTagAdd = database.getReference("RiderTagOk").child(Data.sE2_ID);
        tagOkListener = myTagAdd.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The same null guard as the charge listener, so the removal at the end does not
                // start a second pass.
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                if (map != null) {
                    String strDate = (String) map.get("mdate");
                    Data.BusNum = (String) map.get("buscode");
                    // The value stored under phoneno is used as the number of passes spent; 0
                    // means a membership ride, as setTake's thank-you branch shows.
                    int use = Integer.parseInt((String) map.get("phoneno"));
                    System.out.println(" 승차 buscode : " + map.get("buscode"));
                    long now = System.currentTimeMillis();
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
                    String strEndDate = simpleDate.format(now - 60 * 1000);
                    long parseLong2 = Long.parseLong(strEndDate);
                    long parseLong1 = Long.parseLong(strDate);

                    // The same one-minute freshness window as the charge listener, built from the
                    // same fixed-width timestamp format.
                    if (parseLong1 > parseLong2) {
                        String busno = (String) map.get("busname");
                        boolean isTake = (Boolean) map.get("isTake");

                        System.out.println(" 승차 isTake : " + isTake);
                        if (isTake) {
                            // On acceptance the spent count is subtracted, so "6" with use 1
                            // becomes "5". A refusal leaves the count as it is and only shows the
                            // red dialog from setTake.
                            Data.SHUTTLE_LEFT = "" + (Integer.parseInt(Data.SHUTTLE_LEFT) - use);
                            tv_coufun.setText(Data.SHUTTLE_LEFT);
                        }
                        setTake(busno, use, isTake);
                    }else{
                        System.out.println(" 승차 mdate : " + parseLong1 + " / " + parseLong2);
                    }
                    // Cleared after handling so the next boarding result arrives as a fresh
                    // change.
                    myTagAdd.removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        myRef = database.getReference("Rider").child(Data.sE2_ID);
        riderListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Kept in the shared dataSnapshot field, which the BusRider listener also
                // overwrites.
                dataSnapshot = snapshot;
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                // Only a call that is active locally is synced from the server. The server flag
                // then wins, and message 3 redraws the button from it; a call that is inactive
                // locally is never switched on by this listener.
                if (Data.isTakeOn) {
                    Data.isTakeOn = (Boolean) map.get("isTakeOn");
                    System.out.println("Data.isTakeOn : " +Data.isTakeOn);
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The group-wide notice shown in the scrolling marquee; its text also fills the notice
        // dialog opened from the marquee or btn_allNoti.
        myNotice= database.getReference("Notice").child(Data.GROUP_CODE);
        noticeListener = myNotice .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue()!=null) {
                    TextView tvMsg = (TextView) findViewById(R.id.tvMarquee);
                    tvMsg.setText(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        TextView textView = (TextView) findViewById(R.id.tvMarquee);
        // A marquee TextView scrolls only while it is selected, so the notice text is marked as
        // selected once at startup.
        textView.setSelected(true);


        // Map setup comes last, after all views and listeners exist.
        mapinit();
    }

    /**
     * Lists the BC_NAME of each MyIdx and passes the chosen entry's DR_IDX to getMemInfo. The
     * dialog has no close button but can still be dismissed with back or an outside tap, in which
     * case no member info is loaded.
     */
    private void showMyIdxListPopup() {
        final String[] items = new String[myIdxList.size()];
        for (int i = 0; i < myIdxList.size(); i++) {
            items[i] = myIdxList.get(i).getBC_NAME();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("업체를 선택해주세요.");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyIdx selected = myIdxList.get(which);
                // Handle the selected item
                Log.d("MainActivity", "Selected: " + selected.getBC_NAME());
                getMemInfo(selected.getDR_IDX());
            }
        });

        builder.show();
    }

    /**
     * Fetches member info for the given idx on a new thread and derives the membership flags in
     * Data from it. The response is wrapped the same way as mem_idx, and only the first element of
     * the result array becomes myInfo.
     */
    public void getMemInfo(int idx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mem_info = "https://service.example/mem_info_idx.asp?hp=" + Data.phoneNumber +"&idx="+idx;
                    System.out.println("mem_info sendString : " + mem_info);
                    String resultStr = JsonUrl.readJsonFromUrl(mem_info);
                    System.out.println("mem_info String : " + resultStr);
                    resultStr = JsonUrl.stripHtml(resultStr);
                    resultStr = "{\"result\":" + resultStr + "}";
                    System.out.println("mem_info String : " + resultStr + " / " + Data.phoneNumber); // debugging
                    // Parse the JSON string into a JSONObject
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // Get the "result" array
                    JSONArray resultArray = jsonObject.getJSONArray("result");
                    Gson gson = new Gson();
                    myInfo =  gson.fromJson(resultArray.getJSONObject(0).toString(), MyInfo.class);
                    System.out.println("mem_info reaultStr : " +myInfo.getBC_NAME());
                    System.out.println("mem_info reaultStr : " +myInfo.getBC_ID());
                    System.out.println("mem_info reaultStr : " +myInfo.getDR_CALL_MART());
                    System.out.println("mem_info reaultStr : " +myInfo.getDR_ADD2());
                    System.out.println("mem_info reaultStr getDR_MEM_EDATE : " +myInfo.getDR_MEM_EDATE());

                    try {
                        Data.JUNGDATE = myInfo.getDR_MEM_EDATE().trim();
                        Data.JUNGBEGDATE = myInfo.getDR_MEM_SDATE();
                        Data.IsCallMart = myInfo.getDR_CALL_MART().equals("true");
                        // A missing or empty start or end date means no membership.
                        if (Data.JUNGBEGDATE == null || Data.JUNGBEGDATE.isEmpty() || Data.JUNGDATE == null || Data.JUNGDATE.isEmpty()) {
                            Data.IS_REAL_USER = false;
                        } else {
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            String currentDate = sdf.format(date);

                            // yyyyMMdd values compare as integers in calendar order, so the rider
                            // counts as a member when today lies within [SDATE, EDATE], both ends
                            // included; outside that range this block leaves the flags unchanged.
                            if(Integer.parseInt(currentDate) <= Integer.parseInt(Data.JUNGDATE) && Integer.parseInt(currentDate) >= Integer.parseInt(Data.JUNGBEGDATE)) {
                                // IS_PUBLIC_USER is only set to true in this method and never
                                // cleared here.
                                if(myInfo.getDR_ADD2().equals("Y")) {
                                    Data.IS_PUBLIC_USER = true;
                                }
                                Data.IS_REAL_USER = true;
                                // The handler was created on the main thread, so sending message 4
                                // from this worker is how btnJung gets relabelled safely.
                                handler.sendEmptyMessage(4);
                            }
                        }
                        System.out.println("mem_info reaultStr Data.IS_REAL_USER : " +Data.IS_REAL_USER);

                    } catch (Exception e) {
                        Data.IS_REAL_USER = false;
                    }
                } catch (Exception e) {
                    System.out.println("mem_info reaultStr E: " +e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Schedules a timer that starts at once and repeats every 3000 ms, each time posting
     * updateTask to a Handler bound to the thread that called runNet.
     */
    void runNet() {
        //타이머 생성
        final Handler handler = new Handler();
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
            }
        };

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(updateTask);
            }
        };
        timer.schedule(timerTask, 0, 3000);
    }

    /**
     * Reuses a MapFragment already placed in the layout or adds a new one, then asks for the map
     * asynchronously. onMapReady runs later, so nothing here touches naverMap.
     */
    public void mapinit() {
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (MapFragment) fm.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            fm.beginTransaction().add(R.id.map, mapFragment).commit();

        }
        mapFragment.getMapAsync(this);
        NaverMapSdk.getInstance(this).setOnAuthFailedListener(new NaverMapSdk.OnAuthFailedListener() {
            @Override
            public void onAuthFailed(NaverMapSdk.AuthFailedException e) {
                System.out.println("NAverMap Fail : " +e.getErrorCode() + " : " + e.getMessage() +" : " +e.toString() );
            }
        });

        // A single PathOverlay is reused for every route; setDrawRoute and message 0 replace its
        // coordinates and attach or detach it.
        path = new PathOverlay();
        path.setOutlineColor(Color.RED);
        path.setColor(Color.DKGRAY);
        path.setWidth(20);
        path.setPatternImage(OverlayImage.fromResource(R.drawable.path_pattern));
        // 이미지 패턴 간격을 크게 설정합니다.
        path.setPatternInterval(50);

        // On a nonzero result the zone arrays are never filled, because the return also skips the
        // copying below.
        if(DataParse.getInstance().DataParse("3000")!=0) {
            popUpMake("메세지", Data.MESSAGE);
            return;
        }
        busnosunname = new String[Data.VBusNosunList.size()];
        busnosuncode = new String[Data.VBusNosunList.size()];
        busupfirsttime = new String[Data.VBusNosunList.size()];
        busuplasttiem = new String[Data.VBusNosunList.size()];
        busdnfirsttime = new String[Data.VBusNosunList.size()];
        busdnlasttime = new String[Data.VBusNosunList.size()];
        // Each Hashtable in Data.VBusNosunList fills one index of all six parallel arrays.
        for (int i = 0; i < Data.VBusNosunList.size(); i++) {
            Hashtable temp = (Hashtable) Data.VBusNosunList.elementAt(i);
            busnosuncode[i] = (String) temp.get("route_code");
            busnosunname[i] = (String) temp.get("route_name");
            busupfirsttime[i] = (String) temp.get("time_up_first");
            busuplasttiem[i] = (String) temp.get("time_up_last");
            busdnfirsttime[i] = (String) temp.get("time_dn_first");
            busdnlasttime[i] = (String) temp.get("time_dn_last");
        }

    }

    /**
     * Ignores a marker whose tag equals one already listed, so a stop name that appears twice
     * gives only one marker; otherwise it styles the marker green, attaches it and keeps it for
     * removeAllMarker.
     */
    protected void addMarker(Marker marker) {
        for (int i = 0; i < this.marker.size(); i++) {
            Marker tempMarker = this.marker.get(i);
            if (tempMarker.getTag().equals(marker.getTag())) {
                return;
            }
        }
        marker.setIcon(OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_green));
        marker.setHideCollidedSymbols(true);
        marker.setWidth(40);
        marker.setHeight(70);
        marker.setMap(naverMap);
        this.marker.add(marker);
    }
    /**
     * Reattaches every bus marker to the static map; markers only hidden by inVisibleMarker are
     * still in the lists.
     */
    void visibleMarker() {
        for (Marker tempMarker : markerBus) {
            tempMarker.setMap(MenuActivity.naverMap);
        }
        for (Marker marker2 : markerKDBus) {
            marker2.setMap(MenuActivity.naverMap);
        }
    }
    /**
     * setMap(null) only detaches the markers; they stay in their lists so visibleMarker and feed
     * updates can still reach them.
     */
    void inVisibleMarker() {
        for (Marker tempMarker : markerBus) {
            tempMarker.setMap(null);
        }
        for (Marker marker2 : markerKDBus) {
            marker2.setMap(null);
        }
    }

    /**
     * Detaches every stop marker before clearing the list, so none stays drawn without a
     * reference.
     */
    private void removeAllMarker() {
        for (int i = 0; i < this.marker.size(); i++) {
            this.marker.get(i).setMap(null);
        }
        this.marker.clear();
    }

    /**
     * Looks for a listed marker with the same tag as the argument and, on the first match,
     * detaches the given marker object and removes it from the list.
     */
    private void removeMarker(Marker marker) {
        for (int i = 0; i < this.marker.size(); i++) {
            if (this.marker.get(i).getTag().equals(marker.getTag())) {
                marker.setMap(null);
                this.marker.remove(marker);
                return;
            }
        }
    }

    /**
     * Refreshes the pass count every time the screen returns and starts the background loop only
     * on the first resume; menuthread is never reset, so later resumes do not start a second
     * thread.
     */
    @Override
    protected void onResume() {
        tv_coufun.setText(Data.SHUTTLE_LEFT);
        super.onResume();
        if (this.menuthread == null) {
            this.menuthread = new Thread(this);
            this.menuthread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the loop and detaches every Firebase listener so no callback reaches a destroyed
     * activity; mybus is still null when the map never became ready, hence its check.
     */
    @Override
    protected void onDestroy() {
        isThread = false;
        if (mTts != null) mTts.shutdown();
        myJungCount.removeEventListener(jungCountListener);
        myTagAdd2.removeEventListener(chargeOkListener);
        myTagAdd.removeEventListener(tagOkListener);
        myRef.removeEventListener(riderListener);
        myNotice.removeEventListener(noticeListener);
        if (mybus != null) mybus.removeEventListener(busListener);
        super.onDestroy();
    }


    /**
     * Shows a boarding result. use 0 thanks a member, any other value reports the passes used, and
     * a refusal turns the panel red and names the bus. The same text is spoken and used as the
     * title, and isCheck hands the dialog to run(), which updates its clock and closes it after
     * about three seconds.
     */
    public void setTake(String bus, int use, boolean isTake) {

        String msg = "";
        if (use == 0) {
            if (Data.IS_PUBLIC_USER) {
                msg = "공제회원님 감사합니다.";
            } else {
                msg = "정회원님 감사합니다.";
            }
        } else {
            msg = use + " 이용권 사용하였습니다.";
        }
        View dialogView = View.inflate(this, R.layout.check_ok, null);
        if (isTake) {
            dialogView.findViewById(R.id.oklayout).setBackgroundColor(Color.parseColor("#368ad8"));
            ((TextView) dialogView.findViewById(R.id.txt_price_msg)).setText(msg);
        } else {
            dialogView.findViewById(R.id.oklayout).setBackgroundColor(Color.parseColor("#c40606"));
            ((TextView) dialogView.findViewById(R.id.txt_price_msg)).setText(bus + "\n거부 되었습니다.");
            msg =bus + " 거부 되었습니다.";
        }
        // The dialog's date and time views go into fields so message 1001 can update them while
        // the dialog is open.
        tDate = (TextView) dialogView.findViewById(R.id.txtDate);
        tTime = (TextView) dialogView.findViewById(R.id.txtTime);

        startTTs(msg);

        isCheck = true;
        dialog = new AlertDialog.Builder(this)
                .setTitle(msg)
                .setView(dialogView)
                .setCancelable(false)
                .setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isCheck = false;
                        isCheckCount = 0;
                    }
                })

                .show();

    }

    /**
     * Skipped on an emulator. QUEUE_FLUSH drops any speech still queued, so the newest result is
     * heard at once.
     */
    protected void startTTs(String msg) {
        if (Data.IS_EMUL)return;
        mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Maps the chosen row to priceAddwon (rows 0 to 4 give 1000 to 5000, row 5 gives 10000) and
     * sends message 2020 to pay it. Back cannot close the dialog; the rider must pick a row or
     * press a button.
     */
    public void popUpMakePrice() {
        final String[] items = new String[] {
                "(선택)후원하고(01이용권 받음)",
                "(선택)후원하고(02이용권 받음)",
                "(선택)후원하고(03이용권 받음)",
                "(선택)후원하고(04이용권 받음)",
                "(선택)후원하고(05이용권 받음)",
                "(선택)후원하고(10이용권 받음)"
        };
        new AlertDialog.Builder(MenuActivity.this)
                .setTitle("후원하기(자발적 선택)\n[공제회 후원]")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                priceAddwon = 1000;
                                break;
                            case 1:
                                priceAddwon = 2000;
                                break;
                            case 2:
                                priceAddwon = 3000;
                                break;
                            case 3:
                                priceAddwon = 4000;
                                break;
                            case 4:
                                priceAddwon = 5000;
                                break;
                            case 5:
                                priceAddwon = 10000;
                                break;
                        }
                        handler.sendEmptyMessage(2020);
                    }
                })
                .setCancelable(false)
                .setNeutralButton("[닫기]", null)
                .setPositiveButton("[큐알스캔]", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MenuActivity.this, ScanQR.class);
                        startActivity(intent);
                    }
                })
                .show();
    }


    /**
     * Shows a modal message. Its button clears Data.isPopUp, which message 100 checks before
     * showing its own text.
     */
    public void popUpMake(String title, String msg) {
        if(msg.startsWith("네트워크가 불안정합니다. 다시 시도하세요.")&&Data.ERROR_COUNT>2){ //네트워크 에러는 3회이상 동일 보여주지 않음.
            Data.ERROR_COUNT++;
            return;
        }
        new AlertDialog.Builder(MenuActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Data.isPopUp = false;
                    }
                })
                .show();

    }

    /**
     * Same as popUpMake, with an extra button that opens the QR scanner; it is used after a pass
     * payment or donation succeeds.
     */
    public void popUpMakeQr(String title, String msg) {
        if(msg.startsWith("네트워크가 불안정합니다. 다시 시도하세요.")&&Data.ERROR_COUNT>2){ //네트워크 에러는 3회이상 동일 보여주지 않음.
            Data.ERROR_COUNT++;
            return;
        }
        new AlertDialog.Builder(MenuActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Data.isPopUp = false;
                    }
                })
                .setPositiveButton("큐알스캔", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MenuActivity.this, ScanQR.class);
                        startActivity(intent);
                    }
                })
                .show();

    }

    /**
     * A modal notice whose only button leaves the screen through message 999.
     */
    public void popUpEnd(String title, String msg) {

        new AlertDialog.Builder(MenuActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(999);
                    }
                })
                .show();

    }

    /**
     * Maps result codes from started screens onto handler messages. -2 exits and passes -2 up
     * through message 999. 0, which is also RESULT_CANCELED and what a screen closed with back
     * returns, draws the stops already in Data.VBusStop. 2 shows the timeout notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode = " + requestCode);
        System.out.println("resultCode = " + resultCode);
        switch (resultCode) {
            case -2:
                this.handler.sendEmptyMessage(999);
                return;
            case 0:
                this.handler.sendEmptyMessage(1);
                return;
            case 2:
                this.handler.sendEmptyMessage(2);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * Turns Data.isFirebaseGps off while the exit dialog is open; closing the dialog turns it back
     * on, and confirming stops the loop and exits through message 999.
     */
    @Override
    public void onBackPressed() { //종료세팅
        Data.isFirebaseGps = false;
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("종료메세지")
                .setMessage(("종료하시겠습니까"))
                .setCancelable(false)
                .setPositiveButton("종료", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Data.isFirebaseGps = false;
                        isThread = false;
                        handler.sendEmptyMessage(999);
                    }
                })
                .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Data.isFirebaseGps = true;
                    }
                })
                .show();
    }

    /**
     * Looks only at the first entry of Data.arrayBusMap. It returns that bus's Util.distance when
     * the bus is neither running nor full, and 0 otherwise; an empty list also gives 0.
     */
    public static float isBusDistance() {
        for (Map map : Data.arrayBusMap) {

            Double x = Double.parseDouble((String)map.get("x"));
            Double y = Double.parseDouble((String)map.get("y"));
            boolean isBusOn = (boolean)(map.get("isBusOn")); //1 운행
            boolean isFullOn = (boolean)(map.get("isFullOn"));//만차
            if(!isFullOn && !isBusOn) {
                return Util.distance(x, y);
            }
            return 0;
        }
        return 0;
    }




    /**
     * Created as a field on the main thread, so every message is handled there. Worker threads,
     * Firebase callbacks and run() use it to change views and push rider state.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Draws Data.VBusRoute as the path and fits the camera to it; gx is used as
                // latitude and gy as longitude, the same as in setDrawRoute.
                case 0: //길그리기

                    LatLng[] coords = new LatLng[Data.VBusRoute.size()];
                    double[] pointX = new double[Data.VBusRoute.size()];
                    double[] pointY = new double[Data.VBusRoute.size()];
                    for (int i = 0; i < Data.VBusRoute.size(); i++) {
                        Hashtable temp = (Hashtable) Data.VBusRoute.elementAt(i);
                        coords[i] = new LatLng(Double.parseDouble((String) temp.get("gx")), Double.parseDouble((String) temp.get("gy")));
                        pointX[i] = Double.parseDouble((String) temp.get("gx"));
                        pointY[i] = Double.parseDouble((String) temp.get("gy"));
                    }
                    path.setCoords(Arrays.asList(coords));
                    path.setMap(naverMap);
                    // locationCompare with false and with true gives the two corners of the
                    // bounding box, and 150 is the padding in pixels kept around it.
                    CameraUpdate cameraUpdate = CameraUpdate.fitBounds(new LatLngBounds(
                                    new LatLng(Util.locationCompare(false, pointX), Util.locationCompare(false, pointY)),
                                    new LatLng(Util.locationCompare(true, pointX), Util.locationCompare(true, pointY))),
                            150);
                    naverMap.moveCamera(cameraUpdate);
                    break;
                // Draws the stops in Data.VBusStop like setDrawStop but without fetching them
                // first; onActivityResult sends it when a started screen returns code 0.
                case 1:

                    if (Data.VBusStop.size() > 0) {
                        double[] pointX1 = new double[Data.VBusStop.size()];
                        double[] pointY1 = new double[Data.VBusStop.size()];
                        for (int i = 0; i < Data.VBusStop.size(); i++) {
                            Hashtable temp = (Hashtable) Data.VBusStop.elementAt(i);
                            Marker _marker = new Marker();
                            _marker.setTag((String) temp.get("name"));
                            _marker.setCaptionText((String) temp.get("name"));
                            _marker.setCaptionAlign(com.naver.maps.map.overlay.Align.Top);
                            pointX1[i] = Double.parseDouble((String) temp.get("gx"));
                            pointY1[i] = Double.parseDouble((String) temp.get("gy"));
                            _marker.setPosition(new LatLng(Double.parseDouble((String) temp.get("gx")), Double.parseDouble((String) temp.get("gy"))));
                            addMarker(_marker);
                        }
                        CameraUpdate cameraUpdate1 = CameraUpdate.fitBounds(new LatLngBounds(
                                        new LatLng(Util.locationCompare(false, pointX1), Util.locationCompare(false, pointY1)),
                                        new LatLng(Util.locationCompare(true, pointX1), Util.locationCompare(true, pointY1))),
                                150);
                       naverMap.moveCamera(cameraUpdate1);

                    }
                    break;
                case 2:
                    popUpEnd("종료메세지", "시간초과로 종료 합니다.");
                    break;
                // Redraws the call button from Data.isTakeOn, then always writes the rider record
                // with the current position, pass count, flag and a yyyyMMddHHmmss stamp. Ending a
                // call also resets the timeout counters that run() uses.
                case 3:
                    if (Data.isTakeOn) {
                        MenuActivity.this.btn_istake.setBackgroundResource(R.drawable.btnlite);
                        MenuActivity.this.btn_istake.setText("호출\n취소");
                    } else {
                        MenuActivity.this.btn_istake.setBackgroundResource(R.drawable.btnyello);
                        // Back to a fresh ten-minute countdown for the next call.
                        isCheckTimeCount = 0;
                        tempTime =10;
                        MenuActivity.this.btn_istake.setText("호출\n하기");
                    }
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    DatabaseReference myRef = database.getReference("Rider").child(Data.sE2_ID);

                    myRef.setValue(new User(Data.phoneNumber,""+Data.Lti,""+ Data.Ati,Data.SHUTTLE_LEFT,Data.isTakeOn
                            ,new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())));
                    break;
                // Sent by getMemInfo once the rider is a member: it labels btnJung with the
                // membership kind and redraws the balance.
                case 4: //세팅 정보

                    if (Data.IS_PUBLIC_USER) {
                        btnJung.setText("공제\n회원");
                    } else {
                        btnJung.setText("정\n회원");
                    }
                    btnJung.setTextColor(Color.WHITE);
                    btnJung.setBackgroundColor(Color.BLUE);
                    ((Button)findViewById(R.id.tv_won)).setText(Util.numberConvert(Data.CHARGE_LEFT));
                    break;
                case 5010:

                    // Redraws the balance button when DataParse returns 0 for this code; otherwise
                    // shows the text left in Data.MESSAGE.
                    if(DataParse.getInstance().DataParse("5010")==0) {
                        ((Button)findViewById(R.id.tv_won)).setText(Util.numberConvert(Data.CHARGE_LEFT));
                    }else {
                        popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                // run() sends this about every 30 seconds; its text is shown only while
                // Data.isPopUp is true.
                case 100:
                    if(DataParse.getInstance().DataParse("9000")==0) {
                        if(Data.isPopUp)
                            popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                case 2000: //이용권처리
                case 2002:
                    // 2000 requests pass type 1 and 2002 type 3. Type 3 sets the count to 6 and
                    // type 1 adds 6, so 4 becomes 10. Both deduct 15000 from the balance and set
                    // USER_LEVEL to 1.
                    int passType = msg.what == 2000 ? 1 : 3;
                    if(DataParse.getInstance().DataParse("2000", ""+passType)==0) {
                        if(passType == 3) {
                            Data.SHUTTLE_LEFT = "6";
                        }else{
                            Data.SHUTTLE_LEFT = "" + (Integer.parseInt(Data.SHUTTLE_LEFT) + 6);
                        }
                        tv_coufun.setText(Data.SHUTTLE_LEFT);
                        Data.CHARGE_LEFT = ""+(Integer.parseInt(Data.CHARGE_LEFT) - 15000);
                        Data.USER_LEVEL = "1";
                        popUpMakeQr("메세지", "납부되었습니다.");
                    }else{
                        popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                case 2001:

                    // Type 2 sets the count to 999, shows a free label instead of the number and
                    // deducts 30000.
                    if(DataParse.getInstance().DataParse("2000","2")==0) {
                        Data.SHUTTLE_LEFT = "999";
                        Data.CHARGE_LEFT = ""+(Integer.parseInt(Data.CHARGE_LEFT) - 30000);
                        tv_coufun.setText("프리");
                        Data.USER_LEVEL = "2";

                        popUpMakeQr("메세지", "납부되었습니다.");
                    }else{
                        popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                case 2020:
                    // priceAddwon/1000 is both the quantity sent and the number of passes added:
                    // 3000 won gives 3 passes and a 3000 deduction. Message 5010 then reloads the
                    // balance.
                    if(DataParse.getInstance().DataParse("2020",""+priceAddwon/1000)==0) {
                        Data.SHUTTLE_LEFT = ""+(Integer.parseInt(Data.SHUTTLE_LEFT) + priceAddwon/1000);
                        tv_coufun.setText(Data.SHUTTLE_LEFT);
                        Data.CHARGE_LEFT = ""+(Integer.parseInt(Data.CHARGE_LEFT) - priceAddwon);
                       Data.USER_LEVEL = "1";
                        popUpMakeQr("메세지", "후원하였습니다.(감사합니다!)");
                        handler.sendEmptyMessage(5010);
                    }else{
                        popUpMake("메세지", Data.MESSAGE);
                    }
                    break;
                // run() sends this once the boarding dialog has been open about three seconds;
                // clearing isCheck stops further clock updates.
                case 1002:
                    if (dialog != null && dialog.isShowing()){
                        isCheck = false;
                        isCheckCount = 0;
                        dialog.dismiss();
                    }
                    break;
                // Writes the current date and time into the dialog views that setTake stored in
                // tDate and tTime.
                case 1001:
                    long now = System.currentTimeMillis();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String strDate = dateFormat.format(new Date(now));
                    tDate.setText(strDate);
                    String strTime = timeFormat.format(new Date(now));
                    tTime.setText(strTime);
                    break;
                // An active call is first rewritten with isTakeOn false, so the server does not
                // keep a call open for a rider who left. setResult(-2) then asks the caller to
                // exit as well.
                case 999:
                    if(Data.isTakeOn) {
                        FirebaseDatabase.getInstance().getReference("Rider").child(Data.sE2_ID)
                                .setValue(new User(Data.phoneNumber, "" + Data.Lti, "" + Data.Ati, Data.SHUTTLE_LEFT, false
                                , new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())));
                    }
                    MenuActivity.this.setResult(-2);
                    MenuActivity.this.finish();
                    break;
                case 10007:
                    // Tells the order list adapter that its data changed.
                    mapOrderAdater.setOrderListDataChange();
                    break;
                case 10008:
                    PopupDialog.getPopupDialog(MenuActivity.this).getBechar();
                    break;
                // Opens another app by its intent action in a new, cleared task; if nothing
                // handles it, ActivityNotFoundException leads to its store page instead.
                case 10009: //콜
                    Intent intent = new Intent("com.surrogatedriving.calling");
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse("market://details?id=com.surrogatedriving.calling"));
                        startActivity(i1);
                    }
                    break;
            }

        }
    };
    /**
     * Moves to the last stored position; moveCamera ignores the request while tracking is off or
     * the map is not ready.
     */
    public void myLocation(){
        moveCamera(Data.Lti, Data.Ati);
    }

    /**
     * Stores the map in the static field, sets up layers and gestures, and centres on the rider.
     * Only then does it subscribe to BusRider, because addMarker needs naverMap and buscode to
     * exist.
     */
    @Override
    public void onMapReady(NaverMap naverMap) {
        isMapLoading = true;
        this.naverMap = naverMap;
        naverMap.setMapType(NaverMap.MapType.Basic);
        this.naverMap.setLayerGroupEnabled("building", false);
        this.naverMap.setLayerGroupEnabled("ctt", false);
        if(buscode == null){
            buscode = new HashMap();
        }

        this.naverMap.setIndoorEnabled(false);
        UiSettings uiSettings = this.naverMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setLocationButtonEnabled(false);
        uiSettings.setLogoClickEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);

        // The camera cannot be moved outside this latitude/longitude box.
        this.naverMap.setExtent(new LatLngBounds(
                new LatLng(31.43, 122.37),
                new LatLng(44.35, 132.0)));
        this.naverMap.getLocationOverlay().setVisible(true);
        // Zoom is set before the scroll in moveCamera, so the rider starts at level 15.
        CameraUpdate cameraUpdate1 = CameraUpdate.zoomTo(15);
        this.naverMap.moveCamera(cameraUpdate1);
        moveCamera(Data.Lti, Data.Ati);

        database = FirebaseDatabase.getInstance();
        mybus = database.getReference("BusRider");


        // Each change rebuilds Data.arrayBusMap from all children, storing each child key under
        // "key", and updates every bus marker in place.
        busListener = mybus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Data.arrayBusMap.clear();
                dataSnapshot = snapshot;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) child.getValue();
                    map.put("key",child.getKey());
                    Data.arrayBusMap.add(map);
                    addMarker(child.getKey(), map);

                }
                isBusDistance();
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Static so a position can be pushed without an activity instance. It moves the location dot
     * and scrolls the camera to it, keeping the current zoom.
     */
    public static void moveCamera(Double latitude, Double longitude) {
        if (naverMap != null) {
            if(isMyLoc) {
                naverMap.getLocationOverlay().setPosition(new LatLng(latitude, longitude));
                CameraUpdate cameraUpdate1 = CameraUpdate.scrollTo(naverMap.getLocationOverlay().getPosition());
                naverMap.moveCamera(cameraUpdate1);
            }
        }
    }

    /**
     * Launches the companion app by package name if it is installed, else opens its store page;
     * any exception also falls back to the store page. The intent is kept in the activity's intent
     * field.
     */
    public void getCall(String phoneno)
    {
        try {
            //패키지 이름으로 존재 여부 확인.
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.surrogatedriving.calling");
            if(intent == null)
            {
                // 앱이 없으면 플레이 스토어로 이동합니다.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.surrogatedriving.calling"));
                startActivity(intent);
            } else {
                startActivity(intent);
            }
        }catch(Exception e)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.surrogatedriving.calling"));
            startActivity(intent);
        }
    }



    /**
     * Creates or updates the marker for one BusRider child. A known key reuses its marker from
     * markerBus, and a new key records busno in buscode. A positive x places and styles the
     * marker; otherwise the bus is removed from buscode, markerBus and the map.
     */
    private void addMarker(String tempid, Map<String, Object> item) {
        Marker tempMarker = null;
        int ischeck = 0; // 0 = 신규 마커, 1 = 기존 마커
        tempMarker= serachMarker(tempid);
        if(tempMarker!=null){
            ischeck = 1;
        }
        else {
            buscode.put(tempid, (String)item.get("busno"));
            tempMarker = new Marker();
            ischeck = 0;
        }

        // The local selectBusRoutecode hides the field of the same name. The click listener
        // captures this local, together with busname and isBusOn, so each update installs a
        // listener with the latest values.
        String busname = (String)(item.get("busno"));                                       //1 버스번호
        String selectBusRoutecode = (String)(item.get("buscode")); // 2 버스코드
        Double x = Double.parseDouble((String)item.get("x"));
        Double y = Double.parseDouble((String)item.get("y"));
        boolean isBusOn = (boolean)(item.get("isBusOn")); //1 운행
        boolean isFullOn = (boolean)(item.get("isFullOn")); //만석

        // An x of 0 or below is treated as having no position.
        if(x > 0) {
            tempMarker.setPosition(new LatLng(x, y));
            tempMarker.setCaptionText(busname);

            // Full outranks running, so a bus flagged as both shows the full caption.
            if (isFullOn) {
                tempMarker.setIcon(OverlayImage.fromResource(R.drawable.busmarker));
                tempMarker.setCaptionColor(Color.BLUE);
                tempMarker.setSubCaptionText("만석");
                tempMarker.setSubCaptionColor(Color.RED);

            } else if (isBusOn) {
                tempMarker.setIcon(OverlayImage.fromResource(R.drawable.busmarker));
                tempMarker.setCaptionColor(Color.RED);
                tempMarker.setSubCaptionText("운행중");
                tempMarker.setSubCaptionColor(Color.BLUE);

            } else {
                tempMarker.setIcon(OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_gray));
                tempMarker.setCaptionColor(Color.BLUE);
                tempMarker.setSubCaptionText("비운행");
                tempMarker.setSubCaptionColor(Color.LTGRAY);
            }
            tempMarker.setCaptionAlign(com.naver.maps.map.overlay.Align.Top);
            tempMarker.setHideCollidedSymbols(true);
            tempMarker.setWidth(60);
            tempMarker.setHeight(80);


            // The tag is the Firebase key that serachMarker matches on.
            tempMarker.setTag(tempid);

            // Setting a listener replaces the one installed by the previous update of this marker.
            tempMarker.setOnClickListener(new Overlay.OnClickListener() {
                @Override
                public boolean onClick(@NonNull Overlay overlay) {
                    String[] items = new String[] {
                            "(선택)후원하고(01이용권 받음)",
                            "(선택)후원하고(02이용권 받음)",
                            "(선택)후원하고(03이용권 받음)",
                            "(선택)후원하고(04이용권 받음)",
                            "(선택)후원하고(05이용권 받음)",
                            "(선택)후원하고(10이용권 받음)"
                    };
                    new AlertDialog.Builder(MenuActivity.this)
                            .setTitle("후원하기(자발적 선택)\n[공제회 후원]\n[" + busname +"]")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case 0:
                                            priceAddwon = 1000;
                                            break;
                                        case 1:
                                            priceAddwon = 2000;
                                            break;
                                        case 2:
                                            priceAddwon = 3000;
                                            break;
                                        case 3:
                                            priceAddwon = 4000;
                                            break;
                                        case 4:
                                            priceAddwon = 5000;
                                            break;
                                        case 5:
                                            priceAddwon = 10000;
                                            break;
                                    }
                                    handler.sendEmptyMessage(2020);
                                }
                            })
                            .setCancelable(true)
                            .setNegativeButton("[호출존 보기]", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finds the zone whose code matches this bus's buscode and
                                    // shows it the same way the zone picker does; no match does
                                    // nothing.
                                    for(int i=0; i<busnosuncode.length;i++){
                                        System.out.println(busnosuncode[i] +" " +selectBusRoutecode);
                                        if(busnosuncode[i].equals(selectBusRoutecode)) {
                                            ll_nosuntime.setVisibility(View.VISIBLE);
                                            nosuntimetext1.setText(busnosunname[i]);
                                            nosuntimetext.setText("(상첫)"+busupfirsttime[i]+"\n(상막)"+busuplasttiem[i]);
                                            nosuntimetext2.setText("(하첫)"+busdnfirsttime[i]+"\n(하막)"+busdnlasttime[i]);
                                            setDrawRoute(busnosuncode[i], 0);
                                            setDrawStop(busnosuncode[i]);
                                            break;
                                        }
                                    }
                                }
                            })
                            .setNeutralButton("[전화걸기]", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a running bus is called. The number is a fixed prefix
                                    // plus characters 1 to 4 of busname; a shorter name throws,
                                    // and the exception is only logged.
                                    if(isBusOn) {
                                        try {
                                            Util.Calling(MenuActivity.this, "05000000" + busname.substring(1, 5));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        new AlertDialog.Builder(MenuActivity.this)
                                                .setMessage("비운행입니다.")
                                                .setCancelable(false)
                                                .setNeutralButton("닫기", null)
                                                .show();
                                    }
                                }
                            })
                            .setPositiveButton("[호출하기]", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the call request with the bus's Firebase key.
                                    callMyBus(tempid);
                                }
                            })
                            .show();
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });

            // Attached to the map only while isAllCall is on; hidden markers are still updated and
            // listed so visibleMarker can show them later.
            if (isAllCall) {
                tempMarker.setMap(naverMap);
            }
            // Only new markers are appended, so a bus keeps a single entry in markerBus.
            if (ischeck == 0) {
                markerBus.add(tempMarker);
            }

        }else{
            buscode.remove(tempid);
            markerBus.remove(tempMarker);
            tempMarker.setMap(null);
        }



    }

    /**
     * Writes a call request under RiderCallBus with type "2" and "1" for a member or "0"
     * otherwise, then marks the call active. Message 3 redraws the button and writes the rider
     * record, and run() starts the ten-minute timeout.
     */
    public  void callMyBus(String strBuscode){
        String strJung = Data.IS_REAL_USER ? "1" : "0";
        FirebaseDatabase.getInstance().getReference("RiderCallBus").child(strBuscode).setValue(
                new TagAdd2(Data.phoneNumber,Data.sE2_ID, Data.SHUTTLE_LEFT,System.currentTimeMillis(),"2",strJung, Data.CHARGE_LEFT));
        Data.isTakeOn = true;
        handler.sendEmptyMessage(3);
    }
    /**
     * Requests a pass use or charge on a bus through RiderChargeAdd. strTR is "1" only for a
     * member who is within 100 of the bus by Data.calculateDistance, under the use limit, not on
     * Sunday and inside DateUtils.getTimeCheck(0, 5). Every other case sends "2" and shows a
     * reason; strJung says which membership applied.
     */
    public  void callBus(String strBuscode,String strBus, String strGy, String strGx) {


        try {
            String strTR =null;
            String strJung = "0";
            Calendar calendar = Calendar.getInstance();
            // The calendar is moved back eight hours, so the weekday check sees Monday 07:00 as
            // Sunday 23:00 and refuses it as a holiday.
            calendar.add(Calendar.HOUR, -8);
            // Coordinates that are null or "0", or a rider who is not a member, skip every check
            // and send "2" with strJung "0".
            if (strGy!=null &&    !strGy.equals("0") && Data.IS_REAL_USER) {
                double mDistance = Data.calculateDistance(Double.parseDouble(strGy), Double.parseDouble(strGx), Data.Lti,  Data.Ati);
            System.out.println("mDistance : " +mDistance);
                // strJung is set as soon as the rider is close enough, even when a later check
                // turns strTR into "2".
                if (mDistance  < 100) {
                    if (Data.IS_PUBLIC_USER) {
                        strJung = "2";
                    } else {
                        strJung = "1";
                    }
                    if (Data.JungCount < Data.JungLimit) {

                        int week = calendar.get(Calendar.DAY_OF_WEEK);
                        if (week != Calendar.SUNDAY) {
                            if (DateUtils.getTimeCheck(0, 5)) {
                                strTR = "1";
                            }else {
                                if (Data.IS_PUBLIC_USER) {
                                    Toast.makeText(MenuActivity.this, "공제회원 사용 시간이 아닙니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MenuActivity.this, "정회원 사용 시간이 아닙니다.", Toast.LENGTH_SHORT).show();
                                }
                                strTR = "2"; //사용시간아님
                            }
                        } else {
                            if (Data.IS_PUBLIC_USER) {
                                Toast.makeText(MenuActivity.this, "휴일에는 공제회원 사용이 안됩니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MenuActivity.this, "휴일에는 정회원 사용이 안됩니다.", Toast.LENGTH_SHORT).show();
                            }
                            strTR = "2"; //휴일
                        }
                    } else {
                        if (Data.IS_PUBLIC_USER) {
                            Toast.makeText(MenuActivity.this, "공제회원은 3회만 이용가능합니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MenuActivity.this, "정회원은 3회만 이용가능합니다.", Toast.LENGTH_SHORT).show();
                        }
                        strTR = "2"; //월사용건수 제한
                    }
                }else{
                    if (Data.IS_PUBLIC_USER) {
                        Toast.makeText(MenuActivity.this, "공제회원처리는 해당 버스와\n근처에서만 처리됩니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MenuActivity.this, "정회원처리는 해당 버스와\n근처에서만 처리됩니다.", Toast.LENGTH_SHORT).show();
                    }
                    strTR = "2"; //버스와 거리가 멀음
                }
            }else {
                strTR = "2";
            }

            // Written in every case; strTR tells the receiving side whether the membership rules
            // were met.
            FirebaseDatabase.getInstance().getReference("RiderChargeAdd").child(strBuscode).setValue(
                    new TagAdd2(Data.phoneNumber, Data.sE2_ID, Data.SHUTTLE_LEFT, System.currentTimeMillis(), strTR, strJung, Data.CHARGE_LEFT));

            new AlertDialog.Builder(MenuActivity.this)
                    .setMessage(strBus + "이용권사용(충전) 요청되었습니다.\n잠시만 기다려주세요.")
                    .setCancelable(false)
                    .setNeutralButton("닫기", null)
                    .show();

        } catch (Exception e) {
            // Any exception, such as unparsable coordinates, is shown as an error popup with its
            // message.
            popUpMake("오류", e.getMessage());
        }
    }

    /**
     * Linear search by tag; returns null when no marker matches.
     */
    private Marker serachCallMarker(String tag) {
        for (Marker tempMarker : markerCall) {
            if (tempMarker.getTag().equals(tag)) {
                return tempMarker;
            }
        }
        return null;
    }
    private Marker serachKDMarker(String tag) {
        for (Marker tempMarker : markerKDBus) {
            if (tempMarker.getTag().equals(tag)) {
                return tempMarker;
            }
        }
        return null;
    }

    /**
     * Used by addMarker(String, Map) to tell a known bus from a new one.
     */
    private Marker serachMarker(String tag) {
        for (Marker tempMarker : markerBus) {
            if (tempMarker.getTag().equals(tag)) {
                return tempMarker;
            }
        }
        return null;
    }

    /**
     * Counters shared by run() and the handler. isCheckCount times the boarding dialog,
     * isCheckTimeCount counts 200 ms ticks of an active call, and tempTime holds the last whole
     * number of minutes left that triggered a redraw.
     */
    int isCheckCount = 0;
    int isCheckTimeCount = 0;
    int tempTime = 10;
    /**
     * Fetches the shape for a route code through DataParse and draws Data.VBusRoute. guide 0 means
     * a new selection: the old path and stop markers are removed and the camera fits the route.
     * Any other value only redraws the path.
     */
    public void setDrawRoute(String routecode,int guide){

            if(DataParse.getInstance().DataParse("3010", routecode)!=0) {
                popUpMake("메세지", Data.MESSAGE);
                return;
            }
            // Sized before the empty check; with no points and guide 0, the path simply stays
            // detached.
            LatLng[] coords2 = new LatLng[Data.VBusRoute.size()];
            if (guide == 0) {
                path.setMap(null);
                if (marker.size() > 0) {
                    removeAllMarker();
                }
            }
            if (Data.VBusRoute.size() > 0) {
                double[] pointX = new double[Data.VBusRoute.size()];
                double[] pointY = new double[Data.VBusRoute.size()];
                for (int i = 0; i < Data.VBusRoute.size(); i++) {
                    Hashtable temp = (Hashtable) Data.VBusRoute.elementAt(i);
                    coords2[i] = new LatLng(Double.parseDouble((String) temp.get("gx")), Double.parseDouble((String) temp.get("gy")));
                    pointX[i] = Double.parseDouble((String) temp.get("gx"));
                    pointY[i] = Double.parseDouble((String) temp.get("gy"));
                }
                path.setCoords(Arrays.asList(coords2));
                path.setMap(naverMap);
                if (guide == 0) {
                    CameraUpdate cameraUpdate1 = CameraUpdate.fitBounds(new LatLngBounds(
                                    new LatLng(Util.locationCompare(false, pointX), Util.locationCompare(false, pointY)),
                                    new LatLng(Util.locationCompare(true, pointX), Util.locationCompare(true, pointY))),
                            150);
                    naverMap.moveCamera(cameraUpdate1);
                }
            }

    }

    /**
     * Fetches the stops for a route code through DataParse, adds a marker per stop name and fits
     * the camera to the stops, replacing the fit that setDrawRoute made.
     */
    public void setDrawStop(String routecode) {
        if(DataParse.getInstance().DataParse("3020", routecode)!=0) {
            popUpMake("메세지", Data.MESSAGE);
            return;
        }
        if (Data.VBusStop.size() > 0) {
            double[] pointX = new double[Data.VBusStop.size()];
            double[] pointY = new double[Data.VBusStop.size()];
            for (int i = 0; i < Data.VBusStop.size(); i++) {
                Hashtable temp = (Hashtable) Data.VBusStop.elementAt(i);
                Marker _marker = new Marker();
                _marker.setTag((String) temp.get("name"));
                _marker.setCaptionText((String) temp.get("name"));
                _marker.setCaptionAlign(com.naver.maps.map.overlay.Align.Top);
                pointX[i] = Double.parseDouble((String) temp.get("gx"));
                pointY[i] = Double.parseDouble((String) temp.get("gy"));
                _marker.setPosition(new LatLng(Double.parseDouble((String) temp.get("gx")), Double.parseDouble((String) temp.get("gy"))));
                addMarker(_marker);
            }
            CameraUpdate cameraUpdate1 = CameraUpdate.fitBounds(new LatLngBounds(
                            new LatLng(Util.locationCompare(false, pointX), Util.locationCompare(false, pointY)),
                            new LatLng(Util.locationCompare(true, pointX), Util.locationCompare(true, pointY))),
                    150);
            naverMap.moveCamera(cameraUpdate1);
        }
    }


    /**
     * Background loop ticking every 200 ms until isThread is cleared; it never touches views and
     * only sends what codes to handler.
     */
    @Override
    public void run() {
        while (isThread) {
            if(Data.isTakeOn) {
                // 200ms 주기이므로 5회가 1초, 호출 후 600초가 지나면 자동 취소
                isCheckTimeCount++;
                // isCheckTimeCount/5 is the elapsed seconds, and beyond 600 the call is cancelled.
                // Otherwise the minutes left are (600 - seconds)/60: at 60 s this is 9, below
                // tempTime 10, so message 3 fires once at each minute boundary.
                if(isCheckTimeCount /5 >600){
                    Data.isTakeOn = false;
                    handler.sendEmptyMessage(3);
                }else if((600-isCheckTimeCount/5)/60 < tempTime){
                    tempTime = (600-isCheckTimeCount/5)/60;
                    handler.sendEmptyMessage(3);
                }
            }
            // The post-increment compares the old value, so message 100 goes out once every 151
            // ticks, about 30 seconds; the counter is static and shared.
            if (threadCount++ == 150) {
                handler.sendEmptyMessage(100);
                threadCount = 0;
            }
            if (isCheck) {
                handler.sendEmptyMessage(1001);
                // Counts ticks while the dialog is open; on the sixteenth tick, about 3.2 seconds
                // in, message 1002 closes it.
                if (isCheckCount++ >= 15) {
                    handler.sendEmptyMessage(1002);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs an update check on a background thread behind a progress dialog. Parameter 0 compares
     * Data.MDCODE with the MD5 reported for clubBus and updates only when they differ; parameter 1
     * updates at once. The outcome in ispd is acted on in onProgressUpdate on the main thread.
     */
    private class FullTask extends AsyncTask<Integer, Integer, String> {
        boolean ispd = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // One ProgressDialog is shared by every task, so a follow-up task reuses the dialog
            // created by the first.
            if (pd == null) {
                pd = new ProgressDialog(MenuActivity.this);
            }
            pd.setMessage("업데이트 확인중입니다.");
            pd.setCancelable(false);
            pd.show();


        }
        @Override
        protected String doInBackground(Integer... value) {
            switch (value[0]) {
                case 0:
                    //version check
                    if (!Data.MDCODE.equals(UdateClient.getInstance().getMd5("clubBus"))) {
                        pd.setMessage("업데이트 중입니다.");
                        ispd = UdateClient.getInstance().UdateStart("clubBus", MenuActivity.this);
                    }else{
                        ispd = true;
                    }
                    break;
                case 1:
                    //download
                    pd.setMessage("업데이트 중입니다.");
                    ispd = UdateClient.getInstance().UdateStart("clubBus", MenuActivity.this);
                    break;
            }
            publishProgress();
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // A successful step refreshes the balance; otherwise a new task runs the update step
            // with parameter 1.
            if(ispd) {
                handler.sendEmptyMessage(5010);
            }else{
                new FullTask().execute(1);
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a dialog that is still showing is dismissed.
            if (pd.isShowing())
                pd.dismiss();
        }
    }

}
