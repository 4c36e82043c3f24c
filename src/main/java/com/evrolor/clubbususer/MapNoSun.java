/*
 * Shows shuttle routes on a map page inside a WebView and draws them by running JavaScript
 * functions in that page. onCreate loads the page, asks DataParse for the route list and builds
 * one button per route into ll_busbtn. Tapping a route button, or picking a name in the list
 * dialog, clears the map, fetches that route's points and stops, and passes them to Draw_Route and
 * Draw_Point. Route codes and names share an index, so position i in both arrays is the same
 * route. Values from parsed data pass through jsNumber or jsEscape before they go into a
 * JavaScript URL.
 */
package com.evrolor.clubbususer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Hashtable;

public class MapNoSun extends AppCompatActivity {
    LinearLayout ll_busbtn;

    WebView wv;
    Button btn_nosuninfo;
    Button btn_nosunno;

    /**
     * Filled in parallel from Data.VBusNosunList in onCreate; both stay null if the list request
     * fails.
     */
    String []busnosunname;
    String []busnosuncode;
    /**
     * Static progress marker: onCreate sets it to 0, a route click sets 1 before the route line
     * and 2 before the stops, and each finished page load raises it by one.
     */
    static int selectNosun;

    Button []btn_nosun;
    //노선수정
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            // Only btn_nosunno has a case, so a click on btn_nosuninfo, which also uses this
            // listener, takes no action here.
            switch (v.getId()) {
                case R.id.btn_nosunno:
                    new AlertDialog.Builder(MapNoSun.this).setTitle("노선리스트")
                            .setItems(busnosunname, new DialogInterface.OnClickListener() {
                                // Runs the same steps as a route button built in onCreate, with
                                // which as the index into busnosunname and busnosuncode.
                                public void onClick(DialogInterface dialog, final int which) {

                                    //노선(좌표) 표시
                                    selectNosun = 1;
                                    // The map is cleared before the data request, so a failed
                                    // request leaves an empty map and the popup.
                                    wv.loadUrl("javascript:Clear_All()");
                                    btn_nosuninfo.setText(busnosunname[which]);
                                    // A nonzero result counts as failure: the popup shows
                                    // Data.MESSAGE and nothing is drawn for this route.
                                    if (DataParse.getInstance().DataParse("3010",busnosuncode[which])!=0) {
                                        popUpMake("메세지", Data.MESSAGE);
                                        return;
                                    }
                                    String strLine = "";
                                    // 배열을 돌면서 화면에 버스별 표시
                                    for (int i = 0; i < Data.VBusRoute.size(); i++) {
                                        Hashtable r = (Hashtable) Data.VBusRoute.elementAt(i);
                                        // 2개의 좌표가 붙기 때문에 콤마(,)를 넣음
                                        if (i != 0) strLine += ",";
                                        strLine += jsNumber((String) r.get("gx"));
                                        strLine += ",";
                                        strLine += jsNumber((String) r.get("gy"));
                                    }
                                    System.out.println("Draw_Route : " + strLine);
                                    // The whole list goes in as one quoted string; jsNumber leaves
                                    // only numbers or null in it, so no quote can end the literal
                                    // early.
                                    wv.loadUrl("javascript:Draw_Route('" + strLine + "')");

                                    // Set before the stop request, so the counter shows how far
                                    // drawing got if the request fails.
                                    selectNosun = 2;
                                    if (DataParse.getInstance().DataParse("3020", busnosuncode[which])!=0) {
                                        popUpMake("메세지", Data.MESSAGE);
                                        return;
                                    }
                                    //+ Draw_Point
                                    for (int i = 0; i < Data.VBusStop.size(); i++) {
                                        Hashtable r = (Hashtable) Data.VBusStop.elementAt(i);
                                        // One JavaScript call per stop; the name is escaped
                                        // because it sits inside single quotes.
                                        wv.loadUrl("javascript:Draw_Point('" + jsEscape((String) r.get("name")) + "'," + jsNumber((String) r.get("gx")) + "," + jsNumber((String) r.get("gy")) + ")");
                                    }
                                }
                            }).setCancelable(false) //뒤로가기 버튼 동작 false
                            .setNeutralButton("확인", null).show();

                    break;
            }

        }
    }; //노선수정END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weblayout);

        //WebView setting
        ll_busbtn = findViewById(R.id.ll_busbtn);
        wv = findViewById(R.id.webview);
        // JavaScript must be enabled, since every drawing step runs through javascript: URLs.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        selectNosun=0;

        wv.loadUrl("http://map.example/shuttle/MapShowRoute.php");
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                System.out.println("selectNosun : " + selectNosun);
                // Counts finished page loads on top of whatever value the click handlers last set.
                selectNosun++;
                wv.invalidate();
            }
        });

        btn_nosuninfo = findViewById(R.id.btn_nosuninfo);
        btn_nosunno = findViewById(R.id.btn_nosunno);

        btn_nosunno.setOnClickListener(click);
        btn_nosuninfo.setOnClickListener(click);

        // On failure the method returns before any route button exists, leaving the name and code
        // arrays null.
        if (DataParse.getInstance().DataParse("3000")!=0) {
            popUpMake("메세지", Data.MESSAGE);
            return;
        }
        // Arrays are sized from the list, so an empty list gives no buttons and an empty dialog
        // list.
        busnosunname = new String[Data.VBusNosunList.size() ];
        busnosuncode = new String[Data.VBusNosunList.size() ];
        btn_nosun = new Button[busnosunname.length];

        for (int i = 0; i < Data.VBusNosunList.size(); i++) {
            Hashtable h = (Hashtable) Data.VBusNosunList.elementAt(i);
            busnosuncode[i] = (String) h.get("route_code");
            busnosunname[i] = (String) h.get("route_name");

            btn_nosun[i] = new Button(this);
            btn_nosun[i].setBackgroundResource(R.drawable.btn_close);
            btn_nosun[i].setTextColor(Color.WHITE);
            btn_nosun[i].setText(busnosunname[i]);

            // A final copy of i is needed because the anonymous listener below can only capture a
            // final or effectively final local, and the loop variable changes.
            final int no_i = i;
            ll_busbtn.addView(btn_nosun[i], LinearLayout.LayoutParams.WRAP_CONTENT);
            // Copies the params set by addView into margin params of 10, 10, 10 and 15 pixels
            // (left, top, right, bottom), then installs them as LinearLayout params.
            ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(btn_nosun[i].getLayoutParams());
            margin.setMargins(10, 10, 10, 15);
            btn_nosun[i].setLayoutParams(new  LinearLayout.LayoutParams(margin));

            btn_nosun[no_i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same steps as the list dialog handler; a change to one should be made to
                    // both.
                    selectNosun = 1;
                    wv.loadUrl("javascript:Clear_All()");
                    btn_nosuninfo.setText(busnosunname[no_i]);

                    if (DataParse.getInstance().DataParse("3010",busnosuncode[no_i])!=0) {
                        popUpMake("메세지", Data.MESSAGE);
                        return;
                    }

                    String strLine = "";
                    // 배열을 돌면서 화면에 버스별 표시
                    for (int i = 0; i < Data.VBusRoute.size(); i++) {
                        Hashtable r = (Hashtable) Data.VBusRoute.elementAt(i);
                        // 2개의 좌표가 붙기 때문에 콤마(,)를 넣음
                        if (i != 0) strLine += ",";
                        strLine += jsNumber((String) r.get("gx"));
                        strLine += ",";
                        strLine += jsNumber((String) r.get("gy"));
                    }
                    System.out.println("Draw_Route : " + strLine);
                    wv.loadUrl("javascript:Draw_Route('" + strLine + "')");

                    selectNosun = 2;
                    if (DataParse.getInstance().DataParse("3020", busnosuncode[no_i])!=0) {
                        popUpMake("메세지", Data.MESSAGE);
                        return;
                    }
                    //+ Draw_Point
                    for (int i = 0; i < Data.VBusStop.size(); i++) {
                        Hashtable r = (Hashtable) Data.VBusStop.elementAt(i);
                        wv.loadUrl("javascript:Draw_Point('" + jsEscape((String) r.get("name")) + "'," + jsNumber((String) r.get("gx")) + "," + jsNumber((String) r.get("gy")) + ")");
                    }
                }
            });
        }//for
    }//ONcREATE

    // 자바스크립트 문자열 리터럴 안에 넣기 위해 역슬래시와 작은따옴표를 이스케이프
    private static String jsEscape(String s) {
        // Null passes through, so the concatenation writes the text null as the quoted name.
        if (s == null) return null;
        // Backslashes are doubled first; doing quotes first would double the backslash just added.
        // Example: a'b\c becomes a\'b\\c.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    // 좌표값을 숫자로 확인한 뒤 자바스크립트에 넣음
    private static String jsNumber(String s) {
        // Missing or non-numeric values become the JavaScript literal null instead of raw text.
        if (s == null) return "null";
        try {
            // Used only as a check; the parsed value is discarded and the trimmed original text is
            // returned, so " 37.5 " becomes "37.5".
            Double.parseDouble(s);
            return s.trim();
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    public void onBackPressed() { super.onBackPressed(); }   //하드웨어 뒤로가기

    //팝업창용 함수
    public void popUpMake(String title, String message){
        // For the network-unstable message once Data.ERROR_COUNT is above 2, the count grows and
        // no dialog appears; at 2 or below the dialog shows and this method leaves the count
        // unchanged.
        if(message.startsWith("네트워크가 불안정합니다. 다시 시도하세요.") && Data.ERROR_COUNT > 2){
            Data.ERROR_COUNT++;
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Data.isPopUp is cleared when the user confirms; this method never sets
                        // it to true.
                        Data.isPopUp = false;
                    }
                }).show();
    }

}//END
