/*
 * Gson model for one route's stations, reusing Route.Msg for its header. Each Datum2 carries
 * route_order and coordinates as unparsed strings.
 */
package com.evrolor.clubbususer.kdrive.data;

import java.util.ArrayList;

public class StationList {
    public Route.Msg msg;
    public Result2 result;

    public class Result2 {
        public ArrayList<Datum2> data;
    }

    public class Datum2 {
        public String route_order;
        public String route_code;
        public String route_name;
        public String station_name;
        public String station_number;
        public String route_comment;
        public String station_longitude;
        public String station_latitude;
    }
}
