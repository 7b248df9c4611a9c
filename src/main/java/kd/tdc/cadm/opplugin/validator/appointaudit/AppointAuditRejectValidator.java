/*
 * Blocks rejection of appointment audit bills whose audit is already complete; the audit status
 * is the one loaded by AppointAuditRejectOp.
 */
package kd.tdc.cadm.opplugin.validator.appointaudit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;

/**
 * @description：任免审核单-驳回-校验器
 */
public class AppointAuditRejectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String auditStatus = dataEntity.getDataEntity().getString("appoauditstatus");
            if (AppointAuditStatusEnum.COMPLETE.getNumber().equals(auditStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可驳回审核状态为“待审核”的数据。",
                        "AppointAuditRejectValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
