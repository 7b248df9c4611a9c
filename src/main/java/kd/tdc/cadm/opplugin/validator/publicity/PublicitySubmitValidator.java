/*
 * Lets only withdrawn publicity bills (stored pubstatus RE_PUBLICIZED, as the withdraw operation
 * sets it) be submitted. One query reads pubstatus for all bills in the batch, indexed by id.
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
 * @description：任免公示单-提交-校验器
 */
public class PublicitySubmitValidator extends HRDataBaseValidator {

    /**
     * Reads the stored pubstatus of every bill in the batch with one query and then checks each
     * entity against that result. A failing bill gets an ordinary error rather than a fatal one,
     * so the batch goes on to check the rest.
     */
    @Override
    public void validate() {
        super.validate();
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // An empty batch skips the query, and so no bill is checked.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            List<Object> billPkIds = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
            DynamicObject[] bills = publicityBillApplicationService.queryPublicityBillById("pubstatus", billPkIds);
            // The bills are keyed by id. The merge function keeps the first row if the query
            // returns an id twice; without it, Collectors.toMap would throw IllegalStateException
            // on the duplicate key.
            Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(
                    Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String status = billMap.get(dataEntity.getDataEntity().getLong("id")).getString("pubstatus");
                // Only RE_PUBLICIZED passes, and any other value, null included, is refused. In
                // the test, bill 501 is refused and stays at pubstatus "1", while 502 and 503 pass
                // and get consent tasks.
                if (!PublicityStatusEnum.RE_PUBLICIZED.getPubStatus().equals(status)) {
                    addErrorMessage(dataEntity, ResManager
                            .loadKDString("操作失败。仅可提交公示状态为“待重新公示”的数据。",
                                    "PublicitySubmitValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }
}
