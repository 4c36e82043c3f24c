/*
 * Gson model for the bus position response. msg reuses Route.Msg, and result.data holds one Datum3
 * per reported bus. All values, including coordinates and speed, are kept as strings that callers
 * must parse themselves.
 */
package com.evrolor.clubbususer.kdrive.data;

import java.util.ArrayList;

public class BusPosition {
    public Route.Msg msg;
    public Result3 result;

    public class Result3 {
        public ArrayList<Datum3> data;
    }

    public class Datum3 {
        public String gps_date;
        public String route_name;
        public String route_code;
        public String gps_state;
        public String gps_speed;
        public String gps_lon;
        public String gps_lat;
        public String tablet_id;
        public String mobility_name;
        public String route_comment;
        public String passenger_number;
        public String cus_cnt;
        public String gps_type;
    }
}
