/*
 * Saves exped bills but keeps each bill's cooperation ratio as already stored rather than as
 * submitted. The status and ratio fields are loaded and a status validator is registered. Inside
 * the transaction each bill's ratio is looked up by id and written back onto the entity being
 * saved.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.opplugin.validator.exped.ExpedBillStatusValidator;

/**
 * 调配单保存操作插件
 */
public class ExpedBillSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("expedstatus");
        fieldKeys.add("expedcoopratio");
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExpedBillStatusValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        // One service instance serves the whole batch, and each pass of the loop does its own
        // lookup by the bill's id, asking only for the expedcoopratio field.
        ExpedBillApplicationService expedService = new ExpedBillApplicationService();
        for (DynamicObject dataEntity : args.getDataEntities()) {
            final DynamicObject expedBill = expedService
                    .queryExpedOriOneById("expedcoopratio", dataEntity.getLong("id"));
            // The looked-up value replaces whatever the entity carried, so this save cannot change
            // the ratio.
            String expedCoopRatio = HRDyObjectPropUtil.getString(expedBill, "expedcoopratio");
            // 库中协同比例为"-"时以空格保存，其余保持原值
            dataEntity.set("expedcoopratio", HRStringUtils.isNotEmpty(expedCoopRatio)
                    && "-".equals(expedCoopRatio) ? " " : expedCoopRatio);
        }
    }
}
