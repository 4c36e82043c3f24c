/*
 * Plain data record with public fields and a no-argument constructor, so Firebase can map it to
 * and from a database node; the four-argument constructor fills every field at once.
 */
package com.evrolor.clubbususer;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A boarding request written to RiderTagAdd/{bus}: who asks, with how many coupons left, and when.
 */
@IgnoreExtraProperties
public class TagAdd implements Serializable {

    /**
     * The public field names are the keys Firebase stores, so renaming one changes the stored key.
     */
    public String phone;
    public String id;
    public String shuttleLeft;
    public long time;

    public TagAdd() {
        // Default constructor required for calls to DataSnapshot.getValue(TagAdd.class)
    }

    public TagAdd(String phone, String id, String shuttleLeft, long time) {
        this.phone = phone;
        this.id = id;
        this.shuttleLeft = shuttleLeft;
        this.time = time;
    }

}
