package kd.tdc.cadm.bussiness.application.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Cooperation records (cadm_expedcooperate) of the exped bills (cadm_exped): each points to its
 * bill through "expedbill" and holds its handlers in "coophandler" (rows holding the user id in
 * fbasedataid_id).
 */
public class ExpedCoopBillApplicationService {

    private static final String ENTITY = "cadm_expedcooperate";

    private static final String EXPED_ENTITY = "cadm_exped";

    private static final String START_SCENE = "cadm_startexplore";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The stored cooperation record with this id, or null. */
    public DynamicObject queryExpedCoopBillById(String selectProperties, long id) {
        return helper.loadSingle(id);
    }

    /**
     * Starts a cooperation of the type on the exped bill with this id: a new record to be handled
     * (billno from the code rule, "cooptype", "expedbill", the bill's "person", one "coophandler"
     * row for each handler picked on the bill's "coophandler", create time and creator), saved and
     * returned.
     */
    public DynamicObject startCoop(String coopType, long expedBillId) {
        DynamicObject bill = new HRBaseServiceHelper(EXPED_ENTITY).loadSingle(expedBillId);
        if (bill == null) {
            throw new IllegalArgumentException("no exped bill with id " + expedBillId);
        }
        DynamicObject coop = ExamSupport.newCoop(helper, coopType, bill, ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
        DynamicObject billRef = new DynamicObject(EXPED_ENTITY);
        billRef.set("id", expedBillId);
        coop.set("expedbill", billRef);
        helper.saveOne(coop);
        return coop;
    }

    /** Sends the start message of the record to its handlers again and stamps "urgetime". */
    public void urge(Long expedCoopId) {
        DynamicObject coop = helper.loadSingle(expedCoopId);
        if (coop == null) {
            throw new IllegalArgumentException("no exped cooperation record with id " + expedCoopId);
        }
        String url = new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                .setParameter("formPkId", String.valueOf(expedCoopId)).builder();
        BosMessageService.sendTemplateMessage(url, ExamSupport.handlerIds(coop), expedCoopId, ENTITY, START_SCENE, expedCoopId);
        coop.set("urgetime", new Date());
        helper.saveOne(coop);
    }
}
