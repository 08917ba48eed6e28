package com.dorvivel.rnupdate.local.modules;

public interface CUpdateListener {
    void onUpdateComplete();
}
