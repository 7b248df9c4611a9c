/*
 * Runs when the manual approval of an appointment audit bill passes. After the save validator,
 * each bill is marked complete inside the transaction, with the deal time and handler recorded.
 * After the transaction, the workflow tasks named by each bill's instanceid are consented in one
 * batch call with an empty opinion.
 */
package kd.tdc.cadm.opplugin.web.appointaudit;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.opplugin.validator.appointaudit.AppointAuditSaveValidator;

/**
 * @Title: 详情页-人工审批流审批通过时触发
 */
public class AppointAuditSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AppointAuditSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 设置审核结果
            dataEntity.set("appoauditstatus", AppointAuditStatusEnum.COMPLETE.getNumber());
            // 设置处理时间
            dataEntity.set("dealtime", new Date());
            // 设置处理人
            DynamicObject handler = UserServiceHelper.getCurrentUser("number");
            dataEntity.set("subhandler", handler);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // One instance id per bill, in bill order; bills sharing an instance put the same id in
        // the list more than once.
        List<Long> insIds = Stream.of(dataEntities).map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        // 工作流同意
        actvService.batchConsentTask(insIds, "");
    }
}
