package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * Appointment audit bills of the appointment flow.
 */
public class AuditBillApplicationService {

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        List<Long> instanceIds = Arrays.stream(bills).map(bill -> bill.getLong("instanceid"))
                .collect(Collectors.toList());
        WorkflowServiceHelper.batchRejectTask(instanceIds, rejectOpinion);
    }
}
