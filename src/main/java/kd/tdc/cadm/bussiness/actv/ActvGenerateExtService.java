package kd.tdc.cadm.bussiness.actv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * The appointment flow's activities, which the workflow server hands out: the activity scheme of a
 * bill ({"id", "activities": [{"entitynumber": activity bill entity}, ...]}), consent and reject of tasks.
 */
public class ActvGenerateExtService {

    /** Consents the workflow tasks with these ids, with the opinion. */
    public void batchConsentTask(List<Long> ids, String opinion) {
        WorkflowServiceHelper.batchConsentTask(ids, opinion);
    }

    /** Rejects the bills' workflow tasks (by their "instanceid") back to the previous step, with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String opinion) {
        WorkflowServiceHelper.batchRejectTask(Arrays.stream(bills).map(bill -> bill.getLong("instanceid"))
                .collect(Collectors.toList()), opinion);
    }

    /** The activity scheme that the workflow gives the bill, or null when it gives none. */
    public DynamicObject getActivitySchemeFromWorkflow(DynamicObject bill) {
        return WorkflowServiceHelper.getActivityScheme(bill.getEntityName(), bill.getPkValue());
    }

    /** The scheme lookup as a map: "success" true and the "scheme", or false and an "errorMsg" naming the bill. */
    public Map<String, Object> getActivitySchemeMapFromWorkflow(DynamicObject bill) {
        DynamicObject scheme = getActivitySchemeFromWorkflow(bill);
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", scheme != null);
        if (scheme == null) {
            result.put("errorMsg", ResManager.loadKDString("“{0}”未匹配到活动方案，请检查流程的活动编排。",
                    "ActvGenerateExtService_0", "tdc-cadm-opplugin", bill.getString("billno")));
        } else {
            result.put("scheme", scheme);
        }
        return result;
    }
}
