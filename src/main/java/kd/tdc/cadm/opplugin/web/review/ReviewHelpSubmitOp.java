/*
 * Records a collaborator's help-submit on review collaboration records. A validator gates the
 * operation. Inside the transaction, each record gets a status, a deal time, the elapsed days and
 * the handling user. When the transaction ends, the review that each record points to through its
 * "review" field has its status and rate recomputed by ReviewBillApplicationService. That
 * recomputation runs only after every record in the batch has been updated.
 */
package kd.tdc.cadm.opplugin.web.review;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.common.constants.AppointCommonConstants;
import kd.tdc.cadm.opplugin.validator.review.ReviewHelpSubmitValidator;

public class ReviewHelpSubmitOp extends HRDataBaseOp {
    private static final String COOP_STATUS = "coopstatus";

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ReviewHelpSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities=e.getDataEntities();
        for (DynamicObject dataEntity: dataEntities) {

            String coopstatus=dataEntity.getString(COOP_STATUS);
            // Only a record still in WAIT moves to PROCESSED. Any other status is kept, but the
            // deal time, elapsed days and handler below are still overwritten.
            if (HRStringUtils.equals(coopstatus, CoopStatusEnum.WAIT.getVal())){
                dataEntity.set(COOP_STATUS,CoopStatusEnum.PROCESSED.getVal());
            }

            // A single timestamp per record serves both as the deal time and as the end of the
            // elapsed span, so the two values always match.
            Date date = new Date();
            dataEntity.set("coopdealtime",date);
            Date coopcreatetime=dataEntity.getDate("coopcreatetime");
            if (coopcreatetime!=null){

                // Elapsed milliseconds are divided by MILLISECONDS_IN_A_DAY and rounded half-up to
                // one decimal, then stored as text. For example, a quotient of 1.25 is saved as
                // "1.3". If the record has no create time, the existing cooptaketime is left
                // unchanged.
                long num=date.getTime()-coopcreatetime.getTime();
                BigDecimal bigDecimal=BigDecimal.valueOf(num);

                BigDecimal cooptaketime= bigDecimal.divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY,1, RoundingMode.HALF_UP);
                dataEntity.set("cooptaketime",cooptaketime.toString());
            }

            long currUserId = RequestContext.get().getCurrUserId();
            dataEntity.set("cooperater",currUserId);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        ReviewBillApplicationService reviewBillApplicationService=new ReviewBillApplicationService();
        DynamicObject[] dataEntities=e.getDataEntities();
        for (DynamicObject dataEntity: dataEntities) {

            // This runs once per record, so several records that belong to the same review trigger
            // the same recomputation more than once.
            reviewBillApplicationService.updateReviewStatusAndRate(dataEntity.getLong("review"));
        }
    }
}
