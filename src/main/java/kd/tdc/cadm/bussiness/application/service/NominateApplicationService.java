package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * Appointment bills (cadm_nominate; applykind tells appointments from dismissals) and the activity
 * bills that their flow makes from the workflow's activity scheme, each pointing back through
 * "nominatebill".
 */
public class NominateApplicationService {

    static final String ENTITY = "cadm_nominate";

    private static final String END_APPOINT_SCENE = "cadm_endAppoint";

    /** Status field and its not-triggered value, for the activity bills that have one. */
    private static final Map<String, String[]> NOT_TRIGGERED = Map.of(
            "cadm_publicity", new String[] {"pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus()},
            "cadm_appointrelease", new String[] {"releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum()});

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    private final ActvGenerateExtService actvService = new ActvGenerateExtService();

    /** Closes the flow of terminated bills: their activity bills not yet started (billstatus "A") are deleted. */
    public void batchTerminateAppointBill(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            deleteActivityBills(bill, true);
        }
    }

    /** Resets the flow of withdrawn bills: all their activity bills are deleted and the stored actvplanhis cleared. */
    public void batchUnSubmitAppointBill(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            deleteActivityBills(bill, false);
            DynamicObject stored = helper.loadSingle(bill.getPkValue());
            if (stored != null) {
                stored.set("actvplanhis", null);
                helper.saveOne(stored);
            }
        }
    }

    /** Sends the stored bills back to be resubmitted (billstatus "G", auditstatus "A") and deletes their activity bills. */
    public void beRejected(List<Long> nominateIds) {
        DynamicObject[] bills = helper.load(nominateIds);
        for (DynamicObject bill : bills) {
            deleteActivityBills(bill, false);
            bill.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            bill.set("nominatestatus", NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            bill.set("billstatus", "G");
            bill.set("auditstatus", "A");
            bill.set("actvplanhis", null);
        }
        helper.save(bills);
    }

    /** Marks the stored bill's appointment done: appointstatus SUCCESS_APPOINT, appointfinishedtime now. */
    public void completeAppoint(long nominateId) {
        DynamicObject bill = helper.loadSingle(nominateId);
        if (bill != null) {
            bill.set("appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
            bill.set("appointfinishedtime", new Date());
            helper.saveOne(bill);
        }
    }

    /** The stored bill with this id, or null. */
    public DynamicObject getOriginalNominateBillById(String selectProperties, long nominateId) {
        return helper.loadSingle(nominateId);
    }

    /** Makes the activity bills of the bills' schemes (billno, "A", nominatebill, person, employee, not-triggered status, instanceid = own id), skipping ones that exist. */
    public void initActivityBillsByActivityService(DynamicObject[] bills) {
        String orgId = String.valueOf(RequestContext.get().getOrgId());
        for (DynamicObject bill : bills) {
            DynamicObject nominate = new DynamicObject("nominatebill");
            nominate.set("id", bill.getPkValue());
            for (String entity : activityEntities(bill)) {
                HRBaseServiceHelper actHelper = new HRBaseServiceHelper(entity);
                if (actHelper.queryOne("nominatebill", bill.getPkValue()) != null) {
                    continue;
                }
                DynamicObject actBill = actHelper.generateEmptyDynamicObject();
                actBill.set("billno", CodeRuleServiceHelper.getNumber(entity, actBill, orgId));
                actBill.set("billstatus", "A");
                actBill.set("nominatebill", nominate);
                actBill.set("person", bill.get("person"));
                actBill.set("employee", bill.get("employee"));
                String[] status = NOT_TRIGGERED.get(entity);
                if (status != null) {
                    actBill.set(status[0], status[1]);
                }
                actBill.set("instanceid", actHelper.saveOne(actBill));
                actHelper.saveOne(actBill);
            }
        }
    }

    /** Whether a bill with this id is stored. */
    public boolean isExistBillById(long nominateId) {
        return helper.loadSingle(nominateId) != null;
    }

    /** After the appointment: the dismissed tenure is left (isleave, leavedate) and an appointment gets a new tenure (cadm_tenure). */
    public void maintainAppointRemoveRel(long nominateId) {
        DynamicObject bill = helper.loadSingle(nominateId);
        if (bill == null) {
            return;
        }
        HRBaseServiceHelper tenureHelper = new HRBaseServiceHelper(TenureApplicationService.ENTITY);
        long dismissTenureId = bill.getLong("dismisstenure");
        DynamicObject dismissed = dismissTenureId == 0L ? null : tenureHelper.loadSingle(dismissTenureId);
        if (dismissed != null) {
            dismissed.set("isleave", true);
            dismissed.set("leavedate", new Date());
            tenureHelper.saveOne(dismissed);
        }
        if (ApplyKindEnum.APPOINT.getNumber().equals(bill.getString("applykind"))) {
            DynamicObject tenure = tenureHelper.generateEmptyDynamicObject();
            tenure.set("employee", bill.get("employee"));
            tenure.set("person", bill.get("person"));
            tenure.set("position", bill.get("aposition"));
            tenure.set("job", bill.get("ajob"));
            tenure.set("standardpost", bill.get("astandardposition"));
            tenure.set("adminorg", bill.get("aadminorg"));
            tenure.set("company", bill.get("acompany"));
            tenure.set("startdate", bill.get("appointdate"));
            tenure.set("planenddate", bill.get("planenddate"));
            tenure.set("isleave", false);
            tenure.set("nominatebill", nominateId);
            tenureHelper.saveOne(tenure);
        }
    }

    /** The employee's bills that have not ended (not SUCCESS_APPOINT, not TERMINATE_NOMINATE). */
    public DynamicObject[] queryNominateByEmployee(String selectProperties, long employeeId) {
        return Arrays.stream(helper.query("employee", Collections.singletonList(employeeId)))
                .filter(bill -> !AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(bill.getString("appointstatus"))
                        && !NominateStatusEnum.TERMINATE_NOMINATE.getVal().equals(bill.getString("nominatestatus")))
                .toArray(DynamicObject[]::new);
    }

    /** Tells the bill's submitter (nominateper) that the appointment has ended: a cadm_endAppoint message opening the bill. */
    public void sendMessageByEndAppoint(long nominateId) {
        DynamicObject bill = helper.loadSingle(nominateId);
        if (bill == null) {
            return;
        }
        List<Long> userIds = new ActivityBillCommonDomainService().getActivityHandlerIds(bill, "nominateper");
        if (!userIds.isEmpty()) {
            String url = new UrlBuilder(UrlService.getDomainContextUrl(), ENTITY)
                    .setParameter("formPkId", String.valueOf(nominateId)).builder();
            BosMessageService.sendTemplateMessage(url, userIds, nominateId, ENTITY, END_APPOINT_SCENE, nominateId);
        }
    }

    /** Gives the bill in hand its business object id (boid): its own id, unless it has one. */
    public void setOpBoId(DynamicObject bill) {
        if (bill.getLong("boid") == 0L) {
            bill.set("boid", bill.getLong("id"));
        }
    }

    /** Terminates the bills in hand (the caller saves them): TERMINATE_NOMINATE, reason, terminator, terminate and finish time. */
    public void terminateAppoint(DynamicObject[] bills, String terminationReason, long terminatorId) {
        Date now = new Date();
        for (DynamicObject bill : bills) {
            bill.set("nominatestatus", NominateStatusEnum.TERMINATE_NOMINATE.getVal());
            bill.set("terminationidea", terminationReason);
            bill.set("terminater", terminatorId);
            bill.set("terminatedate", now);
            bill.set("appointfinishedtime", now);
        }
    }

    private List<String> activityEntities(DynamicObject bill) {
        DynamicObject scheme = actvService.getActivitySchemeFromWorkflow(bill);
        return scheme == null ? Collections.emptyList() : scheme.getDynamicObjectCollection("activities").stream()
                .map(activity -> activity.getString("entitynumber")).collect(Collectors.toList());
    }

    private void deleteActivityBills(DynamicObject bill, boolean onlyNotStarted) {
        for (String entity : activityEntities(bill)) {
            HRBaseServiceHelper actHelper = new HRBaseServiceHelper(entity);
            for (DynamicObject actBill : actHelper.query("nominatebill", Collections.singletonList(bill.getPkValue()))) {
                if (!onlyNotStarted || "A".equals(actBill.getString("billstatus"))) {
                    actHelper.deleteById(actBill.getPkValue());
                }
            }
        }
    }
}
