/*
 * Holds one rider pickup registration: its date, the bus run limit and count, the start, waypoint
 * and drop-off names with their coordinates kept as strings, the coupon count and the pickup time.
 */
package com.evrolor.clubbususer;

public class PickAddRider {

    String  dataRegStr;    // 등록일자
    int     UserCountLimit;  // 버스운행수최대
    int     UserCount;    // 버스운행수
    String  startName; // 시작지명
    String  startX; // 시작위도
    String  startY; // 시작경도
    String  wayName; // 경유지명
    String  wayX; // 경유위도
    String  wayY; // 경유경도
    String  reachName; // 하차지명
    String  reachX; // 하차위도
    String  reachY; // 하차경도
    int     couponCount; // 종료쿠폰수
    String  pickTime; // 상차시간

    /**
     * Stores each argument as given, with no checks, so null names or coordinate strings are kept
     * unchanged.
     */
    public PickAddRider(String dataRegStr, int userCountLimit, int userCount, String startName,
                        String startX, String startY, String wayName, String wayX, String wayY,
                        String reachName, String reachX, String reachY, int couponCount, String pickTime) {
        this.dataRegStr = dataRegStr;
        this.UserCountLimit = userCountLimit;
        this.UserCount = userCount;
        this.startName = startName;
        this.startX = startX;
        this.startY = startY;
        this.wayName = wayName;
        this.wayX = wayX;
        this.wayY = wayY;
        this.reachName = reachName;
        this.reachX = reachX;
        this.reachY = reachY;
        this.couponCount = couponCount;
        this.pickTime = pickTime;
    }
}
