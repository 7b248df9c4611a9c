/*
 * Releases a single release bill. If the release step reports that the flow should move on, the
 * bill's workflow task is consented after the transaction. That decision passes between the two
 * lifecycle stages as the string "ifToNext" stored on the operation option.
 */
package kd.tdc.cadm.opplugin.web.release;

import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;

/**
 * <p>
 *     发布相关操作
 * </p>
 *
 */
public class ReleaseOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 发布单据
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only the first entity is released, so the operation expects at least one bill and
        // ignores any others.
        boolean ifToNext = releaseBillApplicationService.doReleaseForSingleBill(dataEntities[0]);

        OperateOption option = getOption();
        option.setVariableValue("ifToNext", String.valueOf(ifToNext));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 同意任务
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        OperateOption option = getOption();
        String ifToNext = option.getVariableValue("ifToNext");
        // parseBoolean returns false for null, so nothing is consented if the option was never
        // set.
        if (Boolean.parseBoolean(ifToNext)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            DynamicObject releaseBill = dataEntities[0];
            actvService.batchConsentTask(Collections.singletonList(releaseBill.getLong("instanceid")), " ");
        }
    }
}
