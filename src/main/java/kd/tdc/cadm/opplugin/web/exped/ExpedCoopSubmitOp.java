/*
 * Completes cooperation records on submit. Inside the transaction each record is stamped with the
 * current user, one shared timestamp, the days taken since creation and the completed status. At
 * the end of the transaction the cooperation ratio of each record's linked exped bill is
 * recomputed.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.common.constants.AppointCommonConstants;

/**
 * 协同提交操作插件
 */
public class ExpedCoopSubmitOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 填充处理人、处理时间、协同耗时及协同状态
        Date now = new Date();
        // A single timestamp for the whole batch keeps handletime and the elapsed-time base
        // identical across records.
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("handler", RequestContext.get().getCurrUserId());
            dataEntity.set("handletime", now);
            // 动态计算耗时天数
            Date createTime = dataEntity.getDate("createtime");
            long takeTimeMillis = now.getTime() - createTime.getTime();
            // Elapsed milliseconds are divided by the day constant and rounded half-up to one
            // decimal; for example, 129,600,000 ms over a divisor of 86,400,000 gives 1.5.
            BigDecimal coopTakeTime = BigDecimal.valueOf(takeTimeMillis)
                    .divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP);
            dataEntity.set("cooptaketime", coopTakeTime);
            // 完成即是修改协同管理单流转状态为已完成
            dataEntity.set("coopstatus", ExpedCoopStatusEnum.COMPLETED.getNumber());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        ExpedBillApplicationService expedService = new ExpedBillApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        // Each record's expedbill reference must be set, otherwise reading its id fails with a
        // NullPointerException.
        for (DynamicObject dataEntity : dataEntities) {
            // 更新调配单协同比例
            long expedBillId = dataEntity.getDynamicObject("expedbill").getLong("id");
            expedService.updateExamCoopRatio(expedBillId);
        }
    }
}
