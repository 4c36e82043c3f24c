/*
 * Checks a fixed set of phone, network and location permissions, requests the missing ones and
 * reads the answer. Call checkPermission before requestPermission, since only checkPermission
 * builds permissionList. permissionResult then checks the grant results for that request code.
 */
package com.evrolor.clubbususer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionSupport {
    private Activity activity;
    private Context context;
    private List<Object> permissionList;
    private final int MULTIPLE_PERMISSIONS = 1023;
    private String[] permissions ={
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };

    public PermissionSupport(Activity activity, Context context ){
        this.activity = activity;
        this.context = context;
    }

    /**
     * Returns true only when every listed permission is granted. Otherwise it returns false and
     * keeps the missing ones for requestPermission.
     */
    public boolean checkPermission(){
        permissionList = new ArrayList<>();
        for(String pm : permissions){
            int permissionResult = ContextCompat.checkSelfPermission(context, pm);
            if(permissionResult != PackageManager.PERMISSION_GRANTED){
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException if checkPermission has not run yet, because permissionList is
     * still null.
     */
    public void requestPermission(){
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),MULTIPLE_PERMISSIONS);
    }
    /**
     * Returns false only for request code 1023 when any result is denied, e.g. {GRANTED, DENIED}
     * gives false. Other request codes and empty results give true.
     */
    public boolean permissionResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case  MULTIPLE_PERMISSIONS: {
                if (grantResults.length>0){
                    for(int i =0;i<grantResults.length;i++){
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                            return false;
                        }
                    }
                }
            }
        }return true;
    }
}
