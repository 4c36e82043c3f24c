/*
 * Activity that shows the user's registered bank account and withdrawal status, and lets them
 * request a withdrawal, cancel one, or change the account. Server work goes through
 * DataParse.getInstance(). Each DataParse call reads or fills the shared static Data.HtempDetail
 * map and Data.MESSAGE. Loading is done by posting code 2220 to mHandler, which calls DataParse
 * and copies the map's values into the views. The click listener and the edit dialog send their
 * own requests, and on success post 2220 again so the screen is refreshed from the server's reply.
 */
package com.evrolor.clubbususer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Acct extends AppCompatActivity{
		
	private static final String ARG_SECTION_NUMBER = "section_number";	
	Button btn_charge_exit, btn_charge_cancel, btn_charge_ok, btn_bank_edit;	
	TextView CHARGE_LIMIT, CHARGE_LEFT, CHARGE_REQ_DATE, CHARGE_REQ, CHARGE_YN;
	/**
	 * CHARGE is bound once in onCreate, while BANK_NO and USER_NAME are bound each time the
	 * bank-edit dialog layout is inflated.
	 */
	EditText CHARGE, BANK_NO, USER_NAME;
	String user_name, bank_no, bank_name;
	/**
	 * Set only by a successful 2220 refresh from the CHARGE_YN value, so it stays false until the
	 * first load succeeds and the OK button then refuses to send a request.
	 */
	boolean isCharge;
	Spinner spinner_bank_name;
	EditText edkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.acct);
		
		CHARGE = (EditText)findViewById(R.id.CHARGE);		
		CHARGE_LIMIT = (TextView)findViewById(R.id.CHARGE_LIMIT);
		CHARGE_LEFT = (TextView)findViewById(R.id.CHARGE_LEFT);
		CHARGE_REQ_DATE = (TextView)findViewById(R.id.CHARGE_REQ_DATE);
		CHARGE_REQ = (TextView)findViewById(R.id.CHARGE_REQ);
		CHARGE_YN = (TextView)findViewById(R.id.CHARGE_YN);
		
		btn_charge_cancel = (Button)findViewById(R.id.btn_charge_cancel);
		btn_charge_ok = (Button)findViewById(R.id.btn_charge_ok);
		btn_charge_exit = (Button)findViewById(R.id.btn_charge_exit);
		btn_bank_edit = (Button)findViewById(R.id.btn_bank_edit);
		
		btn_charge_exit.setOnClickListener(onClick);
		btn_charge_ok.setOnClickListener(onClick);
		btn_charge_cancel.setOnClickListener(onClick);
		btn_bank_edit.setOnClickListener(onClick);
		
		// The no-argument Handler binds to the thread that creates the activity, so the first load
		// runs on the main thread after onCreate returns and the views above are already bound.
		mHandler.sendEmptyMessage(2220);
		
	}
	
	/**
	 * One listener serves all four buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_charge_cancel:					
				mHandler.sendEmptyMessage(2240);					
				break;
			case R.id.btn_charge_ok:
				// Requests are sent only when the last refresh reported CHARGE_YN as "1";
				// otherwise a toast is shown and nothing is sent.
				if(isCharge){
					try{
						// Sends code "2230" with the typed amount and an empty third argument. A
						// zero return counts as success and triggers a refresh; any other value
						// shows the server's Data.MESSAGE.
						if(DataParse.getInstance().DataParse("2230", CHARGE.getText().toString(), "") == 0) {
							Toast.makeText(Acct.this, "요청 되었습니다.", Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(2220);	
						} else {
		      				Toast.makeText(Acct.this, Data.MESSAGE , Toast.LENGTH_SHORT).show();
		      			}					
					} catch(Exception e){
						// Any exception from the request, including one thrown by DataParse, is
						// caught here and reported as the device being unable to use withdrawals.
						Toast.makeText(Acct.this, "출금기능을 사용할수 없는 단말입니다.", Toast.LENGTH_SHORT).show();
					}	
				} else {
					Toast.makeText(Acct.this, "출금기능을 사용하지 않는 업체입니다.", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_charge_exit:					
				finish();
				break;
			case R.id.btn_bank_edit:		
		        // A fresh dialog layout is inflated on every click, so the spinner and edit-field
		        // references are replaced each time.
		        View layout = View.inflate(Acct.this, R.layout.charge2, null);		
		        
		        spinner_bank_name = (Spinner) (layout.findViewById(R.id.spinner_bank_name));		        
		        BANK_NO = (EditText) (layout.findViewById(R.id.BANK_NO));
		        USER_NAME = (EditText) (layout.findViewById(R.id.USER_NAME));		        
		        
		        // Missing values are replaced by placeholder text, which then sits in the editable
		        // field and would be sent back if the user submits unchanged.
		        String BANK_NORe = (String)Data.HtempDetail.get("BANK_NO");		        
		        if(BANK_NORe == null){
		        	BANK_NORe = "설정된 계좌가 없습니다.";
		        }
		        BANK_NO.setText(BANK_NORe);
		
		        String USER_NAMERe = (String)Data.HtempDetail.get("USER_NAME");		        
		        if(USER_NAMERe == null){
		        	USER_NAMERe = "없음";
		        }
		        USER_NAME.setText(USER_NAMERe);
		        
		        // CARD_LIST is a comma-separated string; for example "A,B,C" gives three spinner
		        // entries in that order.
		        String cardlist = (String)Data.HtempDetail.get("CARD_LIST");			
				String[] cardlists = cardlist.split(",");				
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(Acct.this, android.R.layout.simple_dropdown_item_1line, cardlists);
				spinner_bank_name.setAdapter(spinnerAdapter);	
				
				// Preselects the entry equal to the stored BANK_NAME; if none matches, the spinner
				// keeps its default first entry.
				for(int i = 0 ; i < spinnerAdapter.getCount() ; i++ ){
					if(((String)spinner_bank_name.getItemAtPosition(i)).equals((String)Data.HtempDetail.get("BANK_NAME"))){
						spinner_bank_name.setSelection(i);
						break;
					}
				}	
		        
				
		        new AlertDialog.Builder(Acct.this)
		        .setTitle("계좌변경")
		        .setView(layout)
		        .setNeutralButton("계좌수정", new DialogInterface.OnClickListener() {		            
		            public void onClick(DialogInterface dialog, int whichButton) {		 
		            	// Submits code "2210" with the selected bank, the account number and the
		            	// holder name, and refreshes on a zero return or shows Data.MESSAGE in a
		            	// popup otherwise.
		            	if(DataParse.getInstance().DataParse("2210", spinner_bank_name.getSelectedItem().toString(), BANK_NO.getText().toString(), USER_NAME.getText().toString()) == 0) {
		      				Toast.makeText(Acct.this, "처리 되었습니다.", Toast.LENGTH_SHORT).show();
		      				mHandler.sendEmptyMessage(2220);	
		      			} else {
		      				popUpMake("메세지", Data.MESSAGE);		      				
		      			}
		            }
		        })
		        .setNegativeButton("닫기", null)
		        .show();

				break;
			}
		}
		
	};
	

	/**
	 * Runs each request synchronously inside handleMessage; 2220 reloads the screen and 2240 sends
	 * the cancel request, and both paths may post 2220 back to this same handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2220:
				// After a zero return, the values are read from Data.HtempDetail, which the call
				// is expected to have filled.
				if(DataParse.getInstance().DataParse("2220") == 0) {
					bank_name = (String) Data.HtempDetail.get("BANK_NAME");
					TextView t_bank_name = (TextView) findViewById(R.id.bank01);
					t_bank_name.setText(bank_name);			
					
					bank_no =(String) Data.HtempDetail.get("BANK_NO");
					TextView t_bank_no = (TextView) findViewById(R.id.bank02);
					t_bank_no.setText(bank_no);	
					
					user_name =(String) Data.HtempDetail.get("USER_NAME");
					TextView t_user_name = (TextView) findViewById(R.id.bank03);
					t_user_name.setText(user_name);					
					
					// Only the exact string "1" enables withdrawals; the else branch marks them
					// unavailable but does not change the OK button's visibility.
					if(((String)Data.HtempDetail.get("CHARGE_YN")).equals("1")){
						CHARGE_YN.setText("출금가능");
						CHARGE_YN.setTextColor(Color.BLUE);
						btn_charge_ok.setVisibility(View.VISIBLE);
						isCharge = true;
					} else {
						CHARGE_YN.setText("출금 불가");
						CHARGE_YN.setTextColor(Color.RED);
						isCharge = false;
					}
					
					// Each missing amount defaults to "0" before Util.numberConvert formats it for
					// display.
					String CHARGE_LIMITt = (String)Data.HtempDetail.get("CHARGE_LIMIT");					 
					if(CHARGE_LIMITt == null) CHARGE_LIMITt = "0";					 
					CHARGE_LIMIT.setText(Util.numberConvert(CHARGE_LIMITt));
					
					String CHARGE_LEFTt = (String)Data.HtempDetail.get("CHARGE_LEFT");					 
					if(CHARGE_LEFTt == null) CHARGE_LEFTt = "0";					 
					CHARGE_LEFT.setText(Util.numberConvert(CHARGE_LEFTt));
					
					// The request date is shown as received, without numberConvert.
					String CHARGE_REQ_DATEt = (String)Data.HtempDetail.get("CHARGE_REQ_DATE");					 
					if(CHARGE_REQ_DATEt == null) CHARGE_REQ_DATEt = "0";					 
					CHARGE_REQ_DATE.setText(CHARGE_REQ_DATEt);
					
					String CHARGE_REQt = (String)Data.HtempDetail.get("CHARGE_REQ");					 
					if(CHARGE_REQt == null) CHARGE_REQt = "0";					 
					CHARGE_REQ.setText(Util.numberConvert(CHARGE_REQt));					
					
				} else {
  				popUpMake("메세지", Data.MESSAGE);      				
  			}
			break;
			// Triggered by the cancel button; a zero return shows a toast and reloads the screen.
			case 2240:					
				if(DataParse.getInstance().DataParse("2240") == 0) {
      				Toast.makeText(Acct.this, "처리 되었습니다.", Toast.LENGTH_SHORT).show();      				
      				mHandler.sendEmptyMessage(2220);	
      			} else {
      				popUpMake("메세지", Data.MESSAGE);	      				
      			}					
				break;
		}
		}
	};
	
	/** 팝업창 띄우기 */
	public void popUpMake(String title, String msg) {   			
		// A message beginning with the network prefix is dropped without a dialog once
		// Data.ERROR_COUNT is above 2, and only this suppressed path increments the count.
		if(msg.startsWith("네트워크가") && Data.ERROR_COUNT > 2){     				
			Data.ERROR_COUNT ++;    				
		} else {
			new AlertDialog.Builder(Acct.this)
			.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setNeutralButton("확인", new DialogInterface.OnClickListener() {
        		// Closing the dialog clears the shared Data.isPopUp flag.
        		public void onClick(DialogInterface dialog, int whichButton) {
        			Data.isPopUp = false;
        		}
        	})		        
        	.show();
		}
	}

}
