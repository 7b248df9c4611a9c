/*
 * Rejects release bills that are waiting to be withdrawn and sends them back to the previous step.
 * Validators check the bill status and the reject conditions, and the "isopcancel" option can
 * cancel the transaction. Inside the transaction each bill's release status is reset to not
 * triggered, with one shared modification time and user. After the transaction, the release bill
 * service performs the rejection using the opinion text from the "textedittitle" option.
 */
package kd.tdc.cadm.opplugin.web.release;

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
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.release.ReleaseRejectValidator;

/**
 * <p>
 * 发布单待收回状态的驳回到之前的环节
 * </p>
 *
 */
public class ReleaseRejectOp extends HRDataBaseOp {

    /**
     * Loads the release status and process instance id with the bills, along with the modifier and
     * modification time that the transaction writes.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("releasestatus"); // 发布状态
        fieldKeys.add("instanceid"); // 流程实例id

        fieldKeys.add("modifier"); // 修改人
        fieldKeys.add("modifytime"); // 修改时间
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 内部单据状态校验
        args.addValidator(new ActBillStatusCheckValidator());
        // 发布待收回状态的 驳回到之前的环节校验
        args.addValidator(new ReleaseRejectValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);

        // Cancels only when the option equals "1". An absent option (null default) lets the
        // transaction run.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 取消单据状态修改
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // Captured once, so every bill in the batch shares the same stamp.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        for (DynamicObject dataEntity : e.getDataEntities()) {
            // 设置修改时间
            dataEntity.set("modifytime", currDate);
            // 设置修改人
            dataEntity.set("modifier", currUserId);
            // 内部发布状态置为“未触发”
            dataEntity.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // 发布申请单据服务
        ReleaseBillApplicationService releaseApplicationService = new ReleaseBillApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        // Rejection is skipped for a null or empty array, so the service never receives an empty
        // batch.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            // 驳回意见
            String rejectOpinion = getOption().getVariableValue("textedittitle");
            // 执行驳回
            releaseApplicationService.rejectToPreviousBill(dataEntities, rejectOpinion);
        }
    }
}
