package com.dorvivel.rnupdate.local.model;

public class BaseRespModel {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }
}
