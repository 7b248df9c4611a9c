package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;

/**
 * What the examine and the exped bills, which mirror each other, do alike: arrangements of an
 * examination, cooperation records and their ratio.
 */
final class ExamSupport {

    private static final ActivityBillCommonDomainService COMMON = new ActivityBillCommonDomainService();

    private ExamSupport() {
    }

    /** The examiners of the bill's person: the map's ids under the person's id (as text). */
    static List<Long> examinerIds(DynamicObject bill, Map<String, List<Long>> intervieweeMap) {
        return intervieweeMap == null ? Collections.emptyList()
                : intervieweeMap.getOrDefault(String.valueOf(bill.getLong("person")), Collections.emptyList());
    }

    /**
     * Completes the arrangement (examiner rows, arrangetime, creator), saves it and makes it the
     * stored bill's "latestarrangerecord".
     */
    static void saveArrangement(HRBaseServiceHelper billHelper, long billId, DynamicObject arrange,
            List<Long> examinerIds) {
        for (Long examinerId : examinerIds) {
            DynamicObject examiner = new DynamicObject("examiner");
            examiner.set("fbasedataid_id", examinerId);
            arrange.getDynamicObjectCollection("examiner").add(examiner);
        }
        arrange.set("arrangetime", new Date());
        arrange.set("creator", RequestContext.get().getCurrUserId());
        DynamicObject arrangeRef = new DynamicObject(arrange.getEntityName());
        arrangeRef.set("id", new HRBaseServiceHelper(arrange.getEntityName()).saveOne(arrange));
        DynamicObject stored = billHelper.loadSingle(billId);
        stored.set("latestarrangerecord", arrangeRef);
        billHelper.saveOne(stored);
    }

    /**
     * A new cooperation record of the type on the bill, in the status: billno from the code rule,
     * "cooptype", the bill's "person", one "coophandler" row for each handler picked on the bill's
     * "coophandler", create time and creator. The caller links it to its bill and saves it.
     */
    static DynamicObject newCoop(HRBaseServiceHelper coopHelper, String coopType, DynamicObject bill, String status) {
        DynamicObject coop = coopHelper.generateEmptyDynamicObject();
        coop.set("billno", CodeRuleServiceHelper.getNumber(coop.getEntityName(), coop,
                String.valueOf(RequestContext.get().getOrgId())));
        coop.set("billstatus", "A");
        coop.set("cooptype", coopType);
        coop.set("person", bill.get("person"));
        for (Long userId : handlerIds(bill)) {
            DynamicObject handler = new DynamicObject("coophandler");
            handler.set("fbasedataid_id", userId);
            coop.getDynamicObjectCollection("coophandler").add(handler);
        }
        coop.set("coopstatus", status);
        coop.set("createtime", new Date());
        coop.set("creator", RequestContext.get().getCurrUserId());
        return coop;
    }

    /** The user ids in the "coophandler" field of a bill or a cooperation record. */
    static List<Long> handlerIds(DynamicObject object) {
        return COMMON.getActivityHandlerIds(object, "coophandler");
    }

    /**
     * Sets the stored bill's ratio field to completed/all of its cooperation records (those of the
     * coop entity whose link field holds the bill's id), "-" when it has none, and saves it.
     */
    static void updateCoopRatio(HRBaseServiceHelper billHelper, long billId, String ratioField, String coopEntity,
            String linkField, String completedStatus) {
        DynamicObject bill = billHelper.loadSingle(billId);
        if (bill == null) {
            return;
        }
        DynamicObject[] coops = new HRBaseServiceHelper(coopEntity).query(linkField, Collections.singletonList(billId));
        long handled = Arrays.stream(coops).filter(coop -> completedStatus.equals(coop.getString("coopstatus"))).count();
        bill.set(ratioField, coops.length == 0 ? "-" : handled + "/" + coops.length);
        billHelper.saveOne(bill);
    }
}
