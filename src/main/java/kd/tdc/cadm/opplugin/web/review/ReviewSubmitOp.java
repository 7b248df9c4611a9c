/*
 * Submits review results. Inside the transaction, each bill is marked RESULT_SUBMITTED and given a
 * deal time and the current user's number, and its still-unhandled collaboration records are
 * terminated. After the transaction, the workflow tasks of all submitted bills, found through
 * their instanceid, are consented in one batch call.
 */
package kd.tdc.cadm.opplugin.web.review;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

/**
 * 评审结果提交操作插件
 */
public class ReviewSubmitOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        ReviewBillApplicationService reviewBillApplicationService=new ReviewBillApplicationService();
        DynamicObject[] dataEntities=e.getDataEntities();
        // Termination is called once per bill with a one-element id list rather than once for the
        // whole batch. It passes TERMINATE as the new collaboration status and "cadm_pytj" as the
        // last argument.
        for (DynamicObject dataEntity: dataEntities) {
            dataEntity.set("reviewstatus", ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());
            dataEntity.set("revdealtime",new Date());
            dataEntity.set("subhandler", UserServiceHelper.getCurrentUser("number"));

            //未处理的协作人操作终止待处理
            reviewBillApplicationService.terminateUnHandledReviewCoop(Lists.newArrayList(dataEntity.getLong("id")),CoopStatusEnum.TERMINATE,"cadm_pytj");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject[] dataEntities=args.getDataEntities();

        // Every bill contributes its instanceid with no filtering or de-duplication. The list goes
        // to batchConsentTask with a single-space string as the second argument.
        List<Long> insIds = Stream.of(dataEntities).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        actvService.batchConsentTask(insIds, " ");
    }
}
