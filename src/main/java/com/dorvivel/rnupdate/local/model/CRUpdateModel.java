/*
 * Plain data holder for the result of an update check. It carries download URLs for a patch and
 * for resources, a flag saying whether an update may be applied, a patch package name, and MD5
 * strings for the full patch, resources, bundle and assets. Each field is read and written only
 * through its getter and setter, with no validation or derivation, so whatever the deserializer or
 * caller supplies comes back unchanged.
 */
package com.dorvivel.rnupdate.local.model;

/**
 * 更新结果封装
 */

public class CRUpdateModel {
    private String patchUrl;
    private String resUrl;
    /**
     * A primitive flag, so it reads false until it is set, even when the response omits it.
     */
    private boolean canUpdate;
    private String patchPkg;
    private String patchFullMD5;
    private String resMD5;
    private String bundleMD5;
    private String assetMD5;
    /**
     * Held as a String rather than a number, and never parsed here.
     */
    private String canUpdateResV;

    public String getAssetMD5() {
        return assetMD5;
    }

    public String getBundleMD5() {
        return bundleMD5;
    }

    public String getCanUpdateResV() {
        return canUpdateResV;
    }

    public String getPatchFullMD5() {
        return patchFullMD5;
    }

    public String getPatchPkg() {
        return patchPkg;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getResMD5() {
        return resMD5;
    }

    public String getResUrl() {
        return resUrl;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setAssetMD5(String assetMD5) {
        this.assetMD5 = assetMD5;
    }

    public void setBundleMD5(String bundleMD5) {
        this.bundleMD5 = bundleMD5;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setCanUpdateResV(String canUpdateResV) {
        this.canUpdateResV = canUpdateResV;
    }

    public void setPatchFullMD5(String patchFullMD5) {
        this.patchFullMD5 = patchFullMD5;
    }

    public void setPatchPkg(String patchPkg) {
        this.patchPkg = patchPkg;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setResMD5(String resMD5) {
        this.resMD5 = resMD5;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }
}
