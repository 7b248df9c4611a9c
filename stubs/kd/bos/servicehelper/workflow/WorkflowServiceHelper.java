/*
 * Stand-in for the host platform's workflow server: it is not to be had, so consent tasks are
 * recorded in the store's "wf_consenttask" rows (tasks rejected back in "wf_rejecttask"), and the
 * activity schemes that the workflow would hand out are read from the store's "wf_activityscheme" rows
 * ({"entitynumber", "billid" (0 for any bill), "scheme": {...}}).
 */
package kd.bos.servicehelper.workflow;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    /** Consents the workflow tasks of the bills with these ids, with the opinion. */
    public static void batchConsentTask(List<Long> billIds, String opinion) {
        for (Long billId : billIds) {
            DynamicObject task = new DynamicObject("wf_consenttask");
            task.set("billid", billId);
            task.set("opinion", opinion);
            task.set("userid", RequestContext.get().getCurrUserId());
            task.set("time", new Date());
            MemoryStore.save(task);
        }
    }

    /** Rejects the workflow tasks of the bills with these ids back to the previous node, with the opinion. */
    public static void batchRejectTask(List<Long> billIds, String opinion) {
        for (Long billId : billIds) {
            DynamicObject task = new DynamicObject("wf_rejecttask");
            task.set("billid", billId);
            task.set("opinion", opinion);
            task.set("userid", RequestContext.get().getCurrUserId());
            task.set("time", new Date());
            MemoryStore.save(task);
        }
    }

    /** The activity scheme of the bill's workflow: the one for this bill, else the entity's; null if none. */
    public static DynamicObject getActivityScheme(String entityNumber, Object billId) {
        DynamicObject found = null;
        for (DynamicObject row : MemoryStore.query("wf_activityscheme", "entitynumber",
                Collections.singletonList(entityNumber))) {
            if (String.valueOf(billId).equals(row.getString("billid"))) {
                return row.getDynamicObject("scheme");
            }
            if (found == null && row.getLong("billid") == 0) {
                found = row.getDynamicObject("scheme");
            }
        }
        return found;
    }
}
