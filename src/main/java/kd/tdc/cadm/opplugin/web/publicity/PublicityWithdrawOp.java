/*
 * Withdraws triggered internal publicity and marks it for re-publicity. The transaction step does
 * not edit the bills the operation was invoked on. Instead it reads a JSON list of batch numbers
 * from the "batchNumList" option and loads, through the publicity bill service, the bills matching
 * those batch numbers. It then resets their status, clears their batch and file numbers, records
 * the reason from "textedittitle", and saves them through the same service. The "isopcancel"
 * option controls both whether the withdraw validator is registered and whether the transaction is
 * cancelled.
 */
package kd.tdc.cadm.opplugin.web.publicity;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.publicity.PublicityWithdrawValidator;

/**
 * <p>
 * 内部公示已触发状态的 收回操作插件
 * </p>
 **/
public class PublicityWithdrawOp extends HRDataBaseOp {

    /**
     * These keys load fields on the bills the operation was invoked on. The bills changed in the
     * transaction are loaded separately, with their own property list.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("pubstatus"); // 内部公示状态
        fieldKeys.add("withdrawreason"); // 收回原因
        fieldKeys.add("modifier"); // 修改人
        fieldKeys.add("modifytime"); // 修改时间

        fieldKeys.add("pubbatchnum"); // 批号
        fieldKeys.add("pubfilenum"); // 文号
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 内部单据状态校验
        args.addValidator(new ActBillStatusCheckValidator());

        // The withdraw validator is registered only when "isopcancel" is "1", which is also the
        // value that cancels the transaction in beforeExecuteOperationTransaction.
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 收回操作校验
            args.addValidator(new PublicityWithdrawValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);

        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 取消单据状态修改
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 内部公示申请单据服务
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();
        // 内部公示已触发状态的 收回操作
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        String withdrawReason = getOption().getVariableValue("textedittitle");

        String batchNumListStr = getOption().getVariableValue("batchNumList");
        // The JSON is deserialized into a wildcard list. The loop below keeps only String
        // elements, so non-string values are dropped instead of causing a cast failure.
        List<?> batchNumList = SerializationUtils.fromJsonStringToList(batchNumListStr, String.class);
        List<String> batchNumListNew = Lists.newArrayList();
        batchNumList.forEach(object ->{
            if(object instanceof String){
                batchNumListNew.add((String)object);
            }
        });

        // The comma-joined property list for the service query covers exactly the fields written
        // in the loop below.
        String selectProperties = String.join(",",
                "modifytime",
                "modifier",
                "pubstatus",
                "withdrawreason",
                "pubbatchnum",
                "pubfilenum");
        DynamicObject[] allPublicity = publicityBillApplicationService.getByPubBatchNumList(selectProperties, batchNumListNew);

        // Every bill returned for the batch numbers is updated, whether or not it was among the
        // bills the operation was invoked on. All of them share one timestamp and one user.
        for (DynamicObject dataEntity : allPublicity) {
            // 设置修改时间
            dataEntity.set("modifytime", currDate);
            // 设置修改人
            dataEntity.set("modifier", currUserId);
            // 内部公示状态置为“重新公示”
            dataEntity.set("pubstatus", PublicityStatusEnum.RE_PUBLICIZED.getPubStatus());
            // 清空批号和文号
            dataEntity.set("pubbatchnum", null);
            dataEntity.set("pubfilenum", null);
            // 收回原因
            dataEntity.set("withdrawreason", withdrawReason);
        }

        // 执行更新
        publicityBillApplicationService.update(allPublicity);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
    }


}
