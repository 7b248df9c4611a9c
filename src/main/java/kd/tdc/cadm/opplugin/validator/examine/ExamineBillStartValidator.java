/*
 * Checks each examination bill before the start operation, using the same status rule as save. The
 * stored status is reread by primary key, and unless it is still to be examined or in examination,
 * a fatal error asks the user to reopen the page.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;

/**
 * @desc: 考察单据-启动-校验器
 */
public class ExamineBillStartValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(ExamineBillStartValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Queries one bill at a time and reads the first returned row.
            DynamicObject[] bills = examineBillApplicationService.queryExamineBillById("examinestatus,examplan", Lists.newArrayList(dataEntity.getBillPkId()));
            String examineStatus = bills[0].getString("examinestatus");
            if (!ExamineStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus) && !ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                // The log line carries no bill number, so it shows only that some bill in the
                // batch failed the check.
                LOG.info("ExamineBillStartValidator fail");
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。", "ExamineBillStartValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }
}
