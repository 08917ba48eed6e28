/*
 * Mutable record of one update attempt: a status code, a success type, device and app identifiers,
 * paired current and new versions with their bundle and asset MD5 values, and the resource and
 * full-patch MD5 strings. Callers fill it through setters, and toString renders every field on one
 * line, so the whole state can be logged at once.
 */
package com.dorvivel.rnupdate.local.modules;

public class CUpdateData {

    /**
     * 代码状态，-1为初始状态
     */
    private int code = -1;
    /**
     * Defaults to 0, since code is the only field given an explicit starting value.
     */
    private int successType;
    private String udid;
    private String appVer;
    private String curVer;
    private String curBundleMD5;
    private String curAssetMD5;
    private String newVer;
    private String newBundleMD5;
    private String newAssetMD5;
    private String resMD5;
    /**
     * The last field that toString prints; a new field appears in that output only if it is also
     * added there by hand.
     */
    private String patchFullMD5;

    public String getAppVer() {
        return appVer;
    }

    public int getCode() {
        return code;
    }

    public String getCurAssetMD5() {
        return curAssetMD5;
    }

    public String getCurBundleMD5() {
        return curBundleMD5;
    }

    public String getCurVer() {
        return curVer;
    }

    public String getNewAssetMD5() {
        return newAssetMD5;
    }

    public String getNewBundleMD5() {
        return newBundleMD5;
    }

    public String getNewVer() {
        return newVer;
    }

    public String getPatchFullMD5() {
        return patchFullMD5;
    }

    public String getResMD5() {
        return resMD5;
    }

    public int getSuccessType() {
        return successType;
    }

    public String getUdid() {
        return udid;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurAssetMD5(String curAssetMD5) {
        this.curAssetMD5 = curAssetMD5;
    }

    public void setCurBundleMD5(String curBundleMD5) {
        this.curBundleMD5 = curBundleMD5;
    }

    public void setCurVer(String curVer) {
        this.curVer = curVer;
    }

    public void setNewAssetMD5(String newAssetMD5) {
        this.newAssetMD5 = newAssetMD5;
    }

    public void setNewBundleMD5(String newBundleMD5) {
        this.newBundleMD5 = newBundleMD5;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    public void setPatchFullMD5(String patchFullMD5) {
        this.patchFullMD5 = patchFullMD5;
    }

    public void setResMD5(String resMD5) {
        this.resMD5 = resMD5;
    }

    public void setSuccessType(int successType) {
        this.successType = successType;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, so a fresh object prints as
        // CUpdateData{code=-1, successType=0, udid='null', ...}, with each unset string shown as
        // the word null.
        return "CUpdateData{" +
                "code=" + code +
                ", successType=" + successType +
                ", udid='" + udid + '\'' +
                ", appVer='" + appVer + '\'' +
                ", curVer='" + curVer + '\'' +
                ", curBundleMD5='" + curBundleMD5 + '\'' +
                ", curAssetMD5='" + curAssetMD5 + '\'' +
                ", newVer='" + newVer + '\'' +
                ", newBundleMD5='" + newBundleMD5 + '\'' +
                ", newAssetMD5='" + newAssetMD5 + '\'' +
                ", resMD5='" + resMD5 + '\'' +
                ", patchFullMD5='" + patchFullMD5 + '\'' +
                '}';
    }
}
