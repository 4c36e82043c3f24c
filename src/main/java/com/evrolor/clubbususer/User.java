/*
 * Firebase Realtime Database record for a user: phone, x/y position strings, bcount, mdate and a
 * boarding flag. Unknown keys in stored data are ignored when mapping a snapshot to it.
 */
package com.evrolor.clubbususer;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class User implements Serializable {

    public String phone;
    public String x;
    public String y;
    public String bcount;
    public String mdate;
    public boolean isTakeOn;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    /**
     * Argument order differs from field order: isTakeOn comes before mdate.
     */
    public User(String phone, String x,String y, String bcount, boolean isTakeOn, String mdate) {
        this.phone = phone;
        this.x = x;
        this.y = y;
        this.bcount = bcount;
        this.isTakeOn = isTakeOn;
        this.mdate = mdate;
    }

}
