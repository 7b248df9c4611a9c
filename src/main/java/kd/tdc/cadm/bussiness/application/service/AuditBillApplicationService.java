package kd.tdc.cadm.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;

/**
 * Appointment audit bills of the appointment flow.
 */
public class AuditBillApplicationService {

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }
}
