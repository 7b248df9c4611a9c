/*
 * Checks, before a review reject, that each selected bill is still in a status that allows
 * rejecting. It converts the bill keys to Long and reloads the bills with id and review status
 * through ReviewBillApplicationService, then indexes them by id. Every entity whose stored status
 * fails ReviewStatusEnum.canBeRejected gets an error saying only bills awaiting review can be
 * rejected.
 */
package kd.tdc.cadm.opplugin.validator.review;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

/**
 * @description 评议-驳回
 */
public class ReviewRejectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ReviewBillApplicationService reviewBillApplicationService = new ReviewBillApplicationService();
        // Reads the inherited dataEntities field directly instead of calling getDataEntities.
        if (! HRArrayUtils.isEmpty(dataEntities)) {
            List<Long> billPkIds = Arrays.stream(dataEntities)
                    .map(reviewBill-> Long.valueOf(reviewBill.getBillPkId().toString()))
                    .collect(Collectors.toList());
            DynamicObject[] bills = reviewBillApplicationService.getOriginalReviewBillById("id,reviewstatus", billPkIds);
            // If ids repeat, the first bill wins, so toMap does not throw.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(Collectors.toMap(
                    bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The stored status is found through the entity's own "id", which has to match one
                // of the reloaded bills.
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("reviewstatus");
                if (! ReviewStatusEnum.canBeRejected(status)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("操作失败。仅可驳回评议状态为“待评议”的数据。",
                            "ReviewRejectValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }

}
