package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * Dismissal bills: the appointment bills (cadm_nominate) of apply kind DISMISS.
 */
public class DismissBillApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(NominateApplicationService.ENTITY);

    /** The employees' appointment and dismissal bills that are in the flow (appointstatus ING_APPOINT). */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        return Arrays.stream(helper.query("employee", employeeIds))
                .filter(bill -> AppointStatusEnum.ING_APPOINT.getVal().equals(bill.getString("appointstatus")))
                .toArray(DynamicObject[]::new);
    }
}
