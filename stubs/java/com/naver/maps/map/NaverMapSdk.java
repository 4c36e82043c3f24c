/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map;

import android.content.Context;

public class NaverMapSdk {
    private static NaverMapSdk instance;
    private Client client;
    private OnAuthFailedListener onAuthFailedListener;

    public interface Client {
    }

    public static class NcpKeyClient implements Client {
        public final String clientId;

        public NcpKeyClient(String clientId) {
            this.clientId = clientId;
        }
    }

    public interface OnAuthFailedListener {
        void onAuthFailed(AuthFailedException e);
    }

    public static class AuthFailedException extends Exception {
        private final String errorCode;

        public AuthFailedException(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    public static synchronized NaverMapSdk getInstance(Context context) {
        if (instance == null) {
            instance = new NaverMapSdk();
        }
        return instance;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Stored but never called, since this stub never fails authentication, while Naver's SDK
     * reports a bad client ID.
     */
    public void setOnAuthFailedListener(OnAuthFailedListener listener) {
        this.onAuthFailedListener = listener;
    }
}
