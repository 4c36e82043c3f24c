/*
 * Tracks the device position through the network and GPS location providers and publishes it to
 * shared Data fields, map cameras and the Firebase Rider node. Constructing an instance runs
 * createGPS. When both providers are off, it shows a settings dialog; otherwise it registers one
 * GPSLocationListener for each enabled provider and seeds Data from the last known fixes. The
 * listener keeps the provider flags current and decides which fixes get written, and
 * removeListener unregisters it. The provider flags are static, so all instances share them.
 */
package com.evrolor.clubbususer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONObject;

public class LoadGps  {
    /**
     * Set true once a provider is found enabled, before the permission checks, so it stays true
     * even if no updates end up registered.
     */
    boolean isGetLocation = false;
    private Context mContext;
    final static String myTag = "MyTag";

    /**
     * Static and shared by all instances; refreshed by createGPS and by the listener's provider
     * callbacks, and they gate whether incoming fixes are used.
     */
    static boolean isGPSEnabled;
    static boolean isNetworkEnabled;


    /**
     * For both providers, updates arrive at most every 5000 ms and only after at least 50 m of
     * movement.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50;
    private static final long MIN_TIME_BW_UPDATES = 5000 ;
    private LocationManager locationManager;
    private Location mLocation = null;
    private Criteria criteria;
    private String mProvider;
    private GPSLocationListener listener ;

    JSONObject user;
    AlertDialog.Builder alertDialog;

    FirebaseDatabase database ;
    DatabaseReference myRef ;
    User datauser;

    /**
     * Time in ms of the last fix written to Firebase; because it starts at 0, the first non-GPS
     * fix is always written.
     */
    long LastGps = 0;


    public LoadGps(Context context) {
        Log.d(myTag, "LoadGps ");
        this.mContext = context;
        createGPS();
    }



    public void createGPS() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Log.d(myTag, "createGPS ");

        try {

            // 파이어베이스 접근설정
            database = FirebaseDatabase.getInstance();
            // Every written position goes under this Rider node, keyed by Data.sE2_ID in
            // writeNewUser.
            myRef = database.getReference("Rider");
            

            // GPS 정보 가져오기
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, no listener is registered, and the dialog then ends the
            // process whichever button is pressed.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // gps 및 네트워크 정보가 켜져있지 않은경우
                showSettingsAlert();
            } else // gps 및 네트워크 정보가 켜져있는경우
            {
                this.isGetLocation = true;

                // One listener instance serves both providers, so the single removeUpdates call in
                // removeListener stops both.
                listener = new GPSLocationListener();

                if (isNetworkEnabled) {
                    // If both location permissions are missing, this returns early and registers
                    // nothing for either provider, including GPS below.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 권한 없음
                        return;
                    }
                    // 네트워크 에 의한 위치 정보 업데이트
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            listener);
                    Log.d(myTag, "GPS  :  isNetworkEnabled  ");

