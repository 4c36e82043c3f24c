/*
 * Serializable holder for a call state, an int member index and a BC_NAME string, each defaulting
 * to empty or zero rather than null. Result carries a list of these records.
 */
package com.evrolor.clubbususer.data;

import java.io.Serializable;

public class MyIdx implements Serializable {
    String CALL_STATE = "";	   // 콜상태
    int    DR_IDX = 0;		       // 회원고유번호
    String BC_NAME = "";		// 지회명

    public String getCALL_STATE() {
        return CALL_STATE;
    }

    public void setCALL_STATE(String CALL_STATE) {
        this.CALL_STATE = CALL_STATE;
    }

    public int getDR_IDX() {
        return DR_IDX;
    }

    public void setDR_IDX(int DR_IDX) {
        this.DR_IDX = DR_IDX;
    }

    public String getBC_NAME() {
        return BC_NAME;
    }

    public void setBC_NAME(String BC_NAME) {
        this.BC_NAME = BC_NAME;
    }
}
