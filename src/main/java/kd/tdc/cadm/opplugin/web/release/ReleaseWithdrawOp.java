/*
 * Withdraws triggered release bills so they can be re-released. Validation runs first, and an
 * "isopcancel" check can cancel the transaction. In the transaction each bill is set to the
 * re-publicized release status, its bill status and audit status are both set to "A", and the
 * reason from "textedittitle" is stored with one shared modification time and user. The release
 * bill service's withdraw step runs at transaction end, after these field changes, on the same
 * entities.
 */
package kd.tdc.cadm.opplugin.web.release;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.release.ReleaseWithdrawValidator;

/**
 * <p>
 * 发布单已触发状态的 收回操作插件
 * </p>
 *
 */
public class ReleaseWithdrawOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Bill status and audit status are loaded because the transaction rewrites them. The other
        // keys match the remaining fields set in the loop.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("releasestatus"); // 发布状态
        fieldKeys.add("withdrawreason"); // 收回原因
        fieldKeys.add("modifier"); // 修改人
        fieldKeys.add("modifytime"); // 修改时间
        fieldKeys.add("billstatus"); // 单据状态
        fieldKeys.add("auditstatus"); // 审核状态
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 内部单据状态校验
        args.addValidator(new ActBillStatusCheckValidator());
        // 收回操作校验
        args.addValidator(new ReleaseWithdrawValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);

        // Only the exact value "1" cancels; the null default lets the operation continue.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 取消单据状态修改
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        // The reason is read once, and the same text is written to every bill in the batch.
        String withdrawReason = getOption().getVariableValue("textedittitle");

        for (DynamicObject dataEntity : e.getDataEntities()) {
            // 设置修改时间
            dataEntity.set("modifytime", currDate);
            // 设置修改人
            dataEntity.set("modifier", currUserId);
            // 内部发布状态置为“重新发布”
            dataEntity.set("releasestatus", ReleaseStatusEnum.RE_PUBLICIZED.getNum());
            // 单据状态
            dataEntity.set("billstatus", "A");
            // 审核状态
            dataEntity.set("auditstatus", "A");
            // 收回原因
            dataEntity.set("withdrawreason", withdrawReason);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        ReleaseBillApplicationService releaseApplicationService = new ReleaseBillApplicationService();
        // 发布单收回操作
        DynamicObject[] dataEntities = e.getDataEntities();
        // Skipped for a null or empty array. Unlike the reject operations, this service call runs
        // in endOperationTransaction rather than in afterExecuteOperationTransaction.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            releaseApplicationService.withdrawReleaseBill(dataEntities);
        }
    }

}
