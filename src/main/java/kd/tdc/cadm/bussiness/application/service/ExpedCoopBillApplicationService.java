package kd.tdc.cadm.bussiness.application.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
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
        DynamicObject coop = helper.generateEmptyDynamicObject();
        coop.set("billno", CodeRuleServiceHelper.getNumber(ENTITY, coop,
                String.valueOf(RequestContext.get().getOrgId())));
        coop.set("billstatus", "A");
        coop.set("cooptype", coopType);
        DynamicObject billRef = new DynamicObject(EXPED_ENTITY);
        billRef.set("id", expedBillId);
        coop.set("expedbill", billRef);
        coop.set("person", bill.get("person"));
        for (Long userId : handlerIds(bill)) {
            DynamicObject handler = new DynamicObject("coophandler");
            handler.set("fbasedataid_id", userId);
            coop.getDynamicObjectCollection("coophandler").add(handler);
        }
        coop.set("coopstatus", ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber());
        coop.set("createtime", new Date());
        coop.set("creator", RequestContext.get().getCurrUserId());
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
        BosMessageService.sendTemplateMessage(url, handlerIds(coop), expedCoopId, ENTITY, START_SCENE, expedCoopId);
        coop.set("urgetime", new Date());
        helper.saveOne(coop);
    }

    private static List<Long> handlerIds(DynamicObject object) {
        return object.getDynamicObjectCollection("coophandler").stream()
                .map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
    }
}
