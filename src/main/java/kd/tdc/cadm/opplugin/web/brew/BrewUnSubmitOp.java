/*
 * Revokes a submitted selection pilot bill. It loads id, bill number, status and the entry rows,
 * then runs the unsubmit validator. A caller can cancel the run through the "isOpCancel" option.
 * Inside the transaction each bill goes back to brewing status with bill status "A", and the brew
 * service updates the bills by id with the withdraw reason. After the transaction the add-nominate
 * message of every candidate entry row is dismissed, which is why entryentity must be among the
 * loaded fields.
 */
package kd.tdc.cadm.opplugin.web.brew;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.MsgMaintainApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.opplugin.validator.brew.BrewUnSubmitValidator;

/**
 * 选拔试点详情页“撤销”操作
 * 1.修改选拔试点单据状态
 **/
public class BrewUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("id", "billno", "brewstatus", "entryentity"));
        evt.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BrewUnSubmitValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // The option key here is "isOpCancel" with that casing; only the exact value "1" cancels,
        // and a missing option gives null so the revoke goes on.
        String isOpCancel = option.getVariableValue("isOpCancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        BrewBillApplicationService brewBillApplicationService = new BrewBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The status change is made on the entities in memory and saved with them by the
            // operation.
            dataEntity.set("brewstatus", BrewStatusEnum.BREWING.getNumber());
            dataEntity.set("billstatus", "A");
        }
        // Ids are collected after the loop, so the service receives every bill of the batch at
        // once, together with the reason from the "withdrawreason" option.
        List<Long> ids = Arrays.stream(dataEntities).map(entity -> entity.getLong("id")).collect(Collectors.toList());
        String revokeReason = this.getOption().getVariableValue("withdrawreason");// 撤回原因
        // The service call runs inside the same transaction as the status change above.
        brewBillApplicationService.revokeUpdateBrewBill(ids, revokeReason);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        MsgMaintainApplicationService msgMaintainApplicationService = new MsgMaintainApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            // Each row's primary key picks the message to dismiss for the cadm_brewcandidateentry
            // entity and the cadm_addNominate message type; a bill without entry rows dismisses
            // nothing.
            entryEntity.forEach(entryRow -> {
                Long rowPkId = (Long) entryRow.getPkValue();
                // 忽略消息接收人
                msgMaintainApplicationService.dismissingMsg(rowPkId, "cadm_brewcandidateentry", "cadm_addNominate");
            });
        }
    }
}
