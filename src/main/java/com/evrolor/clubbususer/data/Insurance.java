/*
 * Maps numeric insurer codes (10601 to 10617) and insurance-type codes (29001 to 29004) to display
 * strings held in public static fields. The two static lookups switch on the code and return the
 * matching field, so the class keeps no instance state and needs no setup before use.
 */
package com.evrolor.clubbususer.data;

public class Insurance {
    /**
     * Each insurer field's numeric suffix is the code that getInsuranceCorp matches. The fields
     * are not final, so reassigning one changes what later lookups return.
     */
    static public String insuranceCorp_10601 = "KB화재";    // KB화재
    static public String insuranceCorp_10602 = "삼성화재";   // 삼성화재
    static public String insuranceCorp_10603 = "동부화재";   // 동부화재
    static public String insuranceCorp_10604 = "현대화재";   // 현대화재
    static public String insuranceCorp_10605 = "쌍용화재";   // 쌍용화재
    static public String insuranceCorp_10606 = "동양화재";   // 동양화재
    static public String insuranceCorp_10607 = "그린화재";   // 그린화재
    static public String insuranceCorp_10608 = "제일화재";   // 제일화재
    static public String insuranceCorp_10609 = "KB보험";   // KB보험
    static public String insuranceCorp_10610 = "메리츠화제"; // 메리츠화제
    static public String insuranceCorp_10611 = "흥국생명";   // 흥국생명
    static public String insuranceCorp_10612 = "에이스아메리카";   // 에이스아메리카
    static public String insuranceCorp_10613 = "흥국쌍용"; //  흥국쌍용
    static public String insuranceCorp_10614 = "대한대리운전공제조합";   // 대한대리운전공제조합
    static public String insuranceCorp_10615 = "MG손해보험";   // MG 손해보험
    static public String insuranceCorp_10616 = "교보악사";   // 교보악사
    static public String insuranceCorp_10617 = "롯데손해보험";   // 롯데손해보험

    /**
     * Type labels keyed the same way for getInsuranceType. Their codes run 29001 to 29004 with no
     * gaps.
     */
    static public String insuranceType_29001 = "건별(대리)";
    static public String insuranceType_29002 = "건별(탁송)";
    static public String insuranceType_29003 = "건별(대리+탁송)";
    static public String insuranceType_29004 = "월별(대리)";

    /**
     * Returns the field's value as it stands at call time, so 29002 yields whatever
     * insuranceType_29002 currently holds. Zero, a negative number or any code outside 29001 to
     * 29004 falls through the switch and yields the empty string.
     */
    static public String getInsuranceType(int insuranceType) {
        String strInsuranceType = "";

        switch(insuranceType) {
            case 29001 : strInsuranceType = Insurance.insuranceType_29001;
                break;
            case 29002 : strInsuranceType = Insurance.insuranceType_29002;
                break;
            case 29003 : strInsuranceType = Insurance.insuranceType_29003;
                break;
            case 29004 : strInsuranceType = Insurance.insuranceType_29004;
                break;
        }

        return strInsuranceType;
    }

    /**
     * Uses the same pattern for insurer codes: 10601 through 10617 each pick their own field.
     * Anything else, such as 10600 or 10618, returns an empty string, so a caller cannot tell an
     * unknown code from a field that was set to empty.
     */
    static public String getInsuranceCorp(int insuranceCorp) {
        String strInsuranceCorp = "";

        switch(insuranceCorp) {
            case 10601 : strInsuranceCorp = Insurance.insuranceCorp_10601;
                break;
            case 10602 : strInsuranceCorp = Insurance.insuranceCorp_10602;
                break;
            case 10603 : strInsuranceCorp = Insurance.insuranceCorp_10603;
                break;
            case 10604 : strInsuranceCorp = Insurance.insuranceCorp_10604;
                break;
            case 10605 : strInsuranceCorp = Insurance.insuranceCorp_10605;
                break;
            case 10606 : strInsuranceCorp = Insurance.insuranceCorp_10606;
                break;
            case 10607 : strInsuranceCorp = Insurance.insuranceCorp_10607;
                break;
            case 10608 : strInsuranceCorp = Insurance.insuranceCorp_10608;
                break;
            case 10609 : strInsuranceCorp = Insurance.insuranceCorp_10609;
                break;
            case 10610 : strInsuranceCorp = Insurance.insuranceCorp_10610;
                break;
            case 10611 : strInsuranceCorp = Insurance.insuranceCorp_10611;
                break;
            case 10612 : strInsuranceCorp = Insurance.insuranceCorp_10612;
                break;
            case 10613 : strInsuranceCorp = Insurance.insuranceCorp_10613;
                break;
            case 10614 : strInsuranceCorp = Insurance.insuranceCorp_10614;
                break;
            case 10615 : strInsuranceCorp = Insurance.insuranceCorp_10615;
                break;
            case 10616 : strInsuranceCorp = Insurance.insuranceCorp_10616;
                break;
            case 10617 : strInsuranceCorp = Insurance.insuranceCorp_10617;
                break;

        }
        // The result is null only if the matched field itself was set to null; an unmatched code
        // always gives the empty default.
        return strInsuranceCorp;
    }

}
