/*
 * Opens the ZXing scanner at launch, matches the scanned code to a bus in Data.arrayBusMap, and
 * writes a ride or charge request for that bus to Firebase. onCreate dims the window and starts
 * the scan. onActivityResult splits the code into a key and bus name, looks the bus up with
 * getBus, and passes its x and y to callBus. callBus sets the membership and result codes from
 * Data's location, user flags and usage counters, writes a TagAdd2 record under
 * RiderChargeAdd/key, and shows a dialog that finishes the activity when closed.
 */
package com.evrolor.clubbususer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evrolor.clubbususer.util.DateUtils;

import java.util.Calendar;
import java.util.Map;

public class ScanQR extends AppCompatActivity {

    private IntentIntegrator qrScan;
    public static String TAG = "ScanQR1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_q_r);

        //밝기 조절 함수
        setScreenBrightness(0.7f);

        // The scanner runs as its own activity and its result returns through onActivityResult;
        // orientation is left unlocked.
        qrScan = new IntentIntegrator(this);
        qrScan.setOrientationLocked(false);
        qrScan.setPrompt("QR코드를 사각형 안에 넣어주세요.");
        qrScan.initiateScan();
    }

    /**
     * Changes brightness only for this activity's window through its layout params; 0.7 is a
     * fraction of full brightness.
     */
    private void setScreenBrightness( float brightness ) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes( layoutParams );
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those go to super.
        IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, intent );

        if( result != null ) {
            // Null contents mean the scan was cancelled, so the screen closes without sending a
            // request.
            if( result.getContents() == null ) {
                finish();
            } else {
                String key ="";
                String busName ="";
                Log.d( TAG, result.getContents() );
                String[] txtResAry = new String[5];
                try {
                    // The expected format is "key/busName": "A1/12" gives key "A1" and name "12".
                    // Without a "/", the split yields one element and index 1 throws. The catch
                    // then uses the whole text as the key and takes the name from the bus map's
                    // "busno" entry.
                    txtResAry = result.getContents().split("/");
                    key = txtResAry[0];
                    busName = txtResAry[1];
                }catch (Exception e){
                    e.printStackTrace();
                    key = result.getContents();
                    busName = getBus(key) == null ? null : getBus(key).get("busno");
                }
                // A key that is not in the bus list stops here with a toast, so callBus only runs
                // for known buses.
                if (getBus(key) == null) {
                    Toast.makeText(this, "버스를 찾지못했습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                callBus(key, busName, getBus(key).get("x"), getBus(key).get("y"));
            }
        } else {
            super.onActivityResult( requestCode, resultCode, intent );
        }
    }

    public void callBus(String key, final String busName, String x, String y) {
        // public_user stays "0" unless the rider is in range. is_result becomes "1" only when
        // every check passes and "2" otherwise.
        String public_user = "0";
        String is_result;
        try{
            //날짜
            Calendar cal = Calendar.getInstance();
            // Moves the clock back eight hours before the day-of-week test, so 05:00 on Monday
            // still counts as Sunday and is refused.
            cal.add(Calendar.HOUR,-8);

            // Bus coordinates that are null or "0", or a user without Data.IS_REAL_USER, skip all
            // checks and give result "2" with no toast.
            if((x != null && !x.equals("0")) && Data.IS_REAL_USER){
                // The bus x/y from the bus map are compared with the device position in Data.Lti
                // and Data.Ati; a parse failure falls to the catch and shows the exception
                // message.
                double getDistance = Data.calculateDistance(Double.parseDouble(x), Double.parseDouble(y), Data.Lti, Data.Ati);
                if(getDistance < 100){
                    if(Data.IS_PUBLIC_USER){
                        public_user = "2";
                    }else{
                        public_user = "1";
                    }
                    // With a JungLimit of 2, counts 0 and 1 pass and a count of 2 is refused.
                    if(Data.JungCount < Data.JungLimit ){
                        if(cal.get(Calendar.DAY_OF_WEEK)  != Calendar.SUNDAY) {
                            // DateUtils.getTimeCheck(0,5) decides the allowed hours; outside them
                            // the result is "2".
                            if (DateUtils.getTimeCheck(0,5)) {
                                is_result = "1";
                            } else {
                                if (Data.IS_PUBLIC_USER) {
                                    Toast.makeText(this, "공제회원 사용 시간이 아닙니다.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(this, "정회원 사용 시간이 아닙니다.", Toast.LENGTH_SHORT).show();
                                }
                                is_result = "2";
                            }
                        } else {
                            if (Data.IS_PUBLIC_USER) {
                                Toast.makeText(this, "휴일에는 공제회원 사용이 안됩니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, "휴일에는 정회원 사용이 안됩니다.", Toast.LENGTH_SHORT).show();
                            }
                            is_result = "2";
                        }
                    }else {
                        //사용 한도 초과

                        if (Data.IS_PUBLIC_USER) {
                            Toast.makeText(this, "공제회원은 2회만 이용가능합니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "정회원은 2회만 이용가능합니다.", Toast.LENGTH_SHORT).show();
                        }
                        is_result = "2";
                    }
                }else{
                    //거리 100m 가 넘었을 때,
                    if(Data.IS_PUBLIC_USER){
                        Toast.makeText(this, "공제회원처리는 해당 버스와\n근처에서만 처리됩니다.", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, "정회원처리는 해당 버스와\n근처에서만 처리됩니다.", Toast.LENGTH_SHORT).show();
                    }
                    is_result = "2";
                }
            }else{
                is_result = "2";
            }

            // The record is written whatever is_result is and replaces any earlier value at
            // RiderChargeAdd/key. It carries the phone number, ID, remaining shuttle and charge
            // values, the timestamp and both codes.
            FirebaseDatabase.getInstance().getReference("RiderChargeAdd").child(key).setValue(new TagAdd2(Data.phoneNumber,Data.sE2_ID,Data.SHUTTLE_LEFT,System.currentTimeMillis(),is_result,public_user,Data.CHARGE_LEFT));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScanQR.this);
            alertDialog.setMessage(busName+"이용권사용(충전) 요청되었습니다.\n잠시만 기다려주세요.").setCancelable(false).setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    finish();
                }
            }).show();
        }catch (Exception e){
            ScanQR.this.popUpMake("오류",e.getMessage());
        }
    }

    /**
     * Searches Data.arrayBusMap in order by its "key" entry and returns the first match, or null
     * when none matches.
     */
    private Map<String, String> getBus(String key){
        Map<String, String> map = null;
        for ( Map<String, String> tmp : Data.arrayBusMap) {
            if( tmp.get("key").equals(key)) {
                map = tmp;
                break;
            }
        }
        return map;
    }

    public void popUpMake(String TITLE,String MESSAGE) {

        // After more than two errors, the network-unstable message only raises Data.ERROR_COUNT
        // and shows no dialog.
        if( (MESSAGE.startsWith("네트워크가 불안정합니다. 다시 시도하세요.")) && Data.ERROR_COUNT > 2) {
            Data.ERROR_COUNT = Data.ERROR_COUNT + 1;
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScanQR.this);
        // Setting Dialog Title
        // Setting Dialog Message
        alertDialog.setTitle(TITLE).setMessage(MESSAGE).setCancelable(false). setNeutralButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                Data.isPopUp = false;
                return;
            }
        }).show();
    }
}
