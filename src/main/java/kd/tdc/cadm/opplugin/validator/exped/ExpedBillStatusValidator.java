/*
 * Checks each exped bill before save by rereading its stored status by id. Saving is refused with
 * a fatal error unless that status is still to be examined or in examination, as for examine
 * bills.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;

/**
 * @description：调配单-保存-状态校验器
 */
public class ExpedBillStatusValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExpedBillApplicationService expedBillApplicationService = new ExpedBillApplicationService();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject expedBill = expedBillApplicationService
                    .queryExpedOriOneById("expedstatus", dataEntity.getDataEntity().getLong("id"));
            String expedStatus = expedBill.getString("expedstatus");
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus)
                    && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                        "ExpedBillStatusValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
