/*
 * Checks, before a release withdraw, that each selected bill's stored release status allows
 * withdrawing. It collects the bill keys and queries the bills with the release status field, then
 * maps them by id. Any entity whose status fails ReleaseStatusEnum.canBeWithdraw gets an error
 * saying only bills pending release effect can be withdrawn.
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

public class ReleaseWithdrawValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (! HRArrayUtils.isEmpty(dataEntities)) {
            // The keys are passed as the raw objects returned by getBillPkId, with no conversion
            // to Long.
            List<Object> billPkIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).
                    collect(Collectors.toList());
            DynamicObject[] bills = releaseBillApplicationService.queryReleaseBills("releasestatus", billPkIds);
            // If ids repeat, the first queried bill wins, which keeps toMap from throwing.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(Collectors.toMap(
                    b -> b.getLong("id"), b -> b, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // The bill is found through the entity's own "id" value.
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("releasestatus");
                if (! ReleaseStatusEnum.canBeWithdraw(status)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("操作失败。仅可撤回发布状态为“待发布生效”的数据。",
                            "ReleaseWithdrawValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
