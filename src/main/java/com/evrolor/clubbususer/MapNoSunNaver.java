/*
 * Shows bus routes and live bus positions on a Naver map. onCreate asks DataParse for the route
 * list with code "3000", then builds one button per entry of Data.VBusNosunList. Tapping a button
 * shows that route's first and last times, fetches its path ("3010") and stops ("3020"), and draws
 * them through the shared path overlay and the stop-marker list. onMapReady stores the map in a
 * static field and subscribes to the Firebase "BusRider" node, keeping one bus marker per child
 * key in markerBus. Drawing uses naverMap, so it needs onMapReady to have run first; tapping a bus
 * marker writes a ride or charge request and closes the activity.
 */
package com.evrolor.clubbususer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.NaverMapSdk;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.UiSettings;
import com.naver.maps.map.overlay.Align;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.overlay.PathOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MapNoSunNaver extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Static so the static moveCamera can reach it from outside the activity; it stays null until
	 * onMapReady assigns it.
	 */
	static NaverMap naverMap;
	/**
	 * Maps each bus's Firebase child key to its "busno" value; being static, it outlives single
	 * activity instances.
	 */
	static HashMap buscode; //bus firebase code 잠시 저장
	private boolean isMapLoading;

	MapFragment mapFragment;
	DataSnapshot dataSnapshot;
	/**
	 * Route stop markers, tagged with the stop name; addMarker(Marker) uses the tag to skip
	 * duplicates.
	 */
	ArrayList<Marker> marker = new ArrayList<>();
	/**
	 * Live bus markers, tagged with the Firebase child key that serachMarker looks up.
	 */
	ArrayList<Marker> markerBus = new ArrayList<>();

	FirebaseDatabase database;
	DatabaseReference mybus;
	ValueEventListener busListener;

	Button[] btn_nosun ;
	Button btn_istake;
	LinearLayout ll_busbtn, ll_nosuntime;
	TextView nosuntimetext,nosuntimetext1,nosuntimetext2;

	static String selectBusTeam;
	PathOverlay path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maplayout);

		ll_busbtn = findViewById(R.id.ll_busbtn);
		ll_nosuntime = findViewById(R.id.ll_nosuntime);
		ll_nosuntime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_nosuntime.setVisibility(View.GONE);
			}
		});

		nosuntimetext = findViewById(R.id.nosuntimetext);
		nosuntimetext2 = findViewById(R.id.nosuntimetext2);
		nosuntimetext1 = findViewById(R.id.nosuntimetext1);

		btn_istake = findViewById(R.id.btn_istake);
		btn_istake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the shared riding flag: on, it writes a User record under Rider/<sE2_ID>
				// with position, coupons left and a 14-digit yyyyMMddHHmmss timestamp; off, it
				// deletes that record.
				Data.isTakeOn =!Data.isTakeOn;

				if (Data.isTakeOn) {
					btn_istake.setBackgroundResource(R.drawable.btn_6_press);
					FirebaseDatabase.getInstance().getReference("Rider").child(Data.sE2_ID).setValue(new User(Data.phoneNumber, Data.Lti+"", Data.Ati+"", Data.SHUTTLE_LEFT, Data.isTakeOn, new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())));
				} else {
					btn_istake.setBackgroundResource(R.drawable.btn_6);
					FirebaseDatabase.getInstance().getReference("Rider").child(Data.sE2_ID).removeValue();
				}
			}
		});

		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment == null) {
			mapFragment = MapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
		}
		// onMapReady is called asynchronously, after onCreate has finished.
		mapFragment.getMapAsync(this);

		NaverMapSdk.getInstance(this).setOnAuthFailedListener(new NaverMapSdk.OnAuthFailedListener() {
			@Override
			public void onAuthFailed(final NaverMapSdk.AuthFailedException e) {
			}
		});

		path = new PathOverlay();
		path.setOutlineColor(Color.RED);
		path.setColor(Color.DKGRAY);
		path.setWidth(20);
		path.setPatternImage(OverlayImage.fromResource(R.drawable.path_pattern));
		path.setPatternInterval(50);


		// A nonzero result means the route list fetch failed; returning here leaves the route
		// arrays null and adds no buttons.
		if (DataParse.getInstance().DataParse("3000") != 0) {
			popUpMake("메세지",Data.MESSAGE);
			return;

		}

		// Parallel arrays, one slot per route, indexed in the same order as Data.VBusNosunList;
		// the click listeners read them by index.
		busnosunname = new String[Data.VBusNosunList.size()];
		busnosuncode = new String[Data.VBusNosunList.size()];
		busupfirsttime = new String[Data.VBusNosunList.size()];
		busuplasttiem = new String[Data.VBusNosunList.size()];
		busdnfirsttime = new String[Data.VBusNosunList.size()];
		busdnlasttime = new String[Data.VBusNosunList.size()];

		btn_nosun = new Button[busnosunname.length];

		for(int i=0; i<Data.VBusNosunList.size(); i++){
			Hashtable hashtable = (Hashtable) Data.VBusNosunList.elementAt(i);
			busnosuncode[i] = (String) hashtable.get("route_code");
			busnosunname[i] = (String) hashtable.get("route_name");
			busupfirsttime[i] = (String) hashtable.get("time_up_first");
			busuplasttiem[i] = (String) hashtable.get("time_up_last");
			busdnfirsttime[i] = (String) hashtable.get("time_dn_first");
			busdnlasttime[i] = (String) hashtable.get("time_dn_last");


			btn_nosun[i] = new Button(this);
			btn_nosun[i].setBackgroundResource(R.drawable.btn_close);
			btn_nosun[i].setTextColor(Color.WHITE);
			btn_nosun[i].setText(busnosunname[i]);

			ll_busbtn.addView(btn_nosun[i], LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is built from the params addView assigned, then wrapped back into
			// LinearLayout params so the 10/10/10/15 margins apply.
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(btn_nosun[i].getLayoutParams());
			margin.setMargins(10, 10, 10, 15);
			btn_nosun[i].setLayoutParams(new LinearLayout.LayoutParams(margin));

			// A per-iteration copy so each anonymous listener captures its own route index rather
			// than the loop variable.
			int noIndex = i;
			btn_nosun[noIndex].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ll_nosuntime.setVisibility(View.VISIBLE);
					nosuntimetext1.setText(busnosunname[noIndex]);
					nosuntimetext.setText("(상행) " +busupfirsttime[noIndex] +" [첫차]\n(상행) "+ busuplasttiem[noIndex]+" [막차]");
					nosuntimetext2.setText("(하행) " +busdnfirsttime[noIndex] +" [첫차]\n(하행) "+ busdnlasttime[noIndex]+" [막차]");

					//길찾기 Fetch
					if (DataParse.getInstance().DataParse("3010", busnosuncode[noIndex]) != 0) {
						popUpMake("메세지",Data.MESSAGE);

					}else{
						LatLng[] coords = new LatLng[Data.VBusRoute.size()];
						// Hides the previous route's path and clears its stop markers before
						// redrawing. If the "3010" fetch fails, this branch is skipped and the old
						// path and markers stay.
						path.setMap(null);
						if (marker.size() > 0)
							removeAllMarker();

						if (Data.VBusRoute.size() > 0) {
							double[] tempx = new double[Data.VBusRoute.size()];
							double[] tempy = new double[Data.VBusRoute.size()];
							for (int i = 0; i < Data.VBusRoute.size(); i++) {
								Hashtable hashtable = (Hashtable) Data.VBusRoute.elementAt(i);

								// "gx" goes into the latitude slot and "gy" into longitude; a
								// non-numeric string makes parseDouble throw.
								coords[i] = new LatLng(Double.parseDouble((String) hashtable.get("gx")), Double.parseDouble((String) hashtable.get("gy")));

								tempx[i] = Double.parseDouble((String) hashtable.get("gx"));
								tempy[i] = Double.parseDouble((String) hashtable.get("gy"));
							}
							path.setCoords(Arrays.asList(coords));
							path.setMap(naverMap);
							// The false and true locationCompare results are passed as the
							// southwest and northeast corners, so the camera fits the whole path
							// with 150 padding.
							CameraUpdate cameraUpdate = CameraUpdate.fitBounds(
									new LatLngBounds(new LatLng(Util.locationCompare(false, tempx), Util.locationCompare(false, tempy)),
											new LatLng(Util.locationCompare(true, tempx), Util.locationCompare(true, tempy))), 150);

							naverMap.moveCamera(cameraUpdate);
						}
					}
					//정류장 Fetch
					if (DataParse.getInstance().DataParse("3020", busnosuncode[noIndex]) != 0) {
						popUpMake("메세지",Data.MESSAGE);
						return;

					}else{
						if (Data.VBusStop.size() > 0) {
							double[] tempx = new double[Data.VBusStop.size()];
							double[] tempy = new double[Data.VBusStop.size()];
							for (int i = 0; i < Data.VBusStop.size(); i++) {
								Hashtable hashtable = (Hashtable) Data.VBusStop.elementAt(i);

								Marker markerBS = new Marker();
								// Tagging by name means addMarker keeps only the first of any
								// stops that share a name.
								markerBS.setTag((String) hashtable.get("name"));
								markerBS.setCaptionText((String) hashtable.get("name"));
								markerBS.setCaptionAlign(Align.Top);
								tempx[i] = Double.parseDouble((String) hashtable.get("gx"));
								tempy[i] = Double.parseDouble((String) hashtable.get("gy"));
								markerBS.setPosition(new LatLng(Double.parseDouble((String) hashtable.get("gx")), Double.parseDouble((String) hashtable.get("gy"))));
								addMarker(markerBS);

							}

							CameraUpdate cameraUpdate = CameraUpdate.fitBounds(
									new LatLngBounds(new LatLng(Util.locationCompare(false, tempx), Util.locationCompare(false, tempy)),
											new LatLng(Util.locationCompare(true, tempx), Util.locationCompare(true, tempy))), 150);

							// This fit runs after the path fit, so when both succeed the camera
							// ends on the stops' bounds.
							naverMap.moveCamera(cameraUpdate);
						}
					}
				}
			});
		}

	}

