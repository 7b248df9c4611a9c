/*
 * Runs save-time checks on nominate bills. The proposed person must be filled in. A bill already
 * in storage may not be saved once its stored nominatestatus is success or terminated. Entities
 * with an empty or zero key skip the status check. The status is read from the stored original
 * bill, not the entity being saved, so changes made elsewhere since the page opened are caught.
 */
package kd.tdc.cadm.opplugin.validator.nominate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * @description：提名单-校验器-保存
 */
public class NominateSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject entity = dataEntity.getDataEntity();
            DynamicObject person = entity.getDynamicObject("person");
            //拟任命员工不允许为空
            if (HRObjectUtils.isEmpty(person)) {
                // This is a non-fatal error, so the same entity still goes on to the status check
                // below.
                addErrorMessage(dataEntity, ResManager
                        .loadKDString("请填写“拟任命员工”。",
                                "NominateSaveValidator_1", "tdc-cadm-opplugin"));
            }
            // 获取单据id
            Long billPkId = (Long) dataEntity.getBillPkId();
            // An empty or zero key has no stored bill to compare against, so only the person check
            // applies.
            if (HRObjectUtils.isEmpty(billPkId) || billPkId == 0) {
                continue;
            }
            // Existence is checked first, so the original bill is only fetched for ids present in
            // storage.
            if (nominateApplicationService.isExistBillById(billPkId)) {
                DynamicObject bill = nominateApplicationService.getOriginalNominateBillById("nominatestatus", billPkId);
                String nominateStatus = bill.getString("nominatestatus");
                // Either final status blocks the save with a fatal error.
                if (HRStringUtils.equals(nominateStatus, NominateStatusEnum.SUCCESS_NOMINATE.getVal()) ||
                        HRStringUtils.equals(nominateStatus, NominateStatusEnum.TERMINATE_NOMINATE.getVal())) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                            "当前单据状态已发生变更，请重新打开页面。",
                            "NominateSaveValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
