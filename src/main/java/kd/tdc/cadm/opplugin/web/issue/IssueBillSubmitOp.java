/*
 * Submits issue bills that are waiting to be issued and marks them as issued. An optional batch
 * parameter map, passed as a Base64 string option, supplies issue details that are copied onto
 * every bill together with one batch number from the code rule. Without that map only the status,
 * submitter and submit date are written. After the transaction the issue files are initialised for
 * the whole batch, and the workflow tasks of every bill's process instance are consented in one
 * call.
 */
package kd.tdc.cadm.opplugin.web.issue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.opplugin.validator.issue.IssueBillStatusValidator;

/**
 * 任免单提交操作插件
 */
public class IssueBillSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Only the to-be-issued status passes the validator, so bills in any other status are
        // rejected before the transaction.
        List<String> issueStatus = new ArrayList<>(10);
        //待任免
        issueStatus.add(IssueStatusEnum.TOBE_ISSUE.getNumber());
        e.addValidator(new IssueBillStatusValidator(issueStatus));
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 加载操作所需字段
        List<String> fieldKeys = args.getFieldKeys();
        // These are the fields written in beginOperationTransaction, plus instanceid, which
        // afterExecuteOperationTransaction reads.
        fieldKeys.add("issuetype");
        fieldKeys.add("issuehandler");
        fieldKeys.add("issueresult");
        fieldKeys.add("issuetime");
        fieldKeys.add("appnoticedoc");
        fieldKeys.add("issueoptions");
        fieldKeys.add("subhandler");
        fieldKeys.add("submitdate");
        fieldKeys.add("instanceid");
        fieldKeys.add("nominatebill");
        fieldKeys.add("issuebatchnum");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // A missing option and an empty string both leave params null, which switches off the
        // batch copy below.
        String paramsStr = this.getOption().containsVariable("batchIssueParams")
                ? this.getOption().getVariableValue("batchIssueParams") : "";
        Map<String, Object> params = HRStringUtils.isEmpty(paramsStr) ? null
                : (Map<String, Object>) SerializationUtils.deSerializeFromBase64(paramsStr);

        DynamicObject[] dataEntities = e.getDataEntities();
        // The time and the batch number are each taken once, the number from the first bill and
        // the current org id, so every bill in this submit shares them. The number is fetched even
        // when params is null but is stored only when params is set.
        Date now = new Date();
        // 编码规则-任免批次号
        String batchNum = CodeRuleServiceHelper.getNumber("cadm_appointissue", dataEntities[0],
                String.valueOf(RequestContext.get().getOrgId()));

        for (DynamicObject dataEntity : dataEntities) {
            // 批量提交的方式回写任免信息
            if (params != null) {
                // Values are copied as they are in the map, and a key missing from the map sets
                // the field to null.
                dataEntity.set("issuetype", params.get("issuetype"));
                dataEntity.set("issuehandler", params.get("issuehandler"));
                dataEntity.set("issueresult", params.get("issueresult"));
                dataEntity.set("issuetime", params.get("issuetime"));
                dataEntity.set("appnoticedoc", params.get("appnoticedoc"));
                dataEntity.set("issueoptions", params.get("issueoptions"));
                dataEntity.set("issuebatchnum", batchNum);
            }
            // 任免状态为已任免
            dataEntity.set("issuestatus", IssueStatusEnum.HAS_ISSUED.getNumber());
            // 设置提交人
            DynamicObject handler = UserServiceHelper.getCurrentUser("number");
            dataEntity.set("subhandler", handler);
            // 设置提交时间
            dataEntity.set("submitdate", now);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);

        ReleaseBillApplicationService releaseService = new ReleaseBillApplicationService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();

        DynamicObject[] dataEntities = args.getDataEntities();
        // 初始化档案文件
        releaseService.initIssueFile(dataEntities);
        // 批量同意流程实例关联的待办任务
        List<Long> insIds = Stream.of(dataEntities)
                .map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        // The list holds one instance id per bill, in bill order, with duplicates kept, and a
        // single space is passed as the second argument.
        actvService.batchConsentTask(insIds, " ");
    }
}
