/*
 * Blocks a proxy-entry submit once the review help bill has moved on. Each entity's bill is
 * reloaded by its primary key through ReviewBillApplicationService, with one query per entity. If
 * the stored coop status is processed, terminated or discarded, a fatal error tells the user to
 * reopen the page, because the form they submitted is out of date.
 */
package kd.tdc.cadm.opplugin.validator.review;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;

/**
 * @description 代录校验提交状态
 */
public class ReviewHelpSubmitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ReviewBillApplicationService reviewBillApplicationService = new ReviewBillApplicationService();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Object billPkId = dataEntity.getBillPkId();
            List<Long> pkIds = new ArrayList<>();
            // The key is converted through its text form, so a numeric or a string pk both work.
            // Each query passes a one-element list, and only the first returned bill is read.
            pkIds.add(Long.valueOf(billPkId.toString()));
            DynamicObject[] bills = reviewBillApplicationService
                    .getOriginalReviewHelpBillById("coopstatus", pkIds);
            String coopStatus = bills[0].getString("coopstatus");
            // Any other coop status lets the submit go on.
            if (CoopStatusEnum.PROCESSED.getVal().equals(coopStatus)
                    || CoopStatusEnum.TERMINATE.getVal().equals(coopStatus)
                    || CoopStatusEnum.DISCARD.getVal().equals(coopStatus)) {
                this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                                "ReviewHelpSubmitValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
