/*
 * Checks, before a release reject, that every selected bill is still in a status that allows
 * rejecting. It gathers the bill primary keys and reloads those bills through
 * ReleaseBillApplicationService, so the check uses the stored status rather than the submitted
 * form. It then indexes the bills by id and adds an error to each entity whose status fails
 * ReleaseStatusEnum.canBeRejected.
 */
package kd.tdc.cadm.opplugin.validator.release;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

/**
 * @description 数据发布-驳回
 */
public class ReleaseRejectValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // The base validation runs first, and the entity errors added here sit alongside any that
        // it records.
        super.validate();
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty selection skips the query and adds no errors.
        if (! HRArrayUtils.isEmpty(dataEntities)) {
            List<Long> billPkIds = Arrays.stream(dataEntities).
                    map(releaseBill->(Long) releaseBill.getBillPkId()).collect(Collectors.toList());
            DynamicObject[] bills = releaseBillApplicationService.getOriginalReleaseBillById("id,releasestatus", billPkIds);
            // If ids repeat, the first loaded bill is kept, so toMap does not throw on duplicates.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(Collectors.toMap(
                    bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("releasestatus");
                // The error is tied to this one entity, so the other selected bills are judged on
                // their own.
                if (! ReleaseStatusEnum.canBeRejected(status)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("操作失败。仅可驳回发布状态为“待发布/待发布生效/待重新发布”的数据。",
                            "ReleaseRejectValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }

}
