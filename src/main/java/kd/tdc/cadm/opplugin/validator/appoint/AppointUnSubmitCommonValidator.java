/*
 * Lets only appointment bills in progress (appointstatus ING_APPOINT, as set by submit) be
 * unsubmitted; the status is the one loaded by AppointUnSubmitCommonOp.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * @description：任免单-撤销-校验器
 */
public class AppointUnSubmitCommonValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String appointStatus = dataEntity.getDataEntity().getString("appointstatus");
            if (!AppointStatusEnum.ING_APPOINT.getVal().equals(appointStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可撤销任免状态为“任免中”的数据。",
                        "AppointUnSubmitCommonValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
