package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Tenures (cadm_tenure): an employee's term on a position, job or standard position ("standardpost"),
 * left once "isleave" is set.
 */
public class TenureApplicationService {

    static final String ENTITY = "cadm_tenure";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The employee's tenures on the position that have not been left. */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId, long positionId) {
        return queryNonLeave(employeeId, "position", positionId);
    }

    /** The employee's tenures on the job that have not been left. */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndJob(String selectProperties, long employeeId, long jobId) {
        return queryNonLeave(employeeId, "job", jobId);
    }

    /** The employee's tenures on the standard position that have not been left. */
    public DynamicObject[] queryNonLeaveDataByEmployeeAndStandardPosition(String selectProperties, long employeeId,
            long standardPositionId) {
        return queryNonLeave(employeeId, "standardpost", standardPositionId);
    }

    private DynamicObject[] queryNonLeave(long employeeId, String field, long id) {
        return Arrays.stream(helper.query("employee", Collections.singletonList(employeeId)))
                .filter(tenure -> !tenure.getBoolean("isleave") && tenure.getLong(field) == id)
                .toArray(DynamicObject[]::new);
    }
}
