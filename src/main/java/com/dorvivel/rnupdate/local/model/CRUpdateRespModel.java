/*
 * Response type that adds the update result, a CRUpdateModel, as retData on top of BaseRespModel.
 */
package com.dorvivel.rnupdate.local.model;

public class CRUpdateRespModel extends BaseRespModel {
    private CRUpdateModel retData;

    public CRUpdateModel getRetData() {
        return retData;
    }

    public void setRetData(CRUpdateModel retData) {
        this.retData = retData;
    }
}
