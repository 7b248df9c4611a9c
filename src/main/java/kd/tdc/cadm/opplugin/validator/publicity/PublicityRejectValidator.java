/*
 * Blocks rejection of publicity bills whose stored pubstatus is not accepted by
 * PublicityStatusEnum.canBeRejected. One query reads pubstatus for all bills in the batch, and the
 * results are indexed by id. Each entity is then looked up by its own id.
 */
package kd.tdc.cadm.opplugin.validator.publicity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

/**
 * @description：任免公示单-驳回-校验器
 */
public class PublicityRejectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();
        // An empty batch skips the query and passes.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            List<Object> billPkIds = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
            DynamicObject[] bills = publicityBillApplicationService.queryPublicityBillById("pubstatus",
                    billPkIds);
            // When an id comes back twice, the first bill is kept, so duplicates do not make toMap
            // throw.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(
                    Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The status comes from the queried bill, not the entity in hand, so changes made
                // since the page was loaded are seen.
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("pubstatus");
                if (!PublicityStatusEnum.canBeRejected(status)) {
                    // This reports a non-fatal error, unlike the issue-bill reject check.
                    addErrorMessage(dataEntity, ResManager
                            .loadKDString("操作失败。仅可驳回公示状态为“待公示/待重新公示/待进入公示期”的数据。",
                                    "PublicityRejectValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
