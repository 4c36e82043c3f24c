/*
 * Shows a list of charge records fetched through DataParse for a day range the user picks. Each
 * fetch sends "4000" and the day_int entry at selectDay. When the result is 0, each Hashtable in
 * Data.VpriceList becomes a ListItem (date_time, charge, memo) in the static
 * CustomAdapter.arrayList, and the adapter is then notified. onResume fetches again with the last
 * chosen range, the day button picks a new range and fetches, and the search button fetches again.
 * Home finishes with result 1 and back with result 0, and failures show Data.MESSAGE through
 * popUpMake.
 */
package com.evrolor.clubbususer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class Price extends AppCompatActivity implements Runnable {
    ListView lv;
    CustomAdapter cAdapter;
    private Hashtable hash;
    Thread thread;

    Button btn_day,btn_home,btn_search;
    /**
     * Labels shown in the day picker; index i pairs with day_int[i], so picking "7일" (index 3)
     * sends "7".
     */
    String day[] = {"오늘","어제","그제","7일","14일","30일","60일"};
    String day_int[] = {"0","1","2","7","14","30","60"};
    /**
     * Index into day and day_int; it keeps its value across onResume, so returning to the screen
     * reuses the last range.
     */
    int selectDay = 0;
    /**
     * run polls this flag; onResume sets it true and onBackPressed sets it false.
     */
    boolean isThread = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_home = (Button) findViewById(R.id.btn_home);
        btn_day = (Button) findViewById(R.id.btn_day);
        lv = (ListView) findViewById(R.id.listView);

        //어뎁터 설정
        cAdapter = new CustomAdapter(this, R.layout.cell_price);
        lv.setAdapter(cAdapter);
        btn_search.setOnClickListener(click);
        btn_day.setOnClickListener(click);
        btn_home.setOnClickListener(click);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataParse dp = DataParse.getInstance();
        String[] params = new String[]{"4000",day_int[selectDay]};
        // A return of 0 counts as success and anything else shows Data.MESSAGE. Unlike the button
        // handlers, an empty Data.VpriceList here just leaves the list cleared with no "no
        // records" toast.
        if( dp.DataParse(params) == 0 ) {
            ArrayList<ListItem> arrayList2 = CustomAdapter.arrayList;
            // The list is cleared before refilling, so rows from an earlier range do not stay
            // above the new ones.
            arrayList2.clear();
            for( int i = 0; i < Data.VpriceList.size(); i++ ) {
                hash = (Hashtable) Data.VpriceList.elementAt( i );
                ListItem item = new ListItem( (String) hash.get( "date_time" ), (String) hash.get( "charge" ), (String) hash.get( "memo" ) );
                arrayList2.add( item );
            }
            cAdapter.notifyDataSetChanged();
        }else {
            popUpMake("메세지", Data.MESSAGE);
        }
        isThread = true;
    }

    @Override
    public void run() {
        while( isThread ) {

            try {
                Thread.sleep( 1000 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        isThread = false;
        thread = null;
        // Result 0 on back and result 1 from the home button let the calling screen tell which way
        // the user left.
        setResult(0);
        super.onBackPressed();
    }

    public void popUpMake(String TITLE,String MESSAGE) {
        // Once Data.ERROR_COUNT exceeds 2, the network-unstable message is counted but no longer
        // shown: with a count of 3 the call raises it to 4 and returns. Other messages are always
        // shown.
        if( (MESSAGE.startsWith("네트워크가 불안정합니다. 다시 시도하세요.")) && Data.ERROR_COUNT > 2) {
            Data.ERROR_COUNT = Data.ERROR_COUNT + 1;
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        // Setting Dialog Message
        alertDialog.setTitle(TITLE).setMessage(MESSAGE).setCancelable(false). setNeutralButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                // Clears the shared Data.isPopUp flag when the user dismisses the dialog.
                Data.isPopUp = false;
                return;
            }
        }).show();
    }
    /**
     * One listener serves all three buttons and dispatches on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick( View v ) {
            final int id = v.getId();
            if(id == R.id.btn_day) {
                new AlertDialog.Builder(Price.this).setItems(day, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        // The picked index is stored before fetching, so later onResume and search
                        // calls reuse it.
                        selectDay = which;
                        // Resets MenuActivity.threadCount before each fetch, as the search path
                        // does.
                        MenuActivity.threadCount = 0;
                        DataParse dp = DataParse.getInstance();
                        String[] params = new String[]{"4000",day_int[selectDay]};
                if( dp.DataParse(params) == 0 ) {
                    // On success with no rows, the list is emptied and a short "no records" toast
                    // is shown instead of keeping old rows.
                    if(Data.VpriceList.size() > 0) {
                        ArrayList<ListItem> arrayList2 = CustomAdapter.arrayList;
                        arrayList2.clear();
                        for( int i = 0; i < Data.VpriceList.size(); i++ ) {
                            hash = (Hashtable) Data.VpriceList.elementAt( i );
                            ListItem item = new ListItem( (String) hash.get( "date_time" ), (String) hash.get( "charge" ), (String) hash.get( "memo" ) );
                            arrayList2.add( item );
                        }
                        cAdapter.notifyDataSetChanged();
                    }else {
                        CustomAdapter.arrayList.clear();
                        cAdapter.notifyDataSetChanged();
                        Toast.makeText(Price.this, "내역이 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    popUpMake("메세지", Data.MESSAGE);
                }

                    }
                }).show();
            }else if(id == R.id.btn_search){
                MenuActivity.threadCount = 0;
                DataParse dp = DataParse.getInstance();
                String[] params = new String[]{"4000",day_int[selectDay]};
                if( dp.DataParse(params) == 0 ) {
                    if(Data.VpriceList.size() > 0) {

                        ArrayList<ListItem> arrayList2 = CustomAdapter.arrayList;
                        arrayList2.clear();
                        for( int i = 0; i < Data.VpriceList.size(); i++ ) {
                            hash = (Hashtable) Data.VpriceList.elementAt( i );
                            ListItem item = new ListItem( (String) hash.get( "date_time" ), (String) hash.get( "charge" ), (String) hash.get( "memo" ) );
                            arrayList2.add( item );
                        }
                        cAdapter.notifyDataSetChanged();
                    }else {
                        CustomAdapter.arrayList.clear();
                        cAdapter.notifyDataSetChanged();
                        Toast.makeText(Price.this, "내역이 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    popUpMake("메세지", Data.MESSAGE);
                }
            }else if(id == R.id.btn_home){
                setResult(1);
                finish();
            }
        }
    };
}
