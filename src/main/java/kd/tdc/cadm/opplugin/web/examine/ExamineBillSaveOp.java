/*
 * Before an examine bill is saved, each record's cooperation ratio is overwritten with the value
 * already stored for that bill id, so a ratio changed on the form is never saved.
 */
package kd.tdc.cadm.opplugin.web.examine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillSaveValidator;

/**
 * @Description 面试单保存
 */
public class ExamineBillSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExamineBillSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        ExamineBillApplicationService examService = new ExamineBillApplicationService();
        for (DynamicObject dataEntity : args.getDataEntities()) {
            // Only the "examcoopratio" field of the stored bill with the same id is queried, and
            // its value is copied onto the record as a string.
            DynamicObject examBill = examService.queryOne("examcoopratio", dataEntity.getLong("id"));
            dataEntity.set("examcoopratio", examBill.getString("examcoopratio"));
        }

    }

}
