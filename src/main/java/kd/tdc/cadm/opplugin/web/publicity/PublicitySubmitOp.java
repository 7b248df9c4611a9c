/*
 * Submits internal publicity bills that have been withdrawn. Inside the transaction each bill is
 * marked completed and stamped with a handling time and a submitter. After the transaction, the
 * workflow tasks of all the bills' process instances are consented in one batch call.
 */
package kd.tdc.cadm.opplugin.web.publicity;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.opplugin.validator.publicity.PublicitySubmitValidator;

/**
 * <p>
 * 内部公示已收回状态的提交操作
 * </p>
 **/
public class PublicitySubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // 内部公示已收回状态的提交操作
        args.addValidator(new PublicitySubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 内部公示已收回状态的 提交操作
        DynamicObject[] dataEntities = e.getDataEntities();
        // new Date() is evaluated per bill, so handling times within one batch can differ
        // slightly. The submitter field receives whatever getCurrentUser returns for "number".
        for (DynamicObject dataEntity : dataEntities) {
            // 内部公示完成
            dataEntity.set("pubstatus", PublicityStatusEnum.COMPLETED.getPubStatus());
            // 处理时间
            dataEntity.set("pubhandletime", new Date());
            // 提交人
            dataEntity.set("subhandler", UserServiceHelper.getCurrentUser("number"));
        }
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // 同意任务
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject[] dataEntities = args.getDataEntities();
        // Collects one instance id per bill, in array order. The consent opinion passed with them
        // is a single space.
        List<Long> insIds = Stream.of(dataEntities)
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        actvService.batchConsentTask(insIds, " ");
    }
}
