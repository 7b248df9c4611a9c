/*
 * Checks an urge request on an examination cooperation bill. Urging is refused unless the stored
 * status is to be handled. After a previous urge, a further one is blocked until the half-hour
 * window counted from the stored urge time has passed, and the message states the remaining wait.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import java.text.MessageFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.common.constants.AppointCommonConstants;

public class ExamCoopUrgeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExamCoopBillApplicationService examCoopBillApplicationService = new ExamCoopBillApplicationService();

        // The bill id comes from the operation option variable "id", not from the data entities,
        // so every entity in the loop is checked against that one bill.
        Long id = Long.valueOf(getOption().getVariableValue("id"));
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Reloads status and urge time from the database on each pass of the loop.
            DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopBillById("coopstatus,urgetime", id);
            String coopStatus = examCoop.getString("coopstatus");
            // 判断单据状态
            if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可催办考察协作状态为“待处理”的数据。", "ExamCoopUrgeValidator_0", "tdc-cadm-opplugin"));
            } else {
                // 判断催办时间
                Date urgeTime = examCoop.getDate("urgetime");
                // With no stored urge time there is no wait to enforce.
                if (urgeTime != null) {
                    long pastMills = System.currentTimeMillis() - urgeTime.getTime();
                    if (pastMills < AppointCommonConstants.MILLISECONDS_HALF_HOUR) {
                        // The remaining time is split into whole minutes and leftover seconds,
                        // truncating milliseconds; for example, 1,199,500 ms remaining gives 1199
                        // s, which is 19 minutes and 59 seconds.
                        long waitMinutesTime = (AppointCommonConstants.MILLISECONDS_HALF_HOUR - pastMills) / 1000 / 60;
                        long waitSecondsTime = (AppointCommonConstants.MILLISECONDS_HALF_HOUR - pastMills) / 1000 % 60;
                        // This case uses addErrorMessage, not the fatal variant used for the
                        // status check.
                        this.addErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("该协办已发送催办消息，再次发送还需等待{0}分{1}秒。", "ExamCoopUrgeValidator_1", "tdc-cadm-opplugin"), waitMinutesTime, waitSecondsTime));
                    }
                }
            }
        }
    }

}
