/*
 * Checks that every bill in a reject operation is in a status that allows rejection. The stored
 * examination status of all bills is loaded in one query and indexed by id, and each entity's
 * status is then tested with ExamineStatusEnum.canBeRejected, adding a fatal error when it fails.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;

/**
 * @desc: 考察单据-驳回-校验器
 */
public class ExamineBillRejectValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();

        ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch skips the query and the loop entirely.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            List<Object> billPkIds = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getBillPkId)
                    .collect(Collectors.toList());

            DynamicObject[] bills = examineBillApplicationService.queryExamineBillById("examinestatus", billPkIds);
            // The merge function keeps the first bill when two rows share an id, so
            // Collectors.toMap does not throw on a duplicate key.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills)
                    .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));

            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                // Looks up the stored copy by the entity's id field; the status checked is the
                // database value, not the submitted one.
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("examinestatus");
                if (!ExamineStatusEnum.canBeRejected(status)) {
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("操作失败。仅可驳回考察状态为“待考察/考察中”的数据。",
                                    "ExamineBillRejectValidator_1",
                                    "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
