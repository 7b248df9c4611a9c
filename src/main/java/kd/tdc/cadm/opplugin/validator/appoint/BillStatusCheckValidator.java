/*
 * Refuses appointment/dismissal bills that have already ended. The status fields to check are
 * named by the plug-in; each named field is read from the stored bill (the bill in hand when it is
 * not stored yet) and compared with the values that mean the bill has ended: appointstatus
 * SUCCESS_APPOINT (appointment done) and nominatestatus TERMINATE_NOMINATE (terminated).
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * @description：任免单-单据状态校验-校验器
 */
public class BillStatusCheckValidator extends HRDataBaseValidator {

    /**
     * 状态字段 -> 表示单据已结束的状态值
     */
    private static final Map<String, List<String>> END_STATUS = new HashMap<>(4);

    static {
        END_STATUS.put("appointstatus", Collections.singletonList(AppointStatusEnum.SUCCESS_APPOINT.getVal()));
        END_STATUS.put("nominatestatus", Collections.singletonList(NominateStatusEnum.TERMINATE_NOMINATE.getVal()));
    }

    private final String[] fields;

    public BillStatusCheckValidator(String... fields) {
        this.fields = fields;
    }

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            long billId = bill.getLong("id");
            // 以库中状态为准，未保存的单据取当前数据
            DynamicObject billInDb = billId == 0L ? null
                    : new HRBaseServiceHelper(bill.getEntityName()).loadSingle(billId);
            DynamicObject statusBill = billInDb == null ? bill : billInDb;
            for (String field : fields) {
                List<String> endStatus = END_STATUS.getOrDefault(field, Collections.emptyList());
                if (endStatus.contains(statusBill.getString(field))) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                            "BillStatusCheckValidator_0", "tdc-cadm-opplugin"));
                    break;
                }
            }
        }
    }
}
