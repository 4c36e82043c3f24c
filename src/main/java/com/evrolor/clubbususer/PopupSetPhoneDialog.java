/*
 * Shows a phone-number entry dialog. When the button is tapped, the input is reduced to digits and
 * must be exactly 11 long; it is stored in Data.phoneNumber, an encoded form goes to
 * Data.phoneNumber2, and message 1 is sent to the LoginActivity handler. Shorter or longer input
 * gets a toast and the dialog stays open.
 */
package com.evrolor.clubbususer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

/**
 * One shared instance per context, as in PopupDialog. The context must be a LoginActivity for the
 * handler call below.
 */
public class PopupSetPhoneDialog {
    Dialog phoneDialog;
    Context context;
    static public PopupSetPhoneDialog popupDialog;
    static public  PopupSetPhoneDialog getPopupDialog(Context context){
        if(popupDialog == null || popupDialog.context != context){
            popupDialog = new PopupSetPhoneDialog(context);
        }
        return popupDialog;
    }
    public PopupSetPhoneDialog(Context context){
        this.context = context;

        phoneDialog = new Dialog(context);       // Dialog 초기화
        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목없게
        phoneDialog.setContentView(R.layout.popup_phoneno);
        phoneDialog.setCancelable(false);
    }

    /**
     * 전화번호 설정
     */
    public void setPhoneno(){
        EditText editphoneno = phoneDialog.findViewById(R.id.editphoneno);

        View btnphoneset =phoneDialog.findViewById(R.id.btnphoneset);
        // Set again on every call, replacing the previous listener.
        btnphoneset.setOnClickListener(v -> {

            // Strips every non-digit: "010-1234-5678" becomes "01012345678" (11 digits).
            // Data.phoneNumber is assigned before the length check, so a rejected entry still
            // overwrites it.
            Data.phoneNumber = editphoneno.getText().toString().replaceAll("[^0-9]", "").trim();     //전화번호
            System.out.println("Data.phoneNumber.trim().length() : "+Data.phoneNumber.trim().length());


            if(Data.phoneNumber.trim().length() != 11) {
                Toast.makeText(context, "형식에 맞지않습니다. 다시입력 해주세요", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only for 11-digit input, so phoneNumber2 always comes from a value that
            // passed the check.
            Data.phoneNumber2 = Util.BinToStr(Data.phoneNumber.getBytes());

            ((LoginActivity)context).handler.sendEmptyMessage(1);

        });
        phoneDialog.show();
    }

}
