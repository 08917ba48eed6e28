// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk.model;

import java.util.Map;

/** The fields read off an ID card, each word under its name. */
public class IDCardResult {
    private final Map<String, String> mFields;
    private final String mIdCardSide;

    public IDCardResult(Map<String, String> fields, String idCardSide) {
        mFields = fields;
        mIdCardSide = idCardSide;
    }

    private Word word(String name) {
        return mFields.containsKey(name) ? new Word(mFields.get(name)) : null;
    }

    public int getDirection() {
        return mFields.containsKey("direction") ? Integer.parseInt(mFields.get("direction")) : 0;
    }

    public int getWordsResultNumber() {
        // Counts every parsed line, direction, riskType and imageStatus included, whereas the SDK
        // takes this number from the service's response.
        return mFields.size();
    }

    public Word getAddress() {
        return word("address");
    }

    public Word getIdNumber() {
        return word("idNumber");
    }

    public Word getBirthday() {
        return word("birthday");
    }

    public Word getName() {
        return word("name");
    }

    public Word getGender() {
        return word("gender");
    }

    public Word getEthnic() {
        return word("ethnic");
    }

    public Word getSignDate() {
        return word("signDate");
    }

    public Word getExpiryDate() {
        return word("expiryDate");
    }

    public Word getIssueAuthority() {
        return word("issueAuthority");
    }

    public String getIdCardSide() {
        return mIdCardSide;
    }

    public String getRiskType() {
        return mFields.containsKey("riskType") ? mFields.get("riskType") : "normal";
    }

    public String getImageStatus() {
        return mFields.containsKey("imageStatus") ? mFields.get("imageStatus") : "normal";
    }
}
