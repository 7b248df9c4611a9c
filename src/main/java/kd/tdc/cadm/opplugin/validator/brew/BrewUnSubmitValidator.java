/*
 * Lets only submitted selection pilot bills (brewstatus BREWOVER) be revoked; the status is the
 * one loaded by BrewUnSubmitOp.
 */
package kd.tdc.cadm.opplugin.validator.brew;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;

/**
 * @description：选拔试点-撤销-校验器
 */
public class BrewUnSubmitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String brewStatus = dataEntity.getDataEntity().getString("brewstatus");
            if (!BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                        "BrewUnSubmitValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
