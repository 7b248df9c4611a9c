/*
 * Rejects issue bills back to the previous bill. Two validators check the bill status and the
 * rejection first, and the operation can then be cancelled outright through the "isopcancel"
 * option. Otherwise each bill is stamped with the current user and time inside the transaction.
 * After the transaction the whole batch is handed to the service together with the rejection
 * opinion.
 */
package kd.tdc.cadm.opplugin.web.issue;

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
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.issue.IssueBillRejectValidator;

/**
 * 任免单驳回操作插件
 */
public class IssueBillRejectOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ActBillStatusCheckValidator());
        e.addValidator(new IssueBillRejectValidator());


    }
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        //任免单状态
        fieldKeys.add("issuestatus");
        // instanceid, modifier and modifytime are loaded alongside the status, so the stamps
        // written in beginOperationTransaction land on fields that are part of the loaded entity.
        fieldKeys.add("instanceid");
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // The option defaults to null, and only the exact string "1" cancels, so an absent option
        // or any other value lets the operation run.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Every bill in one call gets the same time and user id.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject dataEntity : e.getDataEntities()) {
            dataEntity.set("modifytime", currDate);
            dataEntity.set("modifier", currUserId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        IssueBillApplicationService issueBillApplicationService
                = new IssueBillApplicationService();

        DynamicObject[] dataEntities = e.getDataEntities();
        // An empty batch skips the service call; otherwise the rejection opinion from the
        // "textedittitle" option is shared by all bills.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            String rejectOpinion = this.getOption().getVariableValue("textedittitle");
            issueBillApplicationService.rejectToPreviousBill(dataEntities, rejectOpinion);

        }
    }


}
