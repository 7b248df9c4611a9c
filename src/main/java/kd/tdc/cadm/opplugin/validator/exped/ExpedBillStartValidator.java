/*
 * Checks each exped bill before cooperation is started, using the same status rule as save: the
 * stored status is reread by id, and unless it is still to be examined or in examination, a fatal
 * error asks the user to reopen the page.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;

/**
 * @description：调配单-发起协同-校验器
 */
public class ExpedBillStartValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(ExpedBillStartValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExpedBillApplicationService expedBillApplicationService = new ExpedBillApplicationService();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject expedBill = expedBillApplicationService
                    .queryExpedOriOneById("expedstatus,expedplan", dataEntity.getDataEntity().getLong("id"));
            String expedStatus = expedBill.getString("expedstatus");
            if (!ExpedStatusEnum.TO_BE_EXAMINE.getNumber().equals(expedStatus)
                    && !ExpedStatusEnum.IN_EXAMINE.getNumber().equals(expedStatus)) {
                LOG.info("ExpedBillStartValidator fail");
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                        "ExpedBillStartValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
