/*
 * Terms-agreement screen that returns a result to the activity that started it: 0 after a
 * successful agreement, -2 after cancel or back. The IS_PHONE intent extra selects the mode. With
 * 0, the user must also type a phone number, which is validated, stored in Data and in
 * preferences. Otherwise, agreement is sent to the server through DataParse.agree(). Both success
 * paths end the current DataParse connection and write a new server address and port into Data
 * before finishing.
 */
package com.evrolor.clubbususer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Agree extends AppCompatActivity{	
	
	CheckBox cb_agree;	
	Button agree_ok, agree_cancel;
	int phoneno = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra defaults to 0 when absent, which selects the phone-entry mode.
		phoneno = getIntent().getIntExtra("IS_PHONE", 0);
		
		setContentView(R.layout.agree);
		
		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setMovementMethod(new ScrollingMovementMethod());
        
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        agree_ok = (Button) findViewById(R.id.agree_ok);
        agree_cancel = (Button) findViewById(R.id.agree_cancel);
        phoneno = getIntent().getIntExtra("IS_PHONE", 0);
        // The phone field is shown only in phone-entry mode.
        if(phoneno == 0){
        	EditText et_phone =  (EditText) findViewById(R.id.et_phoneno);
        	et_phone.setVisibility(View.VISIBLE);
        } else {
        	EditText et_phone =  (EditText) findViewById(R.id.et_phoneno);
        	et_phone.setVisibility(View.GONE);
        }

		agree_ok.setOnClickListener(click);
        agree_cancel.setOnClickListener(click);
	}

	
	/** 버튼 클릭시 */
	View.OnClickListener click = new View.OnClickListener() {
		
		public void onClick(View v) {		
			
			switch (v.getId()) {
        	case R.id.agree_ok:      				
        		 if(phoneno==0) {
        			 if(cb_agree.isChecked() == true) {
        				 // Strips every non-digit, so "123-4567-8901" becomes "12345678901", whose
        				 // 11 digits pass the length check below.
        				 Data.phoneNumber = ((EditText) findViewById(R.id.et_phoneno)).getText().toString().replaceAll("[^0-9]", "").trim();
        				 System.out.println("Data.phoneNumber.trim().length() : "+Data.phoneNumber.trim().length());
	     			 	 // Any digit count other than 11, including an empty field, shows a toast
	     			 	 // and keeps the screen open.
	     			 	 if(Data.phoneNumber.trim().length() != 11) {	    				
	    					Toast.makeText(Agree.this, "입력값이 없거나 형식에 맞지않습니다. 다시입력 해주세요", Toast.LENGTH_SHORT).show();
	    				 return;
	     				 }
	     			 	
     				// Data.phoneNumber2 is filled by Util.BinToStr from the bytes of the digit
     				// string.
     				Data.phoneNumber2 = Util.BinToStr(Data.phoneNumber.getBytes());
     				// Saves the digits under the "phone" key through the app's PreferenceManager.
     				PreferenceManager.setString(Agree.this.getApplicationContext(), "phone", Data.phoneNumber);
       				// The connection is ended before the server address and port in Data are
       				// overwritten.
       				DataParse.getInstance().endConnection();
             		Data.sIP = "203.0.113.10";				// 서버 IP Address
              		Data.sPort = 15000;						// 서버 포트번호
              		setResult(0);
               	    Agree.this.finish();
        			 } else {

        	       	    popUpMake("메세지", "약관에 동의 후 사용가능합니다.");    
        			 }
        		 } 
        		 else {
        		if(cb_agree.isChecked() == true) {	      			
      				// In this mode agreement goes to the server, and a zero return counts as
      				// success.
      				if(DataParse.getInstance().agree() == 0) {
      					DataParse.getInstance().endConnection();
	            		Data.sIP = "203.0.113.10";				// 서버 IP Address
	             		Data.sPort = 15000;						// 서버 포트번호	      					
      				    setResult(0);
      				     Agree.this.finish();
      				} else {
      				   popUpMake("메세지", Data.MESSAGE);
      				}
      			} else {
      			 popUpMake("메세지", "약관에 동의 후 사용가능합니다.");             
      			}
        		 }        		
        	break;
        	case R.id.agree_cancel:        		      			 
	             // Cancel and the back button both return -2.
	             setResult(-2);
	             finish();
        	break;
        	}
		}
	};
	
	/** 팝업창 띄우기 */
	public void popUpMake(String title, String msg) {   			
		// Suppression here needs the full network-error sentence as the prefix, not just its first
		// word.
		if(msg.startsWith("네트워크가 불안정합니다. 다시 시도하세요.") && Data.ERROR_COUNT > 2){     				
			Data.ERROR_COUNT ++;    				
		} else {
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setNeutralButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {				
				Data.isPopUp = false;
				}
			})		        
			.show();
		}
	}
	
	@Override
	public void onBackPressed() {      
		setResult(-2);
		finish();
	}
}
