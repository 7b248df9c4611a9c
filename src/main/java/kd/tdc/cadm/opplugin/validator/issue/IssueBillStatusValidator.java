/*
 * Checks that each issue bill's stored status is still one of the statuses given to the
 * constructor. Otherwise it reports a fatal "status has changed, reopen the page" error. Statuses
 * for the whole batch come from a single query and are matched to entities by bill primary key.
 */
package kd.tdc.cadm.opplugin.validator.issue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;

/**
 * @description：签发单-状态校验-校验器
 */
public class IssueBillStatusValidator extends HRDataBaseValidator {

    /**
     * These are the allowed statuses supplied when the validator is created. validate calls
     * contains on this list, so it must be non-null by then.
     */
    private final List<String> validateIssueStatus;

    public IssueBillStatusValidator(List<String> validateStatus) {
        this.validateIssueStatus = validateStatus;
    }

    @Override
    public void validate() {
        super.validate();
        IssueBillApplicationService issueBillApplicationService = new IssueBillApplicationService();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<Object> billIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId)
                .collect(Collectors.toList());
        DynamicObject[] issueBills = issueBillApplicationService.queryIssueBillById("issuestatus", billIds);
        // This toMap has no merge function, so each id must appear once in the query result; a
        // repeated key makes it throw IllegalStateException.
        Map<Long, String> statusMap = Arrays.stream(issueBills).collect(Collectors.toMap(issueBill -> issueBill.getLong("id"),
                issueBill -> issueBill.getString("issuestatus")));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The cast expects a Long key, which matches the map keys built from getLong("id").
            Long billPkId = (Long) dataEntity.getBillPkId();
            // A bill absent from the query result yields null here. That fails the contains check
            // unless the allowed list itself holds null.
            String issueStatus = statusMap.get(billPkId);
            if (!validateIssueStatus.contains(issueStatus)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("当前单据状态已发生变更，请重新打开页面。",
                                "IssueBillStatusValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
