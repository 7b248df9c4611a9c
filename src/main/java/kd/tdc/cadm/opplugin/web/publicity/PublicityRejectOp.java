/*
 * Rejects internal publicity bills that are waiting to be withdrawn and sends them back to the
 * previous step. The operation lifecycle runs in this order: extra fields are loaded, two
 * validators run, the "isopcancel" option can cancel the transaction, fields are stamped inside
 * the transaction, and the publicity bill service runs after the transaction. Inside the
 * transaction every bill gets the same time and user, and its publicity status is reset to not
 * triggered. Only after the transaction does the service carry out the rejection, using the
 * opinion text from the "textedittitle" option.
 */
package kd.tdc.cadm.opplugin.web.publicity;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.publicity.PublicityRejectValidator;

/**
 * <p>
 * 内部公示待收回状态的 驳回到之前的环节
 * </p>
 **/
public class PublicityRejectOp extends HRDataBaseOp {

    /**
     * Adds the fields that the transaction writes or that later stages read, so they are loaded
     * with the bills.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("pubstatus"); // 内部公示状态
        fieldKeys.add("instanceid"); // 流程实例id

        fieldKeys.add("modifier"); // 修改人
        fieldKeys.add("modifytime"); // 修改时间
    }

    /**
     * Both validators run before any transaction step, and the bill status check is registered
     * first.
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 内部单据状态校验
        args.addValidator(new ActBillStatusCheckValidator());
        // 内部公示待收回状态的 驳回到之前的环节
        args.addValidator(new PublicityRejectValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);

        // Only the exact value "1" cancels the operation. Any other value, including an absent
        // option (default null), lets the transaction go ahead.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 取消单据状态修改
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // The date and user id are taken once, before the loop, so every bill in the batch gets
        // the same modification stamp.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        for (DynamicObject dataEntity : e.getDataEntities()) {
            // 设置修改时间
            dataEntity.set("modifytime", currDate);
            // 设置修改人
            dataEntity.set("modifier", currUserId);
            // 内部公示状态置为“未触发”
            dataEntity.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 公示申请单据服务
        PublicityBillApplicationService publicityApplicationService = new PublicityBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // The service call is skipped when the array is null or empty.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            // 驳回意见
            String rejectOpinion = getOption().getVariableValue("textedittitle");
            // 执行驳回
            publicityApplicationService.rejectToPreviousBill(dataEntities, rejectOpinion);
        }
    }
}
