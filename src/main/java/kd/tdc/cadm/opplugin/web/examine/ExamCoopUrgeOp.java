/*
 * Urges one cooperation record: after the urge validator runs, the record id is read from the
 * operation option and passed to the application service inside the transaction.
 */
package kd.tdc.cadm.opplugin.web.examine;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.opplugin.validator.examine.ExamCoopUrgeValidator;

/**
 * 面试配合单催办
 */
public class ExamCoopUrgeOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ExamCoopUrgeValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        ExamCoopBillApplicationService examCoopBillApplicationService = new ExamCoopBillApplicationService();
        // Only the option variable "id" is used, not the data entities in args; Long.valueOf
        // throws NumberFormatException if the value is missing or not numeric.
        Long examCoopId = Long.valueOf(getOption().getVariableValue("id"));
        examCoopBillApplicationService.urge(examCoopId);
    }
}
