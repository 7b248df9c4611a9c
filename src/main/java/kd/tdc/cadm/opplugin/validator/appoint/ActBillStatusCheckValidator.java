/*
 * Refuses an operation on an activity bill (audit, examine, publicity, release, issue, review)
 * when the appointment bill it belongs to (its "nominatebill") has ended: appointstatus
 * SUCCESS_APPOINT or nominatestatus TERMINATE_NOMINATE. The activity bill and the appointment bill
 * are both read from storage.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * @description：活动单据-所属任免单状态校验-校验器
 */
public class ActBillStatusCheckValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject actBill = dataEntity.getDataEntity();
            // 活动单据所属的任免单
            DynamicObject actBillInDb = new HRBaseServiceHelper(actBill.getEntityName())
                    .loadSingle(dataEntity.getBillPkId());
            long nominateId = actBillInDb.getLong("nominatebill.id");
            if (!nominateApplicationService.isExistBillById(nominateId)) {
                continue;
            }
            DynamicObject nominateBill = nominateApplicationService
                    .getOriginalNominateBillById("appointstatus,nominatestatus", nominateId);
            if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(nominateBill.getString("appointstatus"))
                    || NominateStatusEnum.TERMINATE_NOMINATE.getVal().equals(nominateBill.getString("nominatestatus"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。所属任免流程已结束或已终止。",
                        "ActBillStatusCheckValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
