/*
 * Saves a dismissal application bill. It loads employee and the two status fields, then validates
 * with a status check on appointstatus and nominatestatus plus the dismissal save validator.
 * Inside the transaction it has the nominate service set the business object id on each bill.
 */
package kd.tdc.cadm.opplugin.web.dismiss;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.dismiss.DismissSaveValidator;

/**
 * 离任申请单详情页保存操作
 */
public class DismissBillSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Both status fields are requested because the status check validator below is told to
        // read them.
        fieldKeys.addAll(Lists.newArrayList("employee","appointstatus","nominatestatus"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The checker is given the names of the two fields it inspects, so the same validator
        // class can serve bills with other status fields.
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new DismissSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 设置boid
            nominateApplicationService.setOpBoId(dataEntity);
        }
    }
}
