package kd.tdc.cadm.bussiness.domain.review.enmus;

/**
 * 评议状态 (reviewstatus) of a review bill.
 */
public enum ReviewStatusEnum {
    /** 未触发 */
    NOT_TRIGGER("0"),
    /** 待评议 */
    TO_BE_REVIEWED("1"),
    /** 结果已提交 */
    RESULT_SUBMITTED("2");

    private final String reviewStatus;

    ReviewStatusEnum(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    /** Only 待评议 can be rejected. */
    public static boolean canBeRejected(String status) {
        return TO_BE_REVIEWED.reviewStatus.equals(status);
    }
}
