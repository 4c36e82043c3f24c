/*
 * Both holders are static and shared app-wide. Readers see whatever the last parsed reply left
 * until it is replaced or cleared.
 */
package com.evrolor.clubbususer.call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the call server last sent: CallList holds the open orders of reply 7, CallMap the one
 * order of reply 8.
 */
public class CallRoute {
    public static List<Map<String, String>> CallList = new ArrayList<>();
    public static Map<String, String> CallMap = new HashMap<>();
}
