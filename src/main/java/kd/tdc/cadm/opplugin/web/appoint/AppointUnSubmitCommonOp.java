/*
 * Operation plugin that withdraws a submitted appointment bill. It loads the plan history and
 * status fields and registers the bill status check and the unsubmit validator. A caller can
 * cancel it through the "isopcancel" option. Inside the transaction it resets the status fields,
 * and afterwards it passes the bills to NominateApplicationService.batchUnSubmitAppointBill.
 */
package kd.tdc.cadm.opplugin.web.appoint;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.AppointUnSubmitCommonValidator;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;

public class AppointUnSubmitCommonOp extends HRDataBaseOp {
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // These are the status fields that the validators check and that beginOperationTransaction
        // resets, so they must be loaded with the bills.
        fieldKeys.addAll(Lists.newArrayList("actvplanhis", "appointstatus", "nominatestatus","billstatus","auditstatus"));
        e.setFieldKeys(fieldKeys);
    }
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 校验单据状态
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        // Registered after the base validators and the status check.
        e.addValidator(new AppointUnSubmitCommonValidator());
    }
    
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // Only the exact value "1" cancels the operation; when the option is missing, the
        // operation goes ahead.
        if (HRStringUtils.equals(isOpCancel, "1")){
            e.setCancel(true);
        }
    }
    
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Every bill that reaches this step is set back to waiting for appointment and waiting for
        // nomination, with billstatus "G" and auditstatus "A", whatever its earlier state. Only
        // the validators limit which bills get here.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal());
            dataEntity.set("billstatus", "G");
            dataEntity.set("auditstatus", "A");
        }
    }
    
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs after the transaction step, on the bills whose statuses were already reset.
        nominateApplicationService.batchUnSubmitAppointBill(dataEntities);
    }
    
}
