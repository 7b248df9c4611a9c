package kd.tdc.cadm.bussiness.application.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

/**
 * Publicity bills (cadm_publicity) of the appointment flow.
 */
public class PublicityBillApplicationService {

    private static final String ENTITY = "cadm_publicity";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The publicity bills of one publicity batch. */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String batchNum) {
        return helper.query("pubbatchnum", Collections.singletonList(batchNum));
    }

    /** The publicity bills of these publicity batches. */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        return helper.query("pubbatchnum", batchNumList);
    }

    /**
     * The nomination bill's publicity bill that stands: the latest one that has been triggered and
     * not withdrawn for re-publicity; null if none.
     */
    public DynamicObject getEffectivePublicityBillByNominateId(long nominateId) {
        DynamicObject[] bills = helper.query("nominatebill", Collections.singletonList(nominateId));
        for (int i = bills.length - 1; i >= 0; i--) {
            String status = bills[i].getString("pubstatus");
            if (!PublicityStatusEnum.NOT_TRIGGER.getPubStatus().equals(status)
                    && !PublicityStatusEnum.RE_PUBLICIZED.getPubStatus().equals(status)) {
                return bills[i];
            }
        }
        return null;
    }

    /** The publicity bills with these ids. */
    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> ids) {
        return helper.load(ids);
    }

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }

    /** Saves the publicity bills. */
    public void update(DynamicObject[] bills) {
        helper.save(bills);
    }
}
