package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;

/**
 * Review bills (cadm_review) and their review help (cooperation) bills (cadm_reviewhelp, each
 * pointing to its review through "review").
 */
public class ReviewBillApplicationService {

    private static final String ENTITY = "cadm_review";

    private static final String HELP_ENTITY = "cadm_reviewhelp";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    private final HRBaseServiceHelper helpHelper = new HRBaseServiceHelper(HELP_ENTITY);

    /** The stored review bills with these ids. */
    public DynamicObject[] getOriginalReviewBillById(String selectProperties, List<Long> ids) {
        return helper.load(ids);
    }

    /** The stored review help bills with these ids. */
    public DynamicObject[] getOriginalReviewHelpBillById(String selectProperties, List<Long> ids) {
        return helpHelper.load(ids);
    }

    /** Rejects the bills' workflow tasks back to the previous step with the opinion. */
    public void rejectToPreviousBill(DynamicObject[] bills, String rejectOpinion) {
        new ActvGenerateExtService().rejectToPreviousBill(bills, rejectOpinion);
    }

    /**
     * Ends the help bills of these reviews that still wait: each gets the status, and its message
     * of the scene is dismissed.
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum status, String scene) {
        DynamicObject[] helps = helpHelper.query("review", reviewIds);
        for (DynamicObject help : helps) {
            if (CoopStatusEnum.WAIT.getVal().equals(help.getString("coopstatus"))) {
                help.set("coopstatus", status.getVal());
                helpHelper.saveOne(help);
                MessageServiceHelper.dismiss(scene, help.getPkValue());
            }
        }
    }

    /**
     * Recomputes the review's cooperation: "coopratio" is handled/all of its help bills (ended ones
     * count as handled), and "coopstatus" is processed once none waits.
     */
    public void updateReviewStatusAndRate(long reviewId) {
        DynamicObject review = helper.loadSingle(reviewId);
        if (review == null) {
            return;
        }
        DynamicObject[] helps = helpHelper.query("review", Collections.singletonList(reviewId));
        long handled = Arrays.stream(helps)
                .filter(help -> !CoopStatusEnum.WAIT.getVal().equals(help.getString("coopstatus"))).count();
        review.set("coopratio", handled + "/" + helps.length);
        review.set("coopstatus", handled == helps.length ? CoopStatusEnum.PROCESSED.getVal()
                : CoopStatusEnum.WAIT.getVal());
        helper.saveOne(review);
    }
}
