/*
 * Gson model for one route's polyline response. Each Datum is one point whose latitude, longitude
 * and seq are all strings, so callers must parse them and sort by seq themselves if order matters.
 */
package com.evrolor.clubbususer.kdrive.data;

import java.util.ArrayList;

public class RoutePolyLine {
    public Msg msg;
    public Result result;

    public class Msg {
        public int totalCount;
        public String description;
        public int responseCode;
        public String responseMessage;
        public String target;
        public String companyName;
        public String companyID;
    }

    public class Result {
        public ArrayList<Datum> data;
    }
    public class Datum {
        public String route_latitude;
        public String route_code;
        public String route_name;
        public String route_comment;
        public String seq;
        public String route_longitude;
    }
}