//----------------------------------------------------------버스노선---------------------------------------------------------------//

	String[] busnosunname;
	String[] busnosuncode;
	String[] busupfirsttime;
	String[] busuplasttiem;
	String[] busdnfirsttime;
	String[] busdnlasttime;

	/**
	 * Message 0 draws the route path from Data.VBusRoute and message 1 draws stop markers from
	 * Data.VBusStop, in the same way as the button listener. Unlike the listener, case 0 neither
	 * clears old markers nor checks for an empty route list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					LatLng[] coords = new LatLng[Data.VBusRoute.size()];

					double[] tempx = new double[Data.VBusRoute.size()];
					double[] tempy = new double[Data.VBusRoute.size()];

					for(int i=0; i<Data.VBusRoute.size(); i++){
						Hashtable hashtable = (Hashtable) Data.VBusRoute.elementAt(i);

						coords[i] =  new LatLng(Double.parseDouble((String) hashtable.get("gx")), Double.parseDouble((String) hashtable.get("gy")));

						tempx[i] = Double.parseDouble((String) hashtable.get("gx"));
						tempy[i] = Double.parseDouble((String) hashtable.get("gy"));

					}

					path.setCoords(Arrays.asList(coords));
					path.setMap(naverMap);

					CameraUpdate cameraUpdate = CameraUpdate.fitBounds(
							new LatLngBounds(new LatLng(Util.locationCompare(false,tempx), Util.locationCompare(false,tempy)),
							new LatLng(Util.locationCompare(true,tempx), Util.locationCompare(true,tempy))), 150);

					naverMap.moveCamera(cameraUpdate);


					break;
				}
				case 1:
					if(Data.VBusStop.size() > 0) {
						double[] tempx = new double[Data.VBusStop.size()];
						double[] tempy = new double[Data.VBusStop.size()];
						for(int i=0; i<Data.VBusStop.size(); i++){
							Hashtable hashtable = (Hashtable) Data.VBusStop.elementAt(i);


							Marker markerBS = new Marker();
							markerBS.setTag((String)hashtable.get("name"));
							markerBS.setCaptionText((String)hashtable.get("name"));
							markerBS.setCaptionAlign(Align.Top);
							tempx[i] = Double.parseDouble((String) hashtable.get("gx"));
							tempy[i] = Double.parseDouble((String) hashtable.get("gy"));
							markerBS.setPosition(new LatLng(Double.parseDouble((String) hashtable.get("gx")), Double.parseDouble((String) hashtable.get("gy"))));
							addMarker(markerBS);
						}

						CameraUpdate cameraUpdate = CameraUpdate.fitBounds(
								new LatLngBounds(new LatLng(Util.locationCompare(false,tempx), Util.locationCompare(false,tempy)),
										new LatLng(Util.locationCompare(true,tempx), Util.locationCompare(true,tempy))), 150);

						naverMap.moveCamera(cameraUpdate);

					}
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns without change if any stop marker already has an equal tag; every marker in the list
	 * must have a non-null tag, or equals is called on null.
	 */
	protected void addMarker(Marker marker01) {
		for (Marker m : marker) {
			if (m.getTag().equals(marker01.getTag())) {
				return;
			}
		}

		marker01.setIcon(OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_green));
		marker01.setHideCollidedSymbols(true);
		marker01.setWidth(40);
		marker01.setHeight(70);

		marker01.setMap(naverMap);
		marker.add(marker01);
	}

	private void removeAllMarker() {
		for (Marker m : marker)
			m.setMap(null);

		marker.clear();
	}

	/**
	 * Matches by tag but detaches and removes the passed marker itself; the break stops the loop
	 * at once, so the list is not iterated again after it is modified.
	 */
	private void removeMarker(Marker marker01) {
		for (Marker m : marker) {
			if (m.getTag().equals(marker01.getTag())) {
				marker01.setMap(null);
				marker.remove(marker01);
				break;
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	//뒤로가기 버튼을 눌렀을 때 수행되는 부분입니다.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//-------------------------------------------------------------------------------------------
	//새로운 팝업 창을 만들어서 화면에 띄우는 부분입니다. 팝업창은 확인버튼을 누를 때 까지 유지됩니다.
	public void popUpMake(String t, String m) {
		// Once more than two errors are counted, the network-unstable message is dropped and only
		// the count grows; for example a count of 3 suppresses the dialog and becomes 4. Other
		// messages always show a dialog that cannot be dismissed except by its button.
		if(m.startsWith("네트워크가 불안정합니다. 다시 시도하세요.") && Data.ERROR_COUNT >2) {
			Data.ERROR_COUNT ++;
			return;
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(t)
					.setMessage(m)
                    .setCancelable(false)
					.setNeutralButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the shared popup flag only when the user confirms.
							Data.isPopUp   = false;
						}
					}).show();
		}

	}

	@Override
	public void onMapReady(NaverMap naverMap01) {
		isMapLoading = true;
		naverMap = naverMap01;

		naverMap.setMapType(NaverMap.MapType.Basic);

		naverMap.setLayerGroupEnabled(NaverMap.LAYER_GROUP_BUILDING, false);
		naverMap.setLayerGroupEnabled("ctt" ,false);



		if (buscode == null) {
			buscode = new HashMap();
		}

		naverMap.setIndoorEnabled(false);

		UiSettings set = naverMap.getUiSettings();
		set.setCompassEnabled(true);
		set.setLocationButtonEnabled(false);
		set.setLogoClickEnabled(false);
		set.setTiltGesturesEnabled(false);
		set.setRotateGesturesEnabled(true);

		// Keeps the camera inside the rectangle between latitude 31.43–44.35 and longitude
		// 122.37–132.00.
		naverMap.setExtent(new LatLngBounds(new LatLng(31.43, 122.37), new LatLng(44.35, 132.00)));
		naverMap.getLocationOverlay().setVisible(true);

		// Zoom is set first; moveCamera below then only scrolls, so the level stays at 15.
		CameraUpdate c = CameraUpdate.zoomTo(15d);
		naverMap.moveCamera(c);

		moveCamera(Data.Lti, Data.Ati);

		//-------------------FireBase-----------------
		database = FirebaseDatabase.getInstance();
		// The listener is kept in a field so onDestroy can unregister it from the same reference.
		mybus = database.getReference("BusRider");
		busListener = mybus.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Cleared before the loop so Data.arrayBusMap mirrors just the current snapshot;
				// existing markers are updated in place by key.
				Data.arrayBusMap.clear();
				MapNoSunNaver.this.dataSnapshot = dataSnapshot;

				for (DataSnapshot child : MapNoSunNaver.this.dataSnapshot.getChildren()) {
					Map<String, Object> busMap = (Map<String, Object>) child.getValue();
					Data.arrayBusMap.add(busMap);
					addMarker(child.getKey(), busMap);
				}
				// Called after the list is rebuilt, so it sees this snapshot's buses.
				MenuActivity.isBusDistance();

			}
			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// mybus is null if the map never became ready, in which case no listener was registered.
		if (mybus != null) mybus.removeEventListener(busListener);
		super.onDestroy();
	}


	/**
	 * A no-op until onMapReady has set naverMap. It moves the location overlay to the given point,
	 * then scrolls the camera to that overlay.
	 */
	public static void moveCamera(Double latitude, Double longitude) {
		if (naverMap != null) {
			naverMap.getLocationOverlay().setPosition(new LatLng(latitude, longitude));
			CameraUpdate cameraUpdate = CameraUpdate.scrollTo(naverMap.getLocationOverlay().getPosition());
			naverMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Reuses the bus marker tagged with this key or makes a new one. A new key is recorded in
	 * buscode before the position is checked, so a new bus with an invalid position is added and
	 * then removed again.
	 */
	private void addMarker(String tempId, Map<String, Object> user) {
		boolean isExist = false;
		Marker userMarker = serachMarker(tempId);

		if (userMarker != null)  {
			isExist = true;
		} else {
			buscode.put(tempId, (String) user.get("busno"));
			userMarker = new Marker();
		}

		String busteam = (String) user.get("busno");

		Double latitude = Double.parseDouble((String) user.get("x"));
		Double longitude = Double.parseDouble((String) user.get("y"));

		// These casts unbox the values, so a missing or non-boolean isBusOn or isFullOn throws.
		boolean isBusOn = (boolean) user.get("isBusOn");
		boolean isFullOn = (boolean) user.get("isFullOn");

		// An "x" of zero or less counts as no position: the bus is dropped from buscode and
		// markerBus and taken off the map. For example "0" hides the marker, and a later positive
		// value makes a fresh one.
		if (latitude > 0) {
			userMarker.setPosition(new LatLng(latitude, longitude));
		} else {
			buscode.remove(tempId);
			markerBus.remove(userMarker);
			userMarker.setMap(null);
			return;
		}

		userMarker.setCaptionText(busteam);

		// Full takes precedence: with isFullOn true the "만석" style is used even when isBusOn is
		// false.
		if(isFullOn) {
			userMarker.setIcon(OverlayImage.fromResource(R.drawable.busmarker));
			userMarker.setCaptionColor(Color.BLUE);
			userMarker.setSubCaptionText("만석");
			userMarker.setSubCaptionColor(Color.RED);
		} else if (isBusOn) {
			userMarker.setIcon(OverlayImage.fromResource(R.drawable.busmarker));
			userMarker.setCaptionColor(Color.RED);
			userMarker.setSubCaptionText("운행중");
			userMarker.setSubCaptionColor(Color.BLUE);
		} else {
			userMarker.setIcon(OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_gray));
			userMarker.setCaptionColor(Color.BLUE);
			userMarker.setSubCaptionText("비운행");
			userMarker.setSubCaptionColor(Color.LTGRAY);
		}

		// Size, tag, click listener and map attachment are set only once, on creation; later
		// snapshots only change position, caption and icon.
		if (!isExist) {
			userMarker.setCaptionAlign(Align.Top);
			userMarker.setHideCollidedSymbols(true);
			userMarker.setWidth(60);
			userMarker.setHeight(80);
			userMarker.setTag(tempId);


			userMarker.setOnClickListener(new Overlay.OnClickListener() {
				@Override
				public boolean onClick(@NonNull Overlay overlay) {
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MapNoSunNaver.this);

					// busteam is captured when the marker is created, so the dialog keeps the bus
					// number from that first snapshot.
					alert_confirm.setTitle("쿠폰 승차 요청").setMessage(busteam + "버스에 승차 요청 및 충전 요청 합니다.").setCancelable(false)
							.setNeutralButton("닫기", null)
							.setPositiveButton("승차", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A ride request needs SHUTTLE_LEFT to parse to a positive
									// integer; it is written under RiderTagAdd/<bus key>,
									// replacing any earlier request for that bus, and the activity
									// then closes.
									if(Integer.parseInt(Data.SHUTTLE_LEFT) > 0){
										FirebaseDatabase.getInstance().getReference("RiderTagAdd").child(tempId).setValue(new TagAdd(Data.phoneNumber, Data.sE2_ID, Data.SHUTTLE_LEFT,System.currentTimeMillis()));
										Toast.makeText(MapNoSunNaver.this, "승차 요청되었습니다.", Toast.LENGTH_SHORT).show();
										MapNoSunNaver.this.finish();
									}else{
										Toast.makeText(MapNoSunNaver.this, "쿠폰이 부족합니다.", Toast.LENGTH_SHORT).show();
									}


								}
							})
							.setNegativeButton("충전", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The charge request has no coupon check; it is written under
									// RiderChargeAdd/<bus key> with the fixed values "2" and "0"
									// plus CHARGE_LEFT.
									FirebaseDatabase.getInstance().getReference("RiderChargeAdd").child(tempId).setValue(new TagAdd2(Data.phoneNumber, Data.sE2_ID, Data.SHUTTLE_LEFT,System.currentTimeMillis(),"2","0",Data.CHARGE_LEFT));
									Toast.makeText(MapNoSunNaver.this, "충전 요청되었습니다.", Toast.LENGTH_SHORT).show();
									MapNoSunNaver.this.finish();

								}
							}).show();


					// Returning false leaves the click unconsumed, so it propagates further.
					return false;
				}
			});


			userMarker.setMap(naverMap);
			markerBus.add(userMarker);
		}
	}

	/**
	 * Linear search of the bus markers by tag; returns null when no marker has that key.
	 */
	private Marker serachMarker(String tag) {
		for (Marker marker : markerBus) {
			if (marker.getTag().equals(tag)) {
				return marker;
			}
		}
		return null;
	}


}
