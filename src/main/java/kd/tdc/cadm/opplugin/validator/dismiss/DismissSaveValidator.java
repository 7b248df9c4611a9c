/*
 * Runs save-time checks on dismissal bills. The employee must be filled in. A bill already in
 * storage may not be saved once its stored nominatestatus is submitted (success) or terminated;
 * bills not stored yet skip the status check.
 */
package kd.tdc.cadm.opplugin.validator.dismiss;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * @description：离任申请单-保存-校验器
 */
public class DismissSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dismissBill = dataEntity.getDataEntity();
            if (HRObjectUtils.isEmpty(dismissBill.getDynamicObject("employee"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟免职员工”。",
                        "DismissSaveValidator_1", "tdc-cadm-opplugin"));
            }
            long billId = dismissBill.getLong("id");
            if (billId == 0L) {
                continue;
            }
            DynamicObject billInDb = new HRBaseServiceHelper(dismissBill.getEntityName()).loadSingle(billId);
            if (billInDb == null) {
                continue;
            }
            String nominateStatus = billInDb.getString("nominatestatus");
            if (HRStringUtils.equals(nominateStatus, NominateStatusEnum.SUCCESS_NOMINATE.getVal())
                    || HRStringUtils.equals(nominateStatus, NominateStatusEnum.TERMINATE_NOMINATE.getVal())) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                        "DismissSaveValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
