/*
 * Rejects an urge request on an exped coop bill unless its coopstatus is still to-be-handled and
 * the half-hour window since its last urgetime has passed. The bill id comes from the operation
 * option "id", not from each data entity. Every entity in the batch is therefore checked against
 * that one bill's coopstatus and urgetime.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import java.text.MessageFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.common.constants.AppointCommonConstants;

/**
 * @description：考察协作单-催办-校验器
 */
public class ExpedCoopUrgeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        // Parsed once before the loop, so the same id drives the query on every iteration.
        Long id = Long.valueOf(getOption().getVariableValue("id"));
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject expedCoop = expedCoopService.queryExpedCoopBillById("coopstatus,urgetime", id);
            String coopStatus = expedCoop.getString("coopstatus");
            // 当协作状态不为待处理时，提示不允许催办
            if (!ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可催办考察协作状态为“待处理”的数据。",
                        "ExpedCoopUrgeValidator_0", "tdc-cadm-opplugin"));
            } else {
                // A null urgetime means no urge has been recorded yet, so the request passes
                // without a wait check.
                Date urgeTime = expedCoop.getDate("urgetime");
                if (urgeTime != null) {
                    // 若当前时间比最近催办时间小于半个小时，则提示等待时间
                    long pastMills = System.currentTimeMillis() - urgeTime.getTime();
                    if (pastMills < AppointCommonConstants.MILLISECONDS_HALF_HOUR) {
                        // The remaining time is split into whole minutes and leftover seconds by
                        // integer division. For example, 1,000,000 ms remaining gives
                        // 1000000/1000/60 = 16 minutes and 1000 % 60 = 40 seconds, shown as
                        // 16分40秒.
                        long waitMinutesTime = (AppointCommonConstants.MILLISECONDS_HALF_HOUR - pastMills) / 1000 / 60;
                        long waitSecondsTime = (AppointCommonConstants.MILLISECONDS_HALF_HOUR - pastMills) / 1000 % 60;
                        addErrorMessage(dataEntity,
                                MessageFormat.format(
                                        ResManager.loadKDString("该协办已发送催办消息，再次发送还需等待{0}分{1}秒。",
                                                "ExpedCoopUrgeValidator_1", "tdc-cadm-opplugin"),
                                waitMinutesTime, waitSecondsTime));
                    }
                }
            }
        }
    }

}
