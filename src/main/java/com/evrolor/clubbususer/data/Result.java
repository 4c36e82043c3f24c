/*
 * Wrapper whose single list of MyIdx records stays null until setResult is called.
 */
package com.evrolor.clubbususer.data;

import java.util.List;

public class Result {
    private List<MyIdx> result;

    public List<MyIdx> getResult() {
        return result;
    }

    public void setResult(List<MyIdx> result) {
        this.result = result;
    }
}
