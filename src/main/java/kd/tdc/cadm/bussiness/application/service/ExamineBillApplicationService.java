package kd.tdc.cadm.bussiness.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Examine bills (cadm_examine) of the appointment flow, their cooperation records
 * (cadm_examinecooperate, each pointing to its bill through "examinebillid"), the exam plans
 * (cadm_examplan) and the exam arrangements (cadm_examarrange) made when an examination starts.
 */
public class ExamineBillApplicationService {

    private static final String ENTITY = "cadm_examine";

    private static final String COOP_ENTITY = "cadm_examinecooperate";

    private static final String PLAN_ENTITY = "cadm_examplan";

    private static final String ARRANGE_ENTITY = "cadm_examarrange";

    private static final String START_EXAM_SCENE = "cadm_startexam";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /** The exam plan with this id, or null. */
    public DynamicObject queryExamPlanByExamPlanId(Long examPlanId) {
        return new HRBaseServiceHelper(PLAN_ENTITY).loadSingle(examPlanId);
    }

    /** The stored examine bills with these ids. */
    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> ids) {
        return helper.load(ids);
    }

    /** The stored examine bill with this id, or null. */
    public DynamicObject queryOne(String selectProperties, long id) {
        return helper.loadSingle(id);
    }

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }

    /**
     * Arranges the examination of the bill's person: the examiners are the map's ids under the
     * person's id (as text). An arrangement (cadm_examarrange: examinebill, nominatebill, person,
     * examplan, examiner rows, arrangetime, creator) is saved and becomes the bill's
     * "latestarrangerecord"; the examiners get the start message, which opens the examine bill.
     */
    public void startExam(DynamicObject bill, Map<String, List<Long>> intervieweeMap) {
        long billId = bill.getLong("id");
        List<Long> examinerIds = ExamSupport.examinerIds(bill, intervieweeMap);
        DynamicObject arrange = new DynamicObject(ARRANGE_ENTITY);
        DynamicObject billRef = new DynamicObject(ENTITY);
        billRef.set("id", billId);
        arrange.set("examinebill", billRef);
        arrange.set("nominatebill", bill.get("nominatebill"));
        arrange.set("person", bill.get("person"));
        arrange.set("examplan", bill.get("examplan"));
        ExamSupport.saveArrangement(helper, billId, arrange, examinerIds);

        if (!examinerIds.isEmpty()) {
            String url = new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                    .setParameter("formPkId", String.valueOf(billId)).builder();
            BosMessageService.sendTemplateMessage(url, examinerIds, bill.getLong("nominatebill"), ENTITY,
                    START_EXAM_SCENE, billId);
        }
    }

    /** Saves the examine bills. */
    public void updateData(DynamicObject[] bills) {
        helper.save(bills);
    }

    /**
     * Recomputes the bill's "examcoopratio": completed/all of its cooperation records, "-" when it
     * has none (terminated records count as not handled).
     */
    public void updateExamCoopRatio(long examineBillId) {
        ExamSupport.updateCoopRatio(helper, examineBillId, "examcoopratio", COOP_ENTITY, "examinebillid",
                ExamCoopStatusEnum.COMPLETED.getNumber());
    }
}
