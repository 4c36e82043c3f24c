package com.evrolor.clubbususer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter whose rows all come from the static arrayList, which is shared by every instance and by
 * any code that edits the list directly.
 */
public class CustomAdapter extends BaseAdapter {
	Context context;
	/**
	 * Because the list is static, getCount and getView see changes made anywhere, and the list
	 * view updates only after notifyDataSetChanged.
	 */
	static ArrayList<ListItem> arrayList = new ArrayList<ListItem>();
	// 생성자의 매개값으로 뷰를 셋팅할 때 필요한 Xml자원의 ID값을 받음
	private int layout;
	// 자원확장시 사용하는 인플레이터
	LayoutInflater Inflater;

	TextView textViewDay, textViewPrice, textViewMemo;



	public CustomAdapter(Context con, int layout) {
		this.context = con;
		Inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}



	@Override
	public Object getItem(int position) {
		// Returns the row's memo string, not the ListItem itself.
		return arrayList.get(position).getMemo();
	}



	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when there is no recycled row to reuse, attaching to the parent's layout
		// params without adding the view to the parent.
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);

		}

		ViewGroup.LayoutParams params = convertView.getLayoutParams();

		textViewDay = (TextView) convertView.findViewById(R.id.price_day);
		textViewPrice = (TextView) convertView.findViewById(R.id.price_price);
		textViewMemo = (TextView) convertView.findViewById(R.id.price_memo);


		// Spaces in the day text become line breaks, so "Mon 09:00" is shown on two lines.
		textViewDay.setText(arrayList.get(position).getDay().replaceAll(" ", "\n"));
		textViewPrice.setText(arrayList.get(position).getPrice());
		textViewMemo.setText(arrayList.get(position).getMemo());

		convertView.setLayoutParams(params);

		return convertView;
	}

}
