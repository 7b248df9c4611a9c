/*
 * Checks each examination bill before save by rereading its stored status by primary key. Saving
 * is refused with a fatal error unless that status is still to be examined or in examination,
 * which catches changes made since the page was opened.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;

/**
 * @desc: 考察单据-保存-校验器
 */
public class ExamineBillSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // One query per bill, passing a single-element id list; only the first returned row is
            // read.
            DynamicObject[] bills = examineBillApplicationService.queryExamineBillById("examinestatus", Lists.newArrayList(dataEntity.getBillPkId()));
            String examineStatus = bills[0].getString("examinestatus");
            if (!ExamineStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus) && !ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。", "ExamineBillSaveValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }
}
