/*
 * Starts a cooperation record for an examine bill and notifies its handlers. Inside the
 * transaction, the service creates the record from the option variables "coop_type" and "coopId",
 * and the result is stored back into the options as Base64 text. Each examine bill's cooperation
 * ratio is then recalculated. After commit, the record is read back from the options, its
 * "coophandler" users are resolved, and a template message with a link to the cooperation form is
 * sent to them.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillStartValidator;

/**
 * @Description 配合面试开始
 */
public class ExamineBillStartCoopOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExamineBillStartValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        ExamCoopBillApplicationService examCoopBillApplicationService = new ExamCoopBillApplicationService();
        ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();

        // 创建面试配合单
        String coopOperate = getOption().getVariableValue("coop_type");
        // Long.parseLong throws NumberFormatException if "coopId" is missing or not numeric.
        long coopId = Long.parseLong(getOption().getVariableValue("coopId"));
        DynamicObject examCoop = examCoopBillApplicationService.startCoop(coopOperate, coopId);

        // The options carry the new record from one phase to the other:
        // afterExecuteOperationTransaction deserializes "examCoop", so it must be set here first.
        getOption().setVariableValue("examCoop", SerializationUtils.serializeToBase64(examCoop));

        // 更新配合比
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            long examineBillId = dataEntity.getLong("id");
            // The ratio is recalculated after startCoop, so the cooperation record created earlier
            // in the same transaction is already present.
            examineBillApplicationService.updateExamCoopRatio(examineBillId);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 发送配合单知会
        ActivityBillCommonDomainService billCommonDomainService = new ActivityBillCommonDomainService();
        String examCoopStr = getOption().getVariableValue("examCoop");
        DynamicObject examCoop = (DynamicObject) SerializationUtils.deSerializeFromBase64(examCoopStr);
        List<Long> userIds = billCommonDomainService.getActivityHandlerIds(examCoop, "coophandler");

        // No message is sent when the record has no handlers.
        if (!CollectionUtils.isEmpty(userIds)) {
            Long billId = examCoop.getLong("id");
            Long nominateId = examCoop.getLong("nominatebill.id");
            // The link points to the form "cadm_examinecooperate" with formPkId set to the record
            // id; a record id of 1001 gives formPkId=1001 on the domain context URL.
            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinecooperate")
                .setParameter("formPkId", String.valueOf(billId))
                .builder();

            // The message carries the nominate bill id, the form key, the template key
            // "cadm_startexam" and the record id.
            BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, "cadm_examinecooperate",
                "cadm_startexam", billId);
        }
    }
}
