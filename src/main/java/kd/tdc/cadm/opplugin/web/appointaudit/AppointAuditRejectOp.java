/*
 * Rejects an appointment audit bill and sends it back to the to-do list. It loads the audit
 * status, instance id, modifier and modify time fields, then adds a status check and the reject
 * validator. A caller can cancel the run through the "isopcancel" option. Inside the transaction
 * it stamps the modifier and modify time on each bill. After the transaction it passes the bills
 * and an opinion text to the audit service, which rolls each one back to its previous bill.
 */
package kd.tdc.cadm.opplugin.web.appointaudit;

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
import kd.tdc.cadm.bussiness.application.service.AuditBillApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.appointaudit.AppointAuditRejectValidator;

/**
 * 任免定管理-审核不通过的时候，触发该逻辑，单据回退到待办中
 */
public class AppointAuditRejectOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Only listed fields are loaded onto the data entities, so the keys written in
        // beginOperationTransaction (modifier, modifytime) must be requested here or the set calls
        // would have no property to fill.
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("appoauditstatus");
        fieldKeys.add("instanceid");
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 状态校验
        e.addValidator(new ActBillStatusCheckValidator());
        e.addValidator(new AppointAuditRejectValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        String isOpCancel = option
                .getVariableValue("isopcancel", null);
        // Only the exact value "1" cancels; when the option is absent the default null is compared
        // and the operation goes on.
        if (HRStringUtils.equals(isOpCancel, "1")){
            e.setCancel(true);
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // One time and one user id are taken before the loop, so every bill in the batch gets the
        // same modify stamp.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("modifytime",currDate);
            dataEntity.set("modifier",currUserId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        AuditBillApplicationService auditBillApplicationService = new AuditBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // The service is skipped on a null or empty batch; otherwise all bills go to it in one
        // call with the opinion read from the "textedittitle" option.
        if(!HRArrayUtils.isEmpty(dataEntities)){
            String opinion = this.getOption().getVariableValue("textedittitle");
            auditBillApplicationService.rejectToPreviousBill(dataEntities,opinion);
        }
    }
}
