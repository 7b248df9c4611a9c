package kd.tdc.cadm.bussiness.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Exped bills (cadm_exped) of the appointment flow, their cooperation records (cadm_expedcooperate,
 * each pointing to its bill through "expedbill") and the arrangements (cadm_expedarrange) made when
 * an exped examination starts.
 */
public class ExpedBillApplicationService {

    private static final String ENTITY = "cadm_exped";

    private static final String COOP_ENTITY = "cadm_expedcooperate";

    private static final String ARRANGE_ENTITY = "cadm_expedarrange";

    private static final String START_SCENE = "cadm_startexplore";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The stored exped bill with this id, or null. */
    public DynamicObject queryExpedOriOneById(String selectProperties, long id) {
        return helper.loadSingle(id);
    }

    /**
     * Arranges the exped examination of the bill's person: the examiners are the map's ids under the
     * person's id (as text). An arrangement (cadm_expedarrange: expedbill, person, tenure,
     * expedplan, examiner rows, arrangetime, creator) is saved and becomes the bill's
     * "latestarrangerecord"; the examiners get the start message, which opens the exped bill.
     */
    public void startExam(DynamicObject bill, Map<String, List<Long>> intervieweeMap) {
        long billId = bill.getLong("id");
        List<Long> examinerIds = ExamSupport.examinerIds(bill, intervieweeMap);
        DynamicObject arrange = new DynamicObject(ARRANGE_ENTITY);
        DynamicObject billRef = new DynamicObject(ENTITY);
        billRef.set("id", billId);
        arrange.set("expedbill", billRef);
        arrange.set("person", bill.get("person"));
        arrange.set("tenure", bill.get("tenure"));
        arrange.set("expedplan", bill.get("expedplan"));
        ExamSupport.saveArrangement(helper, billId, arrange, examinerIds);

        if (!examinerIds.isEmpty()) {
            String url = new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                    .setParameter("formPkId", String.valueOf(billId)).builder();
            BosMessageService.sendTemplateMessage(url, examinerIds, billId, ENTITY, START_SCENE, billId);
        }
    }

    /**
     * Recomputes the bill's "expedcoopratio": completed/all of its cooperation records, "-" when it
     * has none.
     */
    public void updateExamCoopRatio(long expedBillId) {
        ExamSupport.updateCoopRatio(helper, expedBillId, "expedcoopratio", COOP_ENTITY, "expedbill",
                ExpedCoopStatusEnum.COMPLETED.getNumber());
    }
}
