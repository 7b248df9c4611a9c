package kd.tdc.cadm.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Brew (selection pilot) bills (cadm_brew), whose candidate rows (entryentity,
 * cadm_brewcandidateentry) are to be nominated by the bill's nomination handlers (nomhandler).
 */
public class BrewBillApplicationService {

    private static final String ENTITY = "cadm_brew";

    private static final String CANDIDATE_ENTITY = "cadm_brewcandidateentry";

    private static final String ADD_NOMINATE_SCENE = "cadm_addNominate";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** Records the withdraw reason ("withdrawreason") on the stored brew bills with these ids. */
    public void revokeUpdateBrewBill(List<Long> ids, String revokeReason) {
        DynamicObject[] bills = helper.load(ids);
        for (DynamicObject bill : bills) {
            bill.set("withdrawreason", revokeReason);
        }
        helper.save(bills);
    }

    /** Asks each bill's nomination handlers, one message per candidate row, to add a nomination bill for the candidate. */
    public void sendAddNominateMessage(DynamicObject[] bills) {
        ActivityBillCommonDomainService domainService = new ActivityBillCommonDomainService();
        for (DynamicObject bill : bills) {
            List<Long> userIds = domainService.getActivityHandlerIds(bill, "nomhandler");
            if (userIds.isEmpty()) {
                continue;
            }
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                String url = new UrlBuilder(UrlService.getDomainContextUrl(), NominateApplicationService.ENTITY)
                        .setParameter("brewbill", String.valueOf(bill.getPkValue()))
                        .setParameter("candidate", String.valueOf(row.getLong("candidate"))).builder();
                BosMessageService.sendTemplateMessage(url, userIds, (Long) row.getPkValue(), CANDIDATE_ENTITY,
                        ADD_NOMINATE_SCENE, bill.getLong("id"));
            }
        }
    }
}
