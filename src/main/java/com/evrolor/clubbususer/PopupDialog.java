/*
 * Builds four untitled, non-cancelable dialogs for one context and shows three of them on demand:
 * a call offer with a per-second countdown, a numeric keypad for picking a bus, and a driver
 * profile with a face-cropped photo. The call offer reads its fields from CallRoute.CallMap,
 * starts a background countdown through setTimeCount, and on accept writes a CallDataLog to
 * Firestore under CallData/date/phone number/timestamp. The static isThread flag is shared by the
 * countdown thread and the button handlers: each offer button clears it to stop the countdown, and
 * getBecharTest refuses to open while it is set. The context is cast to MenuActivity for sound,
 * UI-thread posting, callBus and speech, so it must be one.
 */
package com.evrolor.clubbususer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.evrolor.clubbususer.call.CallDataLog;
import com.evrolor.clubbususer.call.CallRoute;
import com.evrolor.clubbususer.data.Insurance;
import com.evrolor.clubbususer.data.MyInfo;

import java.text.SimpleDateFormat;
import java.util.Map;

public class PopupDialog {

    TextView textTimeView = null;

    Dialog becharDialog;
    Dialog requestDialog;
    Dialog phoneDialog;

    Dialog myInfoDialog;
    Context context;
    /**
     * Static, so it is shared by every instance; true while a countdown runs, cleared by the offer
     * buttons or by the thread itself when time runs out.
     */
    static volatile boolean isThread;
    /**
     * Seconds left in the running countdown, decremented by the countdown thread once per pass.
     */
    int tempint = 0;

    /**
     * The newest countdown thread; older threads compare themselves against it and leave their
     * loop.
     */
    Thread thread = null;
    /**
     * Set to 1 when the test offer opens and to 0 whenever a countdown thread leaves its loop.
     */
    int closetime = 1;

    /**
     * Shared instance, replaced by getPopupDialog when the context changes.
     */
    static public PopupDialog popupDialog;
    /**
     * The instance is kept while callers pass the same context; a new context, such as a
     * recreated activity, gets new dialogs.
     */
    static public  PopupDialog getPopupDialog(Context context){
        if(popupDialog == null || popupDialog.context != context){
            popupDialog = new PopupDialog(context);
        }
        return popupDialog;
    }
    /**
     * Each dialog is built once per instance and reused. With setCancelable(false), back and
     * outside taps do not close them, so they close only through their own buttons or the
     * countdown.
     */
    public PopupDialog(Context context){
        this.context = context;

        becharDialog = new Dialog(context);       // Dialog 초기화
        becharDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목없게
        becharDialog.setContentView(R.layout.popup_becha);
        becharDialog.setCancelable(false);

        requestDialog = new Dialog(context);       // Dialog 초기화
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목없게
        requestDialog.setContentView(R.layout.popup_request);
        requestDialog.setCancelable(false);

        phoneDialog = new Dialog(context);       // Dialog 초기화
        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목없게
        phoneDialog.setContentView(R.layout.popup_phoneno);
        phoneDialog.setCancelable(false);

        myInfoDialog = new Dialog(context);       // Dialog 초기화
        myInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목없게
        myInfoDialog.setContentView(R.layout.popup_my);
        myInfoDialog.setCancelable(false);
    }

