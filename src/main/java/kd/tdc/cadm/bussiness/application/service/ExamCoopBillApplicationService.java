package kd.tdc.cadm.bussiness.application.service;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Cooperation records (cadm_examinecooperate) of the examine bills (cadm_examine): each points to
 * its bill through "examinebillid", carries the bill's "nominatebill" and its handlers in
 * "coophandler" (rows holding the user id in fbasedataid_id).
 */
public class ExamCoopBillApplicationService {

    private static final String ENTITY = "cadm_examinecooperate";

    private static final String EXAMINE_ENTITY = "cadm_examine";

    private static final String START_EXAM_SCENE = "cadm_startexam";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The stored cooperation record with this id, or null. */
    public DynamicObject queryExamCoopBillById(String selectProperties, long id) {
        return helper.loadSingle(id);
    }

    /**
     * Starts a cooperation of the type on the examine bill with this id: a new record to be handled
     * (billno from the code rule, "cooptype", "examinebillid", the bill's "nominatebill" and
     * "person", one "coophandler" row for each handler picked on the bill's "coophandler", create
     * time and creator), saved and returned.
     */
    public DynamicObject startCoop(String coopType, long examineBillId) {
        DynamicObject bill = new HRBaseServiceHelper(EXAMINE_ENTITY).loadSingle(examineBillId);
        if (bill == null) {
            throw new IllegalArgumentException("no examine bill with id " + examineBillId);
        }
        DynamicObject coop = ExamSupport.newCoop(helper, coopType, bill, ExamCoopStatusEnum.TO_BE_HANDLED.getNumber());
        coop.set("examinebillid", examineBillId);
        DynamicObject nominate = new DynamicObject("nominatebill");
        nominate.set("id", bill.getLong("nominatebill"));
        coop.set("nominatebill", nominate);
        helper.saveOne(coop);
        return coop;
    }

    /**
     * Ends the cooperation records of these examine bills that are still to be handled: each gets
     * the status and is saved, its handlers are told with a message of the scene, and the start
     * messages of its nomination bill are dismissed.
     */
    public void terminationUnHandledExamCoop(List<Long> examineIds, ExamCoopStatusEnum status, String scene) {
        Set<Long> nominateIds = new LinkedHashSet<>();
        for (DynamicObject coop : helper.query("examinebillid", examineIds)) {
            if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coop.getString("coopstatus"))) {
                continue;
            }
            coop.set("coopstatus", status.getNumber());
            helper.saveOne(coop);
            long nominateId = coop.getLong("nominatebill.id");
            nominateIds.add(nominateId);
            List<Long> userIds = ExamSupport.handlerIds(coop);
            if (!userIds.isEmpty()) {
                BosMessageService.sendTemplateMessage(coopUrl(coop), userIds, nominateId, ENTITY, scene,
                        coop.getLong("id"));
            }
        }
        nominateIds.forEach(nominateId -> MessageServiceHelper.dismiss(START_EXAM_SCENE, nominateId));
    }

    /** Sends the start message of the record to its handlers again and stamps "urgetime". */
    public void urge(Long examCoopId) {
        DynamicObject coop = helper.loadSingle(examCoopId);
        if (coop == null) {
            throw new IllegalArgumentException("no examine cooperation record with id " + examCoopId);
        }
        BosMessageService.sendTemplateMessage(coopUrl(coop), ExamSupport.handlerIds(coop), coop.getLong("nominatebill.id"),
                ENTITY, START_EXAM_SCENE, examCoopId);
        coop.set("urgetime", new Date());
        helper.saveOne(coop);
    }

    private static String coopUrl(DynamicObject coop) {
        return new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                .setParameter("formPkId", String.valueOf(coop.getLong("id"))).builder();
    }
}