                    if (locationManager != null) {
                        // The cached fix, if there is one, places the map before the first live
                        // update arrives.
                        mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (mLocation != null) {
                            Data.Lti = mLocation.getLatitude();
                            Data.Ati = mLocation.getLongitude();
                            MapNoSunNaver.moveCamera(Data.Lti,Data.Ati);
                        }
                    }
                }

                // Checked after the network block, so when both providers have a cached fix the
                // GPS one overwrites the coordinates just set.
                if (isGPSEnabled) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 권한 없음
                        return;
                    }

                    //위치 갱신 빈도 (시간 제약)
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            listener);
                    Log.d(myTag, "GPS  :  isGPSEnabled  ");
                    if (locationManager != null) {
                        mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (mLocation != null) {
                            Data.Lti = mLocation.getLatitude();
                            Data.Ati = mLocation.getLongitude();
                            MapNoSunNaver.moveCamera(Data.Lti,Data.Ati);
                        }
                    }


                }
            }

        } catch (Exception e) {
            // Any failure during setup marks location as unavailable in the shared Data state.
            Data.isGps = false;
            e.printStackTrace();
        }
    }



    private class GPSLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
            Log.w(myTag, "onLocationChanged" + location.getProvider());
            // Set for every incoming fix, even one that the checks below end up ignoring.
            Data.isGps = true;

            // While neither provider is reported on, every fix is ignored.
            if(isGPSEnabled || isNetworkEnabled) {
                // GPS fixes are written every time. Other providers are written only if more than
                // 600000 ms (10 min) have passed since the last written fix.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    Data.mylocation = location;
                    Data.Lti = location.getLatitude();
                    Data.Ati = location.getLongitude();
                    MenuActivity.moveCamera(Data.Lti,Data.Ati);
                    writeNewUser(Data.Lti+"",Data.Ati+"");
                    // A GPS write also resets this, so network fixes are held back for 10 minutes
                    // after any GPS fix: after a GPS fix, a network fix 5 minutes later is skipped
                    // and one 11 minutes later is written.
                    LastGps = System.currentTimeMillis();
                }else{

                    if(System.currentTimeMillis()-LastGps > 60*1000*10) { //10분에 한번씩 위치 변경 쓰기한다.
                        Data.mylocation = location;
                        Data.Lti = location.getLatitude();
                        Data.Ati = location.getLongitude();
                        MenuActivity.moveCamera(Data.Lti, Data.Ati);
                        writeNewUser(Data.Lti + "", Data.Ati + "");
                        LastGps = System.currentTimeMillis();
                    }

                }

            }
        }

        public void onProviderDisabled(String provider) {
            // Re-queries both providers rather than relying on the name passed in; the settings
            // dialog is shown only when both are off.
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.w(myTag, " onProviderDisabled GPS  : " + isGPSEnabled + " / provider : "+provider);

            Log.w(myTag, " onProviderDisabled GPS  : " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    + " / network : "+locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

            if (!isGPSEnabled && !isNetworkEnabled) {
                showSettingsAlert();
            }
        }

        public void onProviderEnabled(String provider)
        {
            // Only the named provider's flag is set; any other name changes nothing.
            if(provider.equals(LocationManager.GPS_PROVIDER)) {
                isGPSEnabled = true;
            }else if(provider.equals(LocationManager.NETWORK_PROVIDER)) {
                isNetworkEnabled = true;
            }
           Log.w(myTag, " onProviderEnabled GPS  : " + isGPSEnabled + " / ");
        }

        // Location Provider 상태가 변하면 실행
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.w(myTag, "onStatusChanged");
        }
    }


    public void showSettingsAlert() {
        // The dialog is not cancelable, so the user must pick a button, and each one ends the
        // process with System.exit(0); the settings button opens the location settings screen
        // first.
        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS 사용유무셋팅");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("GPS 셋팅이 되지 않았을수도 있습니다.\n설정후 재시작해주십시요.");
        alertDialog.setPositiveButton("설정으로..", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
                System.exit(0);
            }
        });
        alertDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                System.exit(0);
            }
        });
        alertDialog.show();
    }

    private int getGpsSatelliteCount() // 위치 계산에 사용된 GPS 위성 수 얻어오기
    {
        // Without fine location permission it returns 1 instead of counting.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }

        long dSatelliteCount = 0;
        GpsStatus status = locationManager.getGpsStatus(null);
        Iterable<GpsSatellite> sats = status.getSatellites();
        Iterator<GpsSatellite> satI = sats.iterator();

        while (satI.hasNext()) {
            GpsSatellite satellite = satI.next();
            // Counts only the satellites used in the current fix, not every visible one.
            if (satellite.usedInFix()) {
                dSatelliteCount++;
            }
        }
        return (int) dSatelliteCount;

    }

    public void removeListener() {
        // Clearing the field makes a second call a no-op; updates stay off until createGPS
        // registers a new listener.
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    public String getMdate(){
        // The pattern yyyyMMddHHmmss gives 14 characters with the largest unit first, in the
        // device's time zone, so string order follows time order.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdfNow.format(System.currentTimeMillis());
        return time;
    }



    // Write a message to the database
    private void writeNewUser(String latitude,String longitude ) {

        // The User record is built on every call, but it is written under Rider/sE2_ID only while
        // both Data.isFirebaseGps and Data.isTakeOn are true, replacing the previous value.
        datauser = new User(Data.phoneNumber,latitude, longitude,Data.SHUTTLE_LEFT,Data.isTakeOn,getMdate());

        if(Data.isFirebaseGps && Data.isTakeOn) {
            myRef.child(Data.sE2_ID ).setValue(datauser);
        }


    }

/**
 * Returns only the last known fix read in createGPS; live updates go to Data.mylocation and never
 * change this field.
 */
public Location getLocation() {

        return mLocation;
}
}
