/*
 * Firebase Realtime Database record holding a bus code, a count and mdate, all as strings. Extra
 * keys in stored data are ignored when it is mapped.
 */
package com.evrolor.clubbususer;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class UserLog implements Serializable {

    public String buscode;
    public String count;
    public String mdate;

    public UserLog() {
        // Default constructor required for calls to DataSnapshot.getValue(UserLog.class)
    }

    public UserLog(String buscode, String count, String mdate) {
        this.buscode = buscode;
        this.count = count;
        this.mdate = mdate;
    }

}
