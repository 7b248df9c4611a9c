/*
 * Urges one cooperation record. A cooperation-specific validator runs first, then inside the
 * transaction the record id is read from the "id" option and passed to the cooperation service.
 */
package kd.tdc.cadm.opplugin.web.exped;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.opplugin.validator.exped.ExpedCoopUrgeValidator;

/**
 * 协助单催办操作插件
 */
public class ExpedCoopUrgeOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ExpedCoopUrgeValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        ExpedCoopBillApplicationService expedCoopService = new ExpedCoopBillApplicationService();
        // The id comes from the option, not from the selected entities, and Long.valueOf throws if
        // it is absent or not numeric.
        Long expedCoopId = Long.valueOf(this.getOption().getVariableValue("id"));
        expedCoopService.urge(expedCoopId);
    }
}
