/*
 * Checks each examination cooperation bill before save against its stored copy. The stored status
 * must still be the to-be-handled value, and the current user must be one of the stored handlers.
 * Both checks run for every bill, so one bill can collect two errors.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;

/**
 * @desc: 考察协作-保存-校验器
 */
public class ExamCoopSaveValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(ExamCoopSaveValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExamCoopBillApplicationService examCoopBillApplicationService = new ExamCoopBillApplicationService();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject examCoop = dataEntity.getDataEntity();
            long billId = examCoop.getLong("id");
            String billNo = examCoop.getString("billno");
            // Reads status and handlers from the database by id rather than from the submitted
            // entity, so a change made elsewhere since the page opened is caught.
            DynamicObject examCoopInDb = examCoopBillApplicationService.queryExamCoopBillById("coopstatus,coophandler", billId);
            String coopStatusInDb = examCoopInDb.getString("coopstatus");
            // Each row of the multi-value handler field holds a user id in fbasedataid_id; these
            // are collected for the membership test below.
            List<Long> userIds = examCoopInDb.getDynamicObjectCollection("coophandler").stream()
                    .map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());

            if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatusInDb)) {
                LOG.info("examCoopStatus anomaly, billNo: {}, coopStatus: {}", billNo, coopStatusInDb);
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。", "ExamCoopSaveValidator_0", "tdc-cadm-opplugin"));
            }
            // The current user comes from the request context and is compared by value against the
            // handler ids.
            long currUserId = RequestContext.get().getCurrUserId();
            if (!userIds.contains(currUserId)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有当前单据的处理权限，请联系管理员。", "ExamCoopSaveValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }
}
