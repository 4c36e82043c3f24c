/*
 * Shows the current call orders as list rows and hands a tapped order's "orgno" to the hosting
 * MenuActivity. setOrderListDataChange refills orderList from CallRoute.CallList and redraws every
 * row. onBindViewHolder then fills the four text views of each row from that row's map. The click
 * listener calls the activity's getCall.
 */
package com.evrolor.clubbususer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolor.clubbususer.call.CallRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapOrderAdapter  extends RecyclerView.Adapter<MapOrderAdapter.AdapterViewholder>{

    private final String TAG = "MapOrderAdater";
    Context context;
    public List<Map<String, String>> orderList = new ArrayList<>();

    MapOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public AdapterViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_list_map_order, viewGroup, false);
        return new AdapterViewholder(view);
    }

    /**
     * Clears and refills orderList from CallRoute.CallList, so later changes to CallList appear
     * only after this runs again; the map objects are shared with CallList, not copied.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setOrderListDataChange(){
        orderList.clear();
        orderList.addAll(CallRoute.CallList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdapterViewholder holder, @SuppressLint("RecyclerView") int position) {
        // A key missing from the row's map gives null, which leaves that TextView empty.
        Map<String, String> item = orderList.get(position);
        Log.d(TAG, position+" / RecyclerView : "+ orderList.get(position).get("start"));
        ((TextView) holder.itemView.findViewById(R.id.tx_start))                // 상차지
                .setText(orderList.get(position).get("start"));
        ((TextView) holder.itemView.findViewById(R.id.tx_reach))           // 하차지
                .setText(orderList.get(position).get("reach"));
        ((TextView) holder.itemView.findViewById(R.id.tx_dist))          // 거리
                .setText(orderList.get(position).get("dist"));
        ((TextView) holder.itemView.findViewById(R.id.tx_price))           // 가격
                .setText(orderList.get(position).get("price"));
        // The listener captures the bound position. The cast below requires the adapter's context
        // to be a MenuActivity, or the tap throws ClassCastException.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClick : "+orderList.get(position).get("orgno"));
                ((MenuActivity)context).getCall(orderList.get(position).get("orgno")); // CALL 정보
            }
        });

    }
    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder from one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class AdapterViewholder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        public AdapterViewholder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.itemMainLinear);
        }
    }

}
