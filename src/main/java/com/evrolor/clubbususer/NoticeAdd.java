/*
 * Popup screen for editing a group notice. onCreate shows the text passed in the "Notice" extra.
 * The add button writes the edited text to the Firebase Realtime Database under
 * Notice/Data.GROUP_CODE, replacing any earlier value there. The close button finishes the screen.
 */
package com.evrolor.clubbususer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;

public class NoticeAdd extends AppCompatActivity {
    Intent intent;
    private Bundle extras;
    EditText et;
    Button btnNoticeAdd,btnNoticeClose;
    String notice;

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Saving leaves the popup open; only the close button finishes it.
            if(id == R.id.btnNoticeAdd) {
                FirebaseDatabase.getInstance().getReference("Notice").child(Data.GROUP_CODE)
                        .setValue(et.getText().toString());

            } else if (id == R.id.btnNoticeClose) {
                finish();
            }
        }
    };

    /**
     * On API level 26 the request is dropped, so the portrait lock set in onCreate has no effect
     * there; every other level passes it through.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // do nothing
        } else { super.setRequestedOrientation(requestedOrientation); }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_notice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnNoticeAdd = (Button) findViewById(R.id.btnNoticeAdd);
        btnNoticeClose = (Button) findViewById(R.id.btnNoticeClose);
        et = (EditText) findViewById(R.id.editnotice);
        intent = getIntent();
        // The launching intent must carry extras, because extras is used below without a null
        // check.
        extras = intent.getExtras();
        notice = extras.getString("Notice");
        et.setText(notice);
        btnNoticeAdd.setOnClickListener(click);
        btnNoticeClose.setOnClickListener(click);
    }
}
