/*
 * Marks cooperation records as completed when they are submitted. Inside the transaction, every
 * record is stamped with the current user and one shared time, given its elapsed time in days
 * since creation, and set to completed. After the transaction, the cooperation ratio of each
 * record's parent examine bill is recalculated, and validation reuses the save validator.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.common.constants.AppointCommonConstants;
import kd.tdc.cadm.opplugin.validator.examine.ExamCoopSaveValidator;

public class ExamCoopSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ExamCoopSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // One Date is taken before the loop, so every record in a batch gets the same handle time
        // and is measured against the same instant.
        Date now = new Date();
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("handler", RequestContext.get().getCurrUserId());
            dataEntity.set("handletime", now);

            Date createTime = dataEntity.getDate("createtime");
            long takeTimeMillis = now.getTime() - createTime.getTime();
            // The elapsed milliseconds are divided by the day constant and rounded half-up to one
            // decimal; with a divisor of 86,400,000, a gap of 129,600,000 ms gives 1.5.
            BigDecimal coopTakeTime = BigDecimal.valueOf(takeTimeMillis)
                .divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP);
            // 差异结果 保留一位小数
            dataEntity.set("cooptaketime", coopTakeTime);
            // The completed status is written inside the transaction, so it is already set when
            // endOperationTransaction recalculates the ratio.
            dataEntity.set("coopstatus", ExamCoopStatusEnum.COMPLETED.getNumber());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The ratio is refreshed once per record, so several records for the same examine bill
            // recalculate that bill once each.
            long examineBillId = dataEntity.getLong("examinebillid");
            // 更新面试配合比
            examineBillApplicationService.updateExamCoopRatio(examineBillId);
        }
    }
}
