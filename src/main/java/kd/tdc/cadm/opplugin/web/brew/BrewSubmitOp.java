/*
 * Submits a selection pilot bill. It requests the bill, candidate entry, conclusion, position and
 * handler fields, then runs the submit validator. Inside the transaction it sets each bill's
 * status to finished and records the current time and user as handler, then logs the update. After
 * the transaction it asks the brew service to send the add-nominate message for the whole batch,
 * using the entities as loaded here.
 */
package kd.tdc.cadm.opplugin.web.brew;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.opplugin.validator.brew.BrewSubmitValidator;

/**
 * 选拔试点详情页“提交”操作
 * 更改单据状态为已完成，并记录处理人和处理时间
 **/
public class BrewSubmitOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(BrewSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The entry entity and its candidate column are listed so that candidate rows come loaded
        // with the bills handed to the message service.
        fieldKeys.addAll(Lists.newArrayList("id", "billno", "brewstatus", "brewcandidate", "brewconclusion", "brewcomment",
                "nomhandler", "entryentity", "entryentity.candidate", "positiontype", "brewposition", "brewjob",
                "brewstandardposition", "handletime", "handler", "person"));
        // The extended list is set back on the event so the framework loads these keys.
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BrewSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("brewstatus", BrewStatusEnum.BREWOVER.getNumber());
            dataEntity.set("handletime", new Date());
            // The handler reference is filled with the plain user id taken from the request
            // context.
            dataEntity.set("handler", RequestContext.get().getCurrUserId());
        }
        logger.info(MessageFormat.format("BrewSubmitOp bill[{0}] is update success", Arrays.stream(dataEntities)
                .map(DataEntityBase::getPkValue).toArray()));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        // 当提交的时候,做消息的发送
        BrewBillApplicationService brewBillApplicationService = new BrewBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();

        // One call for the whole batch, made after the transaction, so messages go out only once
        // the finished status has been written.
        brewBillApplicationService.sendAddNominateMessage(dataEntities);
    }
}