    /**
     * The value counts down once per 1000 ms sleep. Trace for 11: after the first sleep it is 10
     * and the label shows 10; after the eleventh it is 0, which still plays the sound and shows 0;
     * after the twelfth it is -1 and the dialog is dismissed.
     */
    void setTimeCount(int mstime){
        // Set before the thread starts so the loop runs; getBecharTest also reads it to block a
        // second offer.
        isThread = true;

        tempint = mstime;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The flag is read only at the top of each pass. After a button clears it, the
                // thread finishes the current pass (sleep, decrement, sound, label) before
                // leaving.
                while (isThread){

                    try {
                        Thread.sleep(1000);
                        // A newer countdown took over while this one slept.
                        if (thread != Thread.currentThread()) break;
                        tempint--;
                    } catch (InterruptedException e) {
                        // An interrupt ends this thread with an unchecked exception rather than a
                        // normal exit.
                        throw new RuntimeException(e);
                    }
                    // Time is up: close the offer without any Firestore write.
                    if(tempint < 0){
                        becharDialog.dismiss();
                        // Clearing the flag lets getBecharTest open the offer again.
                        isThread = false;
                        break;
                    }else{
                        // One sound per second while time remains; needs the context to be a
                        // MenuActivity.
                        Sound.getInstance((MenuActivity) context).play();
                    }
                    // Built before posting so the lambda captures a fixed copy; views may only be
                    // changed on the UI thread, hence runOnUiThread.
                    String timeText = "남은시간 : "+tempint+" 초";
                    ((MenuActivity) context).runOnUiThread(() -> ((TextView)becharDialog.findViewById(R.id.tv_time)).setText(timeText));
                    System.out.println("tempint : "+tempint);
                }
                // Reached from every loop exit, including a thread that was replaced by a newer
                // one.
                closetime =  0;
            }
        };
        // The field is replaced before start, so any earlier thread sees the mismatch after its
        // next sleep and stops.
        thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Fills the offer with a fixed sample address and amounts, then uses the same countdown and
     * buttons as getBechar. Accept writes to Firestore only when Data.IS_DEBUG is true.
     */
    public void getBecharTest(){

        // While a countdown is running, a toast is shown and the dialog stays as it is.
        if(isThread){
            System.out.println("thread : "+thread.getState());
            Toast.makeText(context,"잠시 후 시도해주세요",Toast.LENGTH_SHORT).show();
            return;
        }
        closetime = 1;

        // Also captured by the accept handler as the logged address.
        String str = "상동 홈플러스\n부천시 원미구 원미동";
        ((TextView)becharDialog.findViewById(R.id.tv_adress)).setText(str);
        ((TextView)becharDialog.findViewById(R.id.tv_start)).setText("금액 : 10,000"+"\n"+"수수료 : 1,000");

        textTimeView = ((TextView)becharDialog.findViewById(R.id.tv_time));
        textTimeView.setText("남은시간 : 10"+" 초");

        // Passing 11 lets the label go down to 0 before the dismiss at -1 (see setTimeCount).
        setTimeCount(10+1);

        becharDialog.findViewById(R.id.btn_menu01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Data.IS_DEBUG){

                    // Uses the sample amounts and the orgno currently in CallRoute.CallMap.
                    CallDataLog callDataLog = new CallDataLog(Data.sE2_ID, str,"2,000","10,000",CallRoute.CallMap.get("orgno"));


                    String error = callDataLog.getMemo();

                    System.out.println("Error : "+error);

                    SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat tFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                    // Path is CallData/{yyyyMMdd}/{phone number}/{yyyyMMddHHmmss}. set() replaces
                    // the document, so two accepts within the same second from one phone share one
                    // document.
                    FirebaseFirestore.getInstance()
                            .collection("CallData")
                            .document(dFormat.format(System.currentTimeMillis()))
                            .collection(Data.phoneNumber)
                            .document(tFormat.format(System.currentTimeMillis()))
                            .set(callDataLog).addOnCompleteListener(t ->{
                                System.out.println("Error succes : "+t.toString());

                            }).addOnFailureListener(e ->{

                                System.out.println("Error : "+e.fillInStackTrace());
                            }).addOnCompleteListener(t ->{
                                System.out.println("Error : "+t.toString());

                            });

                }
                // Runs right after set() is queued, so the dialog closes without waiting for the
                // Firestore result; the listeners only log.
                isThread = false;
                becharDialog.dismiss();
            }
        });
        // Decline: stops the countdown and closes the offer with no write; btn_menu03 does the
        // same.
        becharDialog.findViewById(R.id.btn_menu02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThread = false;
                becharDialog.dismiss();
            }
        });
        becharDialog.findViewById(R.id.btn_menu03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThread = false;
                becharDialog.dismiss();
            }
        });
        becharDialog.show();
    }

    /**
     * Fills the offer from CallRoute.CallMap. Integer.parseInt throws if "count" or "time" is
     * missing or not a number. setOnClickListener replaces the handlers set by any earlier call.
     */
    public void getBechar(){

        int count = Integer.parseInt(CallRoute.CallMap.get("count"));
        String preStr = "";
        // Each pass appends the detail line, a newline, then si, gu and dong with 시, 구 and 동
        // suffixes. A count of 0 or less leaves the address empty.
        for(int i=0;i<count;i++){
            String sangse = CallRoute.CallMap.get("sangse");
            String temphead = CallRoute.CallMap.get("si")+"시 "+CallRoute.CallMap.get("gu")+"구 "+CallRoute.CallMap.get("dong")+"동";
            preStr = preStr + sangse+"\n"+temphead;
        }

        // A copy that is never reassigned, so the accept lambda can capture it; preStr changes
        // inside the loop.
        String finalTempStr = preStr;
        ((TextView)becharDialog.findViewById(R.id.tv_adress)).setText(finalTempStr);

        String tempstr2 = "금액 : "+CallRoute.CallMap.get("price")+"\n"+"수수료 : "+CallRoute.CallMap.get("riderfee");
        ((TextView)becharDialog.findViewById(R.id.tv_start)).setText(tempstr2);

        ((TextView)becharDialog.findViewById(R.id.tv_time)).setText("남은시간 : "+CallRoute.CallMap.get("time")+" 초");
        // No isThread guard here. If a countdown is already running, the new thread takes over the
        // thread field and the old one stops after its next sleep.
        setTimeCount(1+Integer.parseInt(CallRoute.CallMap.get("time")));

        becharDialog.findViewById(R.id.btn_menu01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Price and fee are read again when accept is tapped, so the log gets the map's
                // values at that moment. The address is the string built when the dialog opened.
                String price     = CallRoute.CallMap.get("price");
                String riderfee  = CallRoute.CallMap.get("riderfee");

                CallDataLog callDataLog = new CallDataLog(Data.sE2_ID, finalTempStr,riderfee,price,CallRoute.CallMap.get("orgno"));

                SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat tFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                // Same path layout as the test offer. No listeners are attached, so the result of
                // the write is not checked.
                FirebaseFirestore.getInstance()
                        .collection("CallData")
                        .document(dFormat.format(System.currentTimeMillis()))
                        .collection(Data.phoneNumber)
                        .document(tFormat.format(System.currentTimeMillis()))
                        .set(callDataLog);
                isThread = false;
                becharDialog.dismiss();
            }
        });
        // Both decline buttons only stop the countdown and close.
        becharDialog.findViewById(R.id.btn_menu02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThread = false;
                becharDialog.dismiss();
            }
        });
        becharDialog.findViewById(R.id.btn_menu03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThread = false;
                becharDialog.dismiss();
            }
        });
        becharDialog.show();
    }

    /**
     * A keypad where each digit button appends to tv_reno. Clear empties it, close empties it and
     * dismisses, and OK looks the entry up with getBus. Listeners are set again on every call,
     * replacing the old ones.
     */
    public void getRequest(){

        System.out.println("busno : getRequest()");

        final TextView reno = requestDialog.findViewById(R.id.tv_reno);
        // Cleared so an entry left from an earlier opening does not show.
        reno.setText("");

        requestDialog.findViewById(R.id.btn_close).setOnClickListener(v -> {
            reno.setText("");
            requestDialog.dismiss();
        });

        requestDialog.findViewById(R.id.btn_clear).setOnClickListener(v -> {
            reno.setText("");
        });

        requestDialog.findViewById(R.id.tv_no0).setOnClickListener(v -> {
            reno.setText(reno.getText()+"0");
        });
        requestDialog.findViewById(R.id.tv_no1).setOnClickListener(v -> {
            reno.setText(reno.getText()+"1");
        });
        requestDialog.findViewById(R.id.tv_no2).setOnClickListener(v -> {
            reno.setText(reno.getText()+"2");
        });
        requestDialog.findViewById(R.id.tv_no3).setOnClickListener(v -> {
            reno.setText(reno.getText()+"3");
        });
        requestDialog.findViewById(R.id.tv_no4).setOnClickListener(v -> {
            reno.setText(reno.getText()+"4");
        });
        requestDialog.findViewById(R.id.tv_no5).setOnClickListener(v -> {
            reno.setText(reno.getText()+"5");
        });
        requestDialog.findViewById(R.id.tv_no6).setOnClickListener(v -> {
            reno.setText(reno.getText()+"6");
        });
        requestDialog.findViewById(R.id.tv_no7).setOnClickListener(v -> {
            reno.setText(reno.getText()+"7");
        });
        requestDialog.findViewById(R.id.tv_no8).setOnClickListener(v -> {
            reno.setText(reno.getText()+"8");
        });
        requestDialog.findViewById(R.id.tv_no9).setOnClickListener(v -> {
            reno.setText(reno.getText()+"9");
        });

        /**
         * 확인버튼
         */
        requestDialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {

            Map<String,String> map = getBus(reno.getText().toString());
            // On a match, key, busno, x and y go to MenuActivity.callBus and the dialog closes.
            // Otherwise it stays open with the entry kept for another try, and the message is
            // shown as a toast and also spoken.
            if(map != null){

                System.out.println("busno callBus : "+map.get("busno").toString());

                ((MenuActivity)context).callBus(map.get("key"),map.get("busno"),map.get("x"),map.get("y"));
                reno.setText("");
                requestDialog.dismiss();
            }else{
                Toast.makeText(context, "버스를 찾지못했습니다.", Toast.LENGTH_SHORT).show();
                ((MenuActivity)context).startTTs("버스를 찾지못했습니다.");
            }
        });

        requestDialog.show();
    }



    /**
     * Everything inside the try can throw: a null license makes equals throw, and a non-numeric
     * insurance index makes parseInt throw. Any exception replaces the text with an error message,
     * and the dialog is still shown.
     */
    public void getMyInfo(MyInfo myInfo){

        try {
            /**
             * 면허종류 ---------------------------------------------------------------------
             */
            String typestr = "1종";
            // Any code other than the three listed, including unknown ones, keeps the default
            // label.
            if (myInfo.getDR_LICENSE().equals("13601")) {
                typestr = "2종";
            } else if (myInfo.getDR_LICENSE().equals("13603")) {
                typestr = "대형";
            } else if (myInfo.getDR_LICENSE().equals("13604")) {
                typestr = "특수";
            }
            System.out.println(" myInfo.getDR_INSU1_INFO()  : "+myInfo.getDR_INSU1_INFO());
            System.out.println(" myInfo.getDR_INSU1()  : "+myInfo.getDR_INSU1());

            String insuCorp = myInfo.getDR_INSU1();
            String insuInfo = myInfo.getDR_INSU1_INFO();

            String insuCorpName = "";
            String insuInfoName = "";

            // An empty index leaves its label blank and skips the lookup.
            if(!insuCorp.isEmpty()){
                int index = Integer.parseInt(insuCorp);
                insuCorpName = Insurance.getInsuranceCorp(index);
            }
            if(!insuInfo.isEmpty()){
                int index = Integer.parseInt(insuInfo);
                insuInfoName = Insurance.getInsuranceCorp(index);
            }
            // Glide loads the photo asynchronously, so the result usually arrives after the dialog
            // is shown. The photo view changes only if a face is found. onLoadCleared has nothing
            // to release because the bitmap is handed straight to detection.
            Glide.with(context).asBitmap().load(myInfo.getDR_FILE()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    detectFaceAndCrop(resource, ((ImageView) myInfoDialog.findViewById(R.id.myimage)));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });

            // Filled right after the photo load starts, without waiting for it.
            String text = "이 름 : " + myInfo.getDR_NAME() + "\n"
                    + "면허종류 : " + typestr
                    + "\n" + "면허번호 : " + myInfo.getDR_LICENSE_NO()
                    + "\n" + "보험종류 : "+insuCorpName
                    + "\n" + "증권종류 : "+insuInfoName
                    + "\n" + "증권번호 : " + myInfo.getDR_INSU1_NO()
                    + "\n" + "회 사 명 : " + myInfo.getBC_NAME()
                    + "\n" + "등록일자 : " + myInfo.getDR_REGDATE()
                    + "\n" + "\n"+"회원기간 : " + myInfo.getDR_MEM_EDATE() + " 까지";


            ((TextView) myInfoDialog.findViewById(R.id.txtmy)).setText(text);

        }catch (Exception e){
            e.printStackTrace();
            ((TextView) myInfoDialog.findViewById(R.id.txtmy)).setText("오류입니다. 문의하세요.");

        }

        // Only this button closes the profile dialog.
        myInfoDialog.findViewById(R.id.btn_myinfo_ok).setOnClickListener(v -> {
            myInfoDialog.dismiss();
        });
        myInfoDialog.show();
    }

    /**
     * Needs exactly four characters. It scans Data.arrayBusMap in order, and the first entry whose
     * busno contains the input decides: null if that bus is off, otherwise that entry's map. busno
     * must be a String and isBusOn a Boolean, or the casts throw.
     */
    private Map<String,String> getBus(String busNo){
        Map<String,String> map = null;

        if(busNo.length() != 4){
            return map;
        }
        for(Map map1 : Data.arrayBusMap){

            System.out.println("busno : "+map1.get("busno").toString());

            // A substring test: input "1234" matches busno "1234" and also "11234", and whichever
            // comes first in the list wins.
            if(((String) map1.get("busno")).indexOf(busNo) > -1){
                // A matching bus that is off ends the search with null, even if a later entry
                // would also match.
                if(!(Boolean)map1.get("isBusOn")){
                    return null;
                }else{
                    return map1;                                       //버스를 찾았다.
                }
            }
        }
        return map;
    }
    /**
     * Creates a new detector in fast mode for each call and passes rotation 0, so the bitmap is
     * taken as upright. The result comes back asynchronously, and only the first face in the list
     * is used.
     */
    private void detectFaceAndCrop(Bitmap originalBitmap, ImageView imageView) {
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .build();

// Bitmap에서 InputImage 생성
        InputImage image = InputImage.fromBitmap(originalBitmap, 0);

// 얼굴 검출기 생성
        FaceDetector detector = FaceDetection.getClient(options);

// Face Detection 실행
        detector.process(image)
                .addOnSuccessListener(faces -> {
                    // With no face detected, the ImageView is left unchanged.
                    if (!faces.isEmpty()) {
                        Face firstFace = faces.get(0);
                        Rect boundingBox = firstFace.getBoundingBox();

                        // 얼굴 부분만 crop
                        Bitmap croppedBitmap = cropFaceFromBitmap(originalBitmap, boundingBox);

                        // ImageView에 사용
                        imageView.setImageBitmap(croppedBitmap);
                    }
                })
                .addOnFailureListener(e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Example: on a 200x300 bitmap, the box (-10, 20, 150, 400) is clamped to left 0, top 20,
     * right 150, bottom 300, which gives a 150x280 crop.
     */
    private Bitmap cropFaceFromBitmap(Bitmap original, Rect faceRect) {
        // 얼굴 영역이 이미지 밖으로 나갈 수 있으므로 이미지 범위로 제한
        int left = Math.max(0, faceRect.left);
        int top = Math.max(0, faceRect.top);
        int right = Math.min(original.getWidth(), faceRect.right);
        int bottom = Math.min(original.getHeight(), faceRect.bottom);
        // A box lying entirely outside the bitmap clamps to zero or negative size, which
        // createBitmap would reject, so the whole image is returned instead.
        if (right <= left || bottom <= top) {
            return original;
        }
        Bitmap cropped = Bitmap.createBitmap(
                original,
                left,
                top,
                right - left,
                bottom - top
        );
        return cropped;
    }

}
