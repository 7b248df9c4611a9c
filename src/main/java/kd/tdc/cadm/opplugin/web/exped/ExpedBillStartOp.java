/*
 * Starts examination of exped bills. Inside the transaction each bill is only stamped: the status
 * moves to the in-examine value and the cooperation ratio is reset to a single space, the same
 * blank the save operation writes for "-". At the end of the transaction a map of interviewees,
 * passed in as a Base64 string option, is decoded once. It is handed with each bill to the service
 * that starts the examination.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedStatusEnum;

/**
 * 启动调配单操作插件
 */
public class ExpedBillStartOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // 加载操作所需字段
        List<String> fieldKeys = evt.getFieldKeys();
        // These are loaded so the bill entities carry the fields through both the begin and the
        // end transaction steps.
        Collections.addAll(fieldKeys, "creator","expedplan","expedstatus",
                "expedcoopratio","tenure","person","billno","latestarrangerecord"
        );
        evt.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 更新调配单状态为审查中
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("expedstatus", ExpedStatusEnum.IN_EXAMINE.getNumber());
            dataEntity.set("expedcoopratio", " ");
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        ExpedBillApplicationService expedService = new ExpedBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        OperateOption option = this.getOption();
        String interviewee = option.getVariableValue("interviewee");
        // The option is decoded into a map from string keys to lists of ids, and every bill in the
        // loop receives the same map unchanged.
        Map<String, List<Long>> intervieweeMap =
                (Map<String, List<Long>>) SerializationUtils.deSerializeFromBase64(interviewee);
        for (DynamicObject dataEntity : dataEntities) {
            expedService.startExam(dataEntity,intervieweeMap);
        }
    }
}
