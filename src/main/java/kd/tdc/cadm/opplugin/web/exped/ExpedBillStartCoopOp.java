/*
 * Starts cooperation on exped bills, refreshes each bill's cooperation ratio, then notifies the
 * cooperation handlers. Inside the transaction the record returned by startCoop is serialized to
 * Base64 and stored in the operation option under "expedCoop". After the transaction that option
 * value is read back to get the handlers and the record id. The after-transaction step therefore
 * depends on the begin step having run first in the same operation.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.opplugin.validator.exped.ExpedBillStartValidator;

/**
 * 发起协同
 */
public class ExpedBillStartCoopOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExpedBillStartValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        ExpedCoopBillApplicationService expedCoopBillApplicationService = new ExpedCoopBillApplicationService();
        ExpedBillApplicationService expedBillApplicationService = new ExpedBillApplicationService();
        String coopOperate = this.getOption().getVariableValue("coop_type");
        // The coop id arrives as a string option, and Long.parseLong throws NumberFormatException
        // if it is missing or not numeric, so startCoop is never reached.
        long coopId = Long.parseLong(this.getOption().getVariableValue("coopId"));
        DynamicObject expedCoop = expedCoopBillApplicationService.startCoop(coopOperate, coopId);
        this.getOption().setVariableValue("expedCoop", SerializationUtils.serializeToBase64(expedCoop));

        // 更新调配单协同比例
        DynamicObject[] dataEntities = args.getDataEntities();
        // Cooperation is started once per operation from option values, but the ratio update runs
        // for every selected bill, using each bill's own id.
        for (DynamicObject dataEntity : dataEntities) {
            long expedBillId = dataEntity.getLong("id");
            expedBillApplicationService.updateExamCoopRatio(expedBillId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        //向协同处理人发送模板消息
        super.afterExecuteOperationTransaction(e);
        String expedCoopStr = this.getOption().getVariableValue("expedCoop");
        DynamicObject expedCoop = (DynamicObject) SerializationUtils.deSerializeFromBase64(expedCoopStr);
        // Each handler row holds the user id in fbasedataid_id, giving one list entry per row, so
        // the list is empty when no handler is set and no message is sent.
        List<Long> userIds = expedCoop.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(
                Collectors.toList());
        if (!CollectionUtils.isEmpty(userIds)) {
            long rltCoopId = expedCoop.getLong("id");
            // The link opens the cadm_expedcooperate form with formPkId set to the cooperation
            // record id. The same id is passed twice to the message call, together with
            // "cadm_startexplore".
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_expedcooperate")
                    .setParameter("formPkId", String.valueOf(rltCoopId)).builder();

            BosMessageService
                    .sendTemplateMessage(contentUrl, userIds, rltCoopId, "cadm_expedcooperate", "cadm_startexplore", rltCoopId);
        }
    }
}
