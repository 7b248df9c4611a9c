package kd.tdc.cadm.bussiness.application.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;

/**
 * Issue bills (cadm_appointissue) of the appointment flow.
 */
public class IssueBillApplicationService {

    private static final String ENTITY = "cadm_appointissue";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The issue bills of one issue batch. */
    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        return helper.query("issuebatchnum", Collections.singletonList(batchNum));
    }

    /**
     * The nomination bill's issue bill that stands: the latest one that has a status (has been
     * triggered); null if none.
     */
    public DynamicObject getEffectiveIssueBillByNominateId(long nominateId) {
        DynamicObject[] bills = helper.query("nominatebill", Collections.singletonList(nominateId));
        for (int i = bills.length - 1; i >= 0; i--) {
            if (HRStringUtils.isNotEmpty(bills[i].getString("issuestatus"))) {
                return bills[i];
            }
        }
        return null;
    }

    /** The stored issue bills with these ids. */
    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> ids) {
        return helper.load(ids);
    }

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }
}
