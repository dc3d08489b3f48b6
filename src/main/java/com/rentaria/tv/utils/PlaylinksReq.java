package com.rentaria.tv.utils;

/**
 * Body of the playlinks request: the serial number of the record to fetch.
 */
public class PlaylinksReq {

    private String slno;

    public String getSlno() {
        return slno;
    }

    public void setSlno(String slno) {
        this.slno = slno;
    }
}
