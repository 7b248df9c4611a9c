/*
 * Checks each appointment audit bill before the approval is recorded: the stored audit status is
 * reread by primary key, and a bill whose audit is already complete is refused with a fatal error
 * asking the user to reopen the page.
 */
package kd.tdc.cadm.opplugin.validator.appointaudit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;

/**
 * @description：任免审核单-提交-校验器
 */
public class AppointAuditSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject auditBill = dataEntity.getDataEntity();
            DynamicObject auditBillInDb = new HRBaseServiceHelper(auditBill.getEntityName())
                    .loadSingle(dataEntity.getBillPkId());
            String auditStatus = auditBillInDb.getString("appoauditstatus");
            if (AppointAuditStatusEnum.COMPLETE.getNumber().equals(auditStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                        "AppointAuditSaveValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
