/*
 * Serializable settings record built from plain String fields with matching getters and setters.
 * It does no validation or conversion, so any dates, numbers or lists it stores stay exactly as
 * the caller set them.
 */
package com.evrolor.clubbususer.data;

import java.io.Serializable;

// 환경설정 정보
public class MyInfo implements Serializable{
    /**
     * Every field starts as an empty string, so a getter never returns null unless its setter was
     * given null.
     */
    String CALL_STATE = "";	   // 콜상태
    String DR_HP1 = "";		   // 핸드폰번호
    String DR_NAME = "";	   // 성명
    String DR_ADD1 = "";	   // 주소
    String DR_ADD2 = "";       // 주소2
    String DR_LICENSE = "";	   // 자격증명
    String DR_LICENSE_NO = ""; // 자격증번호
    /**
     * The combined insurance value is stored apart from DR_INSU1 and DR_INSU1_NO. The setters
     * never update each other, so a caller who changes one must change the others to keep them
     * consistent.
     */
    String DR_INSU1_INFO = ""; // 보험정보(가입보험사명+증권번호)
    String DR_INSU1 = "";      // 가입보험사명
    String DR_INSU1_NO = "";   // 증권번호
    /**
     * Dates are kept as raw strings, with no parsing or format check.
     */
    String DR_REGDATE = "";	   // 가입일
    String BC_NAME = "";
    /**
     * Nothing here checks that the end date follows the start date or that either one is filled
     * in.
     */
    String DR_MEM_SDATE = "";  // 지회가입일자
    String DR_MEM_EDATE = "";  // 지회해지일자
    /**
     * Holds a single comma-separated string rather than a list. With the empty default,
     * String.split(",") returns one empty element, not zero.
     */
    String DR_CALL_MART = "";  // 소속된 대리 업체명(콤마분리)
    String BC_ID = "";  // 지회명
    String DR_FILE = "";    // 이미지 파일명

    public String getDR_FILE() {
        return DR_FILE;
    }

    public void setDR_FILE(String DR_FILE) {
        this.DR_FILE = DR_FILE;
    }

    public String getDR_CALL_MART() {
        return DR_CALL_MART;
    }

    public void setDR_CALL_MART(String DR_CALL_MART) {
        this.DR_CALL_MART = DR_CALL_MART;
    }

    public String getBC_ID() {
        return BC_ID;
    }

    public void setBC_ID(String BC_ID) {
        this.BC_ID = BC_ID;
    }

    public String getDR_ADD2() {
        return DR_ADD2;
    }

    public void setDR_ADD2(String DR_ADD2) {
        this.DR_ADD2 = DR_ADD2;
    }

    public String getCALL_STATE() {
        return CALL_STATE;
    }

    public void setCALL_STATE(String CALL_STATE) {
        this.CALL_STATE = CALL_STATE;
    }

    public String getDR_HP1() {
        return DR_HP1;
    }

    public void setDR_HP1(String DR_HP1) {
        this.DR_HP1 = DR_HP1;
    }

    public String getDR_NAME() {
        return DR_NAME;
    }

    public void setDR_NAME(String DR_NAME) {
        this.DR_NAME = DR_NAME;
    }

    public String getDR_ADD1() {
        return DR_ADD1;
    }

    public void setDR_ADD1(String DR_ADD1) {
        this.DR_ADD1 = DR_ADD1;
    }

    public String getDR_LICENSE() {
        return DR_LICENSE;
    }

    public void setDR_LICENSE(String DR_LICENSE) {
        this.DR_LICENSE = DR_LICENSE;
    }

    public String getDR_LICENSE_NO() {
        return DR_LICENSE_NO;
    }

    public void setDR_LICENSE_NO(String DR_LICENSE_NO) {
        this.DR_LICENSE_NO = DR_LICENSE_NO;
    }

    public String getDR_INSU1_INFO() {
        return DR_INSU1_INFO;
    }

    public void setDR_INSU1_INFO(String DR_INSU1_INFO) {
        this.DR_INSU1_INFO = DR_INSU1_INFO;
    }

    public String getDR_INSU1() {
        return DR_INSU1;
    }

    public void setDR_INSU1(String DR_INSU1) {
        this.DR_INSU1 = DR_INSU1;
    }

    public String getDR_INSU1_NO() {
        return DR_INSU1_NO;
    }

    public void setDR_INSU1_NO(String DR_INSU1_NO) {
        this.DR_INSU1_NO = DR_INSU1_NO;
    }

    public String getDR_REGDATE() {
        return DR_REGDATE;
    }

    public void setDR_REGDATE(String DR_REGDATE) {
        this.DR_REGDATE = DR_REGDATE;
    }

    public String getBC_NAME() {
        return BC_NAME;
    }

    public void setBC_NAME(String BC_NAME) {
        this.BC_NAME = BC_NAME;
    }

    public String getDR_MEM_SDATE() {
        return DR_MEM_SDATE;
    }

    public void setDR_MEM_SDATE(String DR_MEM_SDATE) {
        this.DR_MEM_SDATE = DR_MEM_SDATE;
    }

    public String getDR_MEM_EDATE() {
        return DR_MEM_EDATE;
    }

    public void setDR_MEM_EDATE(String DR_MEM_EDATE) {
        this.DR_MEM_EDATE = DR_MEM_EDATE;
    }
}
