/*
 * Loads bus route data from a remote JSON API on background threads and keeps the parsed results
 * in public fields for the UI. The constructor fetches the route list, then for each route fetches
 * its stations, schedule and polyline. It appends one entry per route to three lists, in the same
 * order as route.result.data. getBus fetches bus positions separately and signals MenuActivity's
 * handler when they are ready. Nothing waits for these threads, so readers must expect empty lists
 * or null fields until loading finishes.
 */
package com.evrolor.clubbususer.kdrive;

import android.content.Context;

import com.google.gson.Gson;
import com.evrolor.clubbususer.MenuActivity;
import com.evrolor.clubbususer.kdrive.data.BusPosition;
import com.evrolor.clubbususer.kdrive.data.JsonUrl;
import com.evrolor.clubbususer.kdrive.data.Route;
import com.evrolor.clubbususer.kdrive.data.RouteCode;
import com.evrolor.clubbususer.kdrive.data.RoutePolyLine;
import com.evrolor.clubbususer.kdrive.data.StationList;

import java.util.ArrayList;

public class KRoute {
    public  Route               route;
    public  ArrayList<RouteCode> routeCodeList = new ArrayList<>(); //루트 코드 조회
    public  ArrayList<RoutePolyLine> routePolylineList = new ArrayList<>(); //루트 위경도 조회
    public  BusPosition busPosition;

    public ArrayList<StationList> stationList = new ArrayList<>(); //루트정류장 조회

    /**
     * Starts the load and returns at once; route stays null until the first response has been
     * parsed.
     */
    public KRoute() {
        new Thread() {
            public void run() {
                try {
                    String json = JsonUrl.stripHtml(JsonUrl.readJsonFromUrl("http://bus-api.example/api/apiroutelist.jsp"));

                    // create gson
                    Gson gson = new Gson();
                    // parsing to model
                    route = gson.fromJson(json, Route.class);

                    // Runs totalCount times and indexes data by i, so the response's data list
                    // must hold at least totalCount entries. Any exception ends the whole loop and
                    // leaves the routes finished so far. A failure partway through one iteration
                    // can leave the three lists differing in length by one, so their indexes no
                    // longer line up.
                    for (int i = 0; i < route.msg.totalCount; i++) {
                        String json2 = JsonUrl.stripHtml(JsonUrl.readJsonFromUrl("http://bus-api.example/api/apiroutestation.jsp?routecode=" + route.result.data.get(i).route_code));
                        stationList.add(gson.fromJson(json2, StationList.class));

                        //루트코드 조회
                        String routeJson = JsonUrl.stripHtml(JsonUrl.readJsonFromUrl("http://bus-api.example/api/apirouteschedule.jsp?routecode=" + route.result.data.get(i).route_code));
                        Gson routeGson = new Gson();
                        routeCodeList.add(routeGson.fromJson(routeJson, RouteCode.class));

                        //routePolyline 위경도 루트 조회
                        String polyJson = JsonUrl.stripHtml(JsonUrl.readJsonFromUrl("http://bus-api.example/api/apiroutepolyline.jsp?routecode=" + route.result.data.get(i).route_code));
                        gson = new Gson();
                        routePolylineList.add(gson.fromJson(polyJson, RoutePolyLine.class));
                    }
                    System.out.println("json stationList: "+ stationList.size());
                } catch (Exception e) {
                    System.out.println("json e : " + e.toString());
                }
            }
        }.start();
    }

    //버스정보 가져오기
    public void getBus(final Context context) {
        // Each call starts a new thread and replaces busPosition with the latest snapshot. Message
        // 5 is sent to MenuActivity's handler only after parsing succeeds, so the handler can read
        // busPosition at that point. The context must be a MenuActivity; any other type makes the
        // cast throw, and the catch below only prints the error.
        new Thread() {
            public void run() {
                try {
                    String positionJson = JsonUrl.stripHtml(JsonUrl.readJsonFromUrl("http://bus-api.example/api/apiposition.jsp"));

                    // create gson
                    Gson gson = new Gson();
                    // parsing to model
                    busPosition = gson.fromJson(positionJson, BusPosition.class);
                    ((MenuActivity) context).handler.sendEmptyMessage(5);

                } catch (Exception e) {
                    System.out.println("json e : " + e.toString());
                }
            }
        }.start();

    }

}
