/*
 * Rejects review bills back to the previous bill. Two validators check the bill status and the
 * reject conditions. A caller can still abort the whole operation by setting the option variable
 * isopcancel to "1". Inside the transaction, each bill is reset to NOT_TRIGGER and stamped with
 * modifier and modify time. After the transaction, the bills and the reject opinion taken from the
 * option variable textedittitle are handed to ReviewBillApplicationService.rejectToPreviousBill.
 */
package kd.tdc.cadm.opplugin.web.review;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.review.ReviewRejectValidator;

/**
 * 评审驳回操作插件
 */
public class ReviewRejectOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adding these keys makes the loaded bills carry the fields that beginOperationTransaction
        // writes. instanceid is only loaded here and never written by this class.
        List<String> fieldKeys = e.getFieldKeys();
        //更新用到字段
        fieldKeys.add("reviewstatus");
        fieldKeys.add("instanceid");
        //更新用到字段
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ActBillStatusCheckValidator());
        args.addValidator(new ReviewRejectValidator());
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option=this.getOption();
        // The variable is read as a String with a null default. Any value other than exactly "1",
        // including no value at all, lets the operation continue.
        String isOpCancel=option.getVariableValue("isopcancel",null);
        if (HRStringUtils.equals(isOpCancel,"1")){
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The date and user id are captured once before the loop, so every bill in the batch gets
        // identical audit values.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject dataEntity: e.getDataEntities()) {
            dataEntity.set("modifytime",currDate);
            dataEntity.set("modifier",currUserId);
            dataEntity.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        ReviewBillApplicationService reviewApplicationService=new ReviewBillApplicationService();
        DynamicObject[] billDys = e.getDataEntities();
        // A null or empty array skips the service call, so the opinion is read only when there are
        // bills to reject.
        if(!HRArrayUtils.isEmpty(billDys)){
            String rejectOpinion = this.getOption().getVariableValue("textedittitle");
            reviewApplicationService.rejectToPreviousBill(billDys, rejectOpinion);
        }
    }

}
