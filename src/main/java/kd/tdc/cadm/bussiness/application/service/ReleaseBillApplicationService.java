package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

/**
 * Release bills (cadm_appointrelease) of the appointment flow.
 */
public class ReleaseBillApplicationService {

    private static final String ENTITY = "cadm_appointrelease";

    private static final String ISSUE_ENTITY = "cadm_appointissue";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /**
     * Releases the bill in hand (the caller saves it): a release batch number when it has none, the
     * release time (now when empty), the releasing user (subhandler), bill and audit status "C". A release time that
     * has come makes the release effective and returns true (the flow moves on); a later one leaves
     * it waiting to take effect and returns false.
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        Date now = new Date();
        if (HRStringUtils.isEmpty(releaseBill.getString("relsbatchnum"))) {
            releaseBill.set("relsbatchnum", CodeRuleServiceHelper.getNumber(ENTITY, releaseBill,
                    String.valueOf(RequestContext.get().getOrgId())));
        }
        Date releaseTime = releaseBill.getDate("releasetime");
        if (releaseTime == null) {
            releaseTime = now;
            releaseBill.set("releasetime", now);
        }
        releaseBill.set("subhandler", UserServiceHelper.getCurrentUser("number"));
        releaseBill.set("billstatus", "C");
        releaseBill.set("auditstatus", "C");
        boolean ifToNext = !releaseTime.after(now);
        releaseBill.set("releasestatus", ifToNext ? ReleaseStatusEnum.COMPLETED.getNum()
                : ReleaseStatusEnum.TO_BE_EFFECTIVE.getNum());
        return ifToNext;
    }

    /** The release bills of one release batch. */
    public DynamicObject[] getByPubBatchNum(String selectProperties, String batchNum) {
        return helper.query("relsbatchnum", Collections.singletonList(batchNum));
    }

    /**
     * The nomination bill's release bill that stands: the latest one that has been triggered and
     * not withdrawn for re-release; null if none.
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(long nominateId) {
        DynamicObject[] bills = helper.query("nominatebill", Collections.singletonList(nominateId));
        for (int i = bills.length - 1; i >= 0; i--) {
            String status = bills[i].getString("releasestatus");
            if (!ReleaseStatusEnum.NOT_TRIGGER.getNum().equals(status)
                    && !ReleaseStatusEnum.RE_PUBLICIZED.getNum().equals(status)) {
                return bills[i];
            }
        }
        return null;
    }

    /** The stored release bills with these ids. */
    public DynamicObject[] getOriginalReleaseBillById(String selectProperties, List<Long> ids) {
        return helper.load(ids);
    }

    /**
     * Files the issued document of each issued bill that has a batch number and a notice
     * template: "issuefile" = {"number": batch number, "name": template name + batch number,
     * "template": template number}, saved on the issue bill.
     */
    public void initIssueFile(DynamicObject[] issueBills) {
        List<Object> ids = Arrays.stream(issueBills).map(DynamicObject::getPkValue).collect(Collectors.toList());
        HRBaseServiceHelper issueHelper = new HRBaseServiceHelper(ISSUE_ENTITY);
        DynamicObject[] stored = issueHelper.load(ids);
        for (DynamicObject bill : stored) {
            String batchNum = bill.getString("issuebatchnum");
            DynamicObject doc = bill.getDynamicObject("appnoticedoc");
            if (HRStringUtils.isEmpty(batchNum) || doc == null) {
                continue;
            }
            DynamicObject file = new DynamicObject("issuefile");
            file.set("number", batchNum);
            file.set("name", doc.getString("name") + " " + batchNum);
            file.set("template", doc.getString("number"));
            bill.set("issuefile", file);
        }
        issueHelper.save(stored);
    }

    /** The release bills with these ids. */
    public DynamicObject[] queryReleaseBills(String selectProperties, List<Object> ids) {
        return helper.load(ids);
    }

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }

    /**
     * Takes back withdrawn releases that had not yet taken effect: each bill leaves its release
     * batch, and is saved.
     */
    public void withdrawReleaseBill(DynamicObject[] bills) {
        List<Object> ids = Arrays.stream(bills).map(DynamicObject::getPkValue).collect(Collectors.toList());
        DynamicObject[] stored = helper.load(ids);
        for (DynamicObject bill : stored) {
            bill.set("relsbatchnum", null);
        }
        helper.save(stored);
    }
}
