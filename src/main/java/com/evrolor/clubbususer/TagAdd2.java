/*
 * Plain data record that Firebase maps through its public fields and no-argument constructor. It
 * is Serializable, and the seven-argument constructor sets every field in one call.
 */
package com.evrolor.clubbususer;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A pass or charge request written to RiderChargeAdd/{bus} and RiderCallBus/{bus}: the fields of
 * TagAdd, the result code the rider's side decided ("1" a free ride, "2" none), the kind of
 * member ("1" regular, "2" public, "0" none), and the balance left.
 */
@IgnoreExtraProperties
public class TagAdd2 implements Serializable {

    public String phone;
    public String id;
    public String shuttleLeft;
    public long time;
    /**
     * result, jung and chargeLeft are kept as strings. MapScreensTest expects result "2" under
     * RiderChargeAdd after the negative button on a bus marker.
     */
    public String result;
    public String jung;
    public String chargeLeft;

    public TagAdd2() {
        // Default constructor required for calls to DataSnapshot.getValue(TagAdd2.class)
    }

    public TagAdd2(String phone, String id, String shuttleLeft, long time, String result, String jung, String chargeLeft) {
        this.phone = phone;
        this.id = id;
        this.shuttleLeft = shuttleLeft;
        this.time = time;
        this.result = result;
        this.jung = jung;
        this.chargeLeft = chargeLeft;
    }

}
