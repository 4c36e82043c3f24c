/*
 * Shows a per-id usage table built from the Firebase JungUserLog node, with counts for the
 * previous and the current month, plus an estimated amount based on a price the user types. A
 * value listener on JungUserLog rebuilds jungDataArray and the two totals on every snapshot, then
 * pushes a copy into the inner adapter. The price field's watcher refreshes the same adapter and
 * the cash label. The adapter multiplies each row's previous-month count by the typed price, and
 * onDestroy detaches the listener that onCreate registered.
 */
package com.evrolor.clubbususer;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evrolor.clubbususer.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class JungPriceGet extends AppCompatActivity {

    RecyclerView recyclerView;
    JungListAdapter jungListAdapter;
    /**
     * Rebuilt from scratch on each snapshot; each map holds an id plus integer counts, and the
     * adapter sees it only through the copy made in setNoticeListDataChange.
     */
    ArrayList<Map<String, String>> jungDataArray = new ArrayList<Map<String, String>>();

    TextView btnNowDate;
    TextView btnJungValueMounth;
    TextView btnCash;
    TextView btnJungValueMounth1;
    EditText et_JungValuePrice;
    Button btnJungClose;

    /**
     * Totals across all ids, reset at the start of each snapshot; totalBeforeMonthCount is the
     * base of the estimated amount.
     */
    int totalBeforeMonthCount = 0;
    int totalMonthCount = 0;
    /**
     * Kept so onDestroy can detach exactly the listener that onCreate attached.
     */
    ValueEventListener jungUserLogListener;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 exactly the request is dropped, so the portrait lock set in onCreate does not
        // apply there.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_jungcount);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        et_JungValuePrice = findViewById(R.id.et_JungValuePrice);
        btnJungClose = findViewById(R.id.btnJungClose);
        btnNowDate = findViewById(R.id.btnNowDate);
        btnJungValueMounth = findViewById(R.id.btnJungValueMounth);
        btnJungValueMounth1 = findViewById(R.id.btnJungValueMounth1);
        btnCash = findViewById(R.id.btnCash);
        // Starts with the balance alone; the estimate suffix is added once a price is typed or
        // data arrives.
        btnCash.setText("캐쉬 : " + Util.numberConvert(Data.CHARGE_LEFT) + "원");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        jungListAdapter = new JungListAdapter();

        recyclerView = findViewById(R.id.recyclerJung);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(jungListAdapter);

        DataParse.getInstance().DataParse("3000");

        System.out.println("3000 size : " + Data.VBusList.size());

        // Closing finishes the activity, which leads to onDestroy detaching the database listener.
        btnJungClose.setOnClickListener(v->finish());

        et_JungValuePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field skips both the list refresh and the label update, so the last
                // shown estimate stays until a new value is typed.
                if (s.length() > 0) {
                    try {
                        // A value that fails to parse, or is zero or negative, leaves the rows as
                        // they are; parse errors are swallowed.
                        int i = Integer.parseInt(String.valueOf(s).replaceAll("^1-9", ""));
                        if (i > 0) {
                            jungListAdapter.setNoticeListDataChange();
                        }
                    } catch (Exception e) {

                    }

                    // The estimate is last month's total times the typed price, e.g. 12 uses at
                    // 1500 gives 18000; any parse failure falls back to showing the balance only.
                    try {
                        btnCash.setText("캐쉬 : " + Util.numberConvert(Data.CHARGE_LEFT) + "원[예상액 : " + Util.numberConvert("" + totalBeforeMonthCount * Integer.parseInt(et_JungValuePrice.getText().toString().replaceAll("^1-9", ""))) + "]");
                    } catch (Exception e) {
                        btnCash.setText("캐쉬 : " + Util.numberConvert(Data.CHARGE_LEFT) + "원");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //월별 이용수 계산
        jungUserLogListener = FirebaseDatabase.getInstance().getReference("JungUserLog").addValueEventListener(new ValueEventListener() {
            // Runs on attach and again after every change under JungUserLog, each time recounting
            // the whole node rather than applying deltas.
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Calendar nowDate = Calendar.getInstance();
                // The clock is moved back 8 hours before any date is derived, so a time before
                // 08:00 on the first of a month is treated as the previous month's last day.
                nowDate.add(Calendar.HOUR,-8);
                String comNowDate = nowDate.get(Calendar.YEAR)+"년 "+Util.comDay(nowDate.get(Calendar.MONTH)+1)+"월 "+Util.comDay(nowDate.get(Calendar.DATE))+"일";
                btnNowDate.setText(comNowDate);

                // Both bounds are numeric strings, since they are parsed with Long.parseLong below
                // along with each mdate.
                String month = DateUtils.getDate(nowDate,"month","month",0);
                String beforemonth = DateUtils.getDate(nowDate,"month","month",-1);
                
                String mdate ;
                String buscode;
                String count;
                int monthCount =0 ;
                int monthBeforeCount =0 ;

                // The reset is required because the listener fires repeatedly; without it the
                // totals would pile up across snapshots.
                totalBeforeMonthCount = 0;
                totalMonthCount = 0;
                
                jungDataArray.clear();
                
                // Each child is one id; its own children are log entries, each read for an mdate
                // field.
                for (DataSnapshot d : snapshot.getChildren()) { 
                    System.out.println("Jung child : " + d.getKey());
                    Map dataMap = new HashMap<>(); 
                    dataMap.put("id",d.getKey());
                    // Per-id counters, zeroed again for each id before its entries are counted.
                    monthCount =0 ;
                    monthBeforeCount =0 ;
                    for (DataSnapshot d2 : d.getChildren()) {
                        System.out.println("Jung child2 : " + d2.getKey());
                        
                        // Each entry is read as a string map; a missing or non-numeric mdate makes
                        // Long.parseLong throw inside this callback.
                        Map<String, String> value = (Map<String, String>) d2.getValue();
                        buscode = value.get("buscode");
                        count = value.get("count");
                        mdate = value.get("mdate");

                        // Strict bounds on both sides: with beforemonth 100 and month 200, an
                        // mdate of 150 counts here, 250 goes to the current month below, and
                        // exactly 100 or 200 counts in neither.
                        if (Long.parseLong(beforemonth) < Long.parseLong(mdate) && Long.parseLong(mdate) < Long.parseLong(month)) { //이전달에 그달안에 포함될때
                            monthBeforeCount = monthBeforeCount + 1;
                            totalBeforeMonthCount = totalBeforeMonthCount + 1;
                        }

                        if (Long.parseLong(month) < Long.parseLong(mdate)) { //현재달에 등록하여 발생된것일때
                            monthCount = monthCount + 1;
                            totalMonthCount = totalMonthCount + 1;
                        }
                    }
                    // The raw map stores the counts as Integer objects; the adapter turns them
                    // back into text with String.valueOf before showing or parsing them.
                    dataMap.put("id",d.getKey());
                    dataMap.put("monthcount",monthCount);
                    dataMap.put("monthbcount",monthBeforeCount);
                    jungDataArray.add(dataMap);
                }

                btnJungValueMounth1.setText("전월이용수 : "+ String.valueOf(totalBeforeMonthCount) );
                btnJungValueMounth.setText("당월이용수 : "+ String.valueOf(totalMonthCount) );

                try {
                    btnCash.setText("캐쉬 : " + Util.numberConvert(Data.CHARGE_LEFT) + "원[예상액 : " + Util.numberConvert("" + totalBeforeMonthCount * Integer.parseInt(et_JungValuePrice.getText().toString().replaceAll("^1-9", ""))) + "]");
                } catch (Exception e) {
                    btnCash.setText("캐쉬 : " + Util.numberConvert(Data.CHARGE_LEFT) + "원");
                }
                // Copies the freshly built array into the adapter; without this the table would
                // keep showing the previous snapshot.
                jungListAdapter.setNoticeListDataChange();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Detaches from the same path so the listener stops firing into a finished activity.
        FirebaseDatabase.getInstance().getReference("JungUserLog").removeEventListener(jungUserLogListener);
        super.onDestroy();
    }

    /**
     * Binds one row per id from its own copy of jungDataArray, so the rows change only when
     * setNoticeListDataChange is called.
     */
    class JungListAdapter extends RecyclerView.Adapter <JungListAdapter.AdapterViewholder>{
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        /**
         * Called both after a snapshot and after a price edit, the latter so that each row's
         * amount is recomputed with the new price.
         */
        public void setNoticeListDataChange(){
            arrayList.clear();
            arrayList.addAll(jungDataArray);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AdapterViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_jungprice, parent, false);
            return new AdapterViewholder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull AdapterViewholder holder, int position) {

            // Views are looked up on every bind, since the holder keeps no references to them.
            TextView price_id = (TextView) holder.itemView.findViewById(R.id.price_id);
            TextView bmonth_price = (TextView) holder.itemView.findViewById(R.id.bmonth_price);
            TextView month_price = (TextView) holder.itemView.findViewById(R.id.month_price);
            TextView price_memo = (TextView) holder.itemView.findViewById(R.id.price_memo);
            TextView price_done = (TextView) holder.itemView.findViewById(R.id.price_done);

            price_id.setText(""+arrayList.get(position).get("id"));
            bmonth_price.setText(""+String.valueOf(arrayList.get(position).get("monthbcount")));
            month_price.setText(""+String.valueOf(arrayList.get(position).get("monthcount")));
            System.out.println("onBindViewHolder : " + String.valueOf(arrayList.get(position).get("monthbcount")) );

            try {
                // A row's amount is this id's previous-month count times the typed price, e.g. 4
                // uses at 1500 shows 6000; an empty or unparsable price shows 0.
                int monthbcount = Integer.parseInt("" + String.valueOf(arrayList.get(position).get("monthbcount")));
                int pricejung = Integer.parseInt(et_JungValuePrice.getText().toString().replaceAll("^1-9", ""));
                price_memo.setText("" + (monthbcount * pricejung));
                System.out.println("onBindViewHolder : " + monthbcount);
                System.out.println("onBindViewHolder : " + pricejung);
            } catch (Exception e) {
                price_memo.setText("0");
            }
        }

        @Override
        public int getItemCount() {
            return jungDataArray.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder is never
            // reused for a different position.
            return position;
        }

        public class AdapterViewholder extends RecyclerView.ViewHolder{
            public AdapterViewholder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
