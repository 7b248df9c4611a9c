/*
 * Blocks rejection of issue bills whose stored status does not allow it. One query loads
 * issuestatus for every bill id in the batch, and the results are indexed by id. Each entity's
 * status is then tested with IssueStatusEnum.canBeRejected, and a failure gets a fatal error.
 */
package kd.tdc.cadm.opplugin.validator.issue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;

/**
 * @description：签发单-驳回-校验器
 */
public class IssueBillRejectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        IssueBillApplicationService issueApplicationService = new IssueBillApplicationService();
        // An empty batch skips the query entirely and passes.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            List<Object> billPkIds = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
            DynamicObject[] bills = issueApplicationService.queryIssueBillById("issuestatus",
                    billPkIds);
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(
                    Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The status comes from the freshly queried bill, not from the entity in hand. A
                // status changed elsewhere since the page was loaded is therefore still caught.
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("issuestatus");
                if (!IssueStatusEnum.canBeRejected(status)) {
                    addFatalErrorMessage(dataEntity, ResManager
                            .loadKDString("操作失败。仅可驳回签发状态为“待签发”的数据。",
                                    "IssueBillRejectValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
