/*
 * Operation plugin that terminates appointment bills. It loads the fields the termination logic
 * needs and registers a bill status check on appointment and nomination status, plus a termination
 * validator. A caller can cancel the operation through the "isopcancel" option. Inside the
 * transaction it passes the bills, the reason and the terminator to
 * NominateApplicationService.terminateAppoint, and after the transaction step it runs
 * batchTerminateAppointBill on the same bills.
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
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.AppointTerminateCommonValidator;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;

public class AppointTerminateCommonOp extends HRDataBaseOp {
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds every field that the validators and the termination service read or write, so that
        // these fields are loaded with the bills.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("nominateper", "terminationidea", "person", "employee",
                                        "appointstatus", "nominatestatus", "billstatus",
                                        "auditstatus", "terminater", "terminatedate",
                                        "acompany", "aposition", "aadminorg", "ajob", "astandardposition",
                                        "dposition", "djob", "dstandardposition", "dadminorg", "dcompany",
                                        "bpositionhis","bjobhis","badminorghis","bcompanyhis",
                                        "appointfinishedtime","departpersonid","applykind" ));
        e.setFieldKeys(fieldKeys);
    }
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The base validators are registered first, then the status check, then the termination
        // check.
        super.onAddValidators(e);
        // 校验单据状态
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new AppointTerminateCommonValidator());
    }
    
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // Only the exact value "1" cancels; when the option is missing, the operation keeps
        // running.
        if (HRStringUtils.equals(isOpCancel, "1")){
            e.setCancel(true);
        }
    }
    
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // The reason comes from the "terminationidea" option and is null when that option is not
        // set.
        String terminationReason = getOption().getVariableValue("terminationidea", null);
        String terminatorIdStr = getOption().getVariableValue("terminatorId", null);
        // With no terminatorId option, the current user is recorded as the terminator. A value
        // that is given must be numeric, or Long.parseLong throws.
        long terminatorId = terminatorIdStr == null ? UserServiceHelper.getCurrentUserId()
                : Long.parseLong(terminatorIdStr);
        nominateApplicationService.terminateAppoint(dataEntities,terminationReason,terminatorId);
    }
    
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] appointBills = e.getDataEntities();
        // Runs after the transaction step, on the same entities that were terminated above.
        nominateApplicationService.batchTerminateAppointBill(appointBills);
    }
    
}
