/*
 * Holds a day, a price and a memo as strings, set once by the constructor and exposed only through
 * getters.
 */
package com.evrolor.clubbususer;

class ListItem {
    private String price;
    private String memo;

    private String day;

    public ListItem(String day, String price, String memo){
        this.day = day;
        this.price = price;
        this.memo = memo;
    }


    public String getDay(){ return day; }

    public String getPrice(){
        return price;
    }

    public String getMemo(){
        return memo;
    }
}
