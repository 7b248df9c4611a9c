/*
 * Allows withdrawal of publicity bills only when every stored bill sharing their publicity batch
 * number can be withdrawn, so a batch passes or fails as a whole. A first pass rejects entities
 * with a blank batch number and queries each distinct batch once for all its bills' statuses. A
 * second pass tests those statuses with PublicityStatusEnum.canBeWithdraw. It then reports one
 * fatal error per failing batch, attached to the first selected entity from that batch.
 */
package kd.tdc.cadm.opplugin.validator.publicity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

/**
 * @description：任免公示单-撤回-校验器
 */
public class PublicityWithdrawValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // An empty selection skips all checks and passes.
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            // 按照公示批次校验
            validateBatchWithdraw(dataEntities);
        }
    }

    /**
     * 按批次逻辑做校验
     */
    private void validateBatchWithdraw(ExtendedDataEntity[] dataEntities) {
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();
        // Maps each batch number to the statuses of every stored bill in it, including bills not
        // selected in this operation. It also records which batches have already been queried.
        Map<String, List<String>> map = Maps.newHashMap();
        Map<String, ExtendedDataEntity> batchDynamics = Maps.newHashMap();
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject dynamic = dataEntity.getDataEntity();
            String batchNum = dynamic.getString("pubbatchnum");
            if (HRStringUtils.isBlank(batchNum)) {
                // 公示批次为空时不允许撤回
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可撤回公示状态为“待进入公示期/公示中”的数据。",
                        "PublicityWithdrawValidator_0", "tdc-cadm-opplugin"));
                // Returning inside the lambda only moves on to the next entity.
                return;
            } else {
                // 若已包含该公示批次，则返回
                if (map.containsKey(batchNum)) {
                    // Later entities from the same batch trigger no query and no error of their
                    // own; any error lands on the first one.
                    return;
                }
                // key为公示批次，value为单据状态
                DynamicObject[] byPubBatchNum = publicityBillApplicationService.getByPubBatchNum("pubbatchnum,pubstatus", batchNum);
                // 若未查询到公示单去校验，说明该批次未保存公示单，则直接通过校验
                if (byPubBatchNum == null || byPubBatchNum.length == 0) {
                    // A batch with no stored bills is not added to map, so another selected entity
                    // with the same batch number queries it again.
                    return;
                } else {
                    // 每个批次只记录一个数据包用于提示
                    batchDynamics.put(batchNum, dataEntity);
                    List<String> statusList = Arrays.stream(byPubBatchNum).map(
                            dynamicObject -> dynamicObject.getString("pubstatus")).collect(Collectors.toList());
                    map.put(batchNum, statusList);
                }
            }
        });
        // size counts the distinct batches that have stored bills, and it decides the message
        // wording below.
        int size = map.size();
        // 如果size为0则说明没有需要校验状态的公示批次，直接返回校验通过
        if (size == 0) {
            return;
        }
        map.forEach((batchNum, statusList) -> {
            List<Boolean> canBeWithdrawList = Lists.newArrayList();
            statusList.forEach(status -> {
                canBeWithdrawList.add(PublicityStatusEnum.canBeWithdraw(status));
            });
            boolean contains = canBeWithdrawList.contains(false);
            // The batch passes when every one of its bills can be withdrawn.
            if (!contains) {
                return;
            }
            // The single-bill message is used only when exactly one batch is checked and it holds
            // one bill. For example, two batches of one failing bill each both get the batch-level
            // message, because size is 2.
            if (canBeWithdrawList.size() == 1 && size == 1) {
                validateContext.setValidatePrefix("pubbatchnum");
                addFatalErrorMessage(batchDynamics.get(batchNum), ResManager.loadKDString("操作失败。仅可撤回公示状态为“待进入公示期/公示中”的数据。",
                        "PublicityWithdrawValidator_0", "tdc-cadm-opplugin"));
            } else {
                validateContext.setValidatePrefix("pubbatchnum");
                addFatalErrorMessage(batchDynamics.get(batchNum), ResManager.loadKDString("操作失败。选中的公示批次下有单据状态不等于“公示中”或“进入公示期”。",
                        "PublicityWithdrawValidator_1", "tdc-cadm-opplugin"));
            }
        });
    }
}
