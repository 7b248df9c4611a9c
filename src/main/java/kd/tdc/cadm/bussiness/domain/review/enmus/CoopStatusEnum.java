package kd.tdc.cadm.bussiness.domain.review.enmus;

/**
 * 协作状态 (coopstatus) of a review help (cooperation) bill.
 */
public enum CoopStatusEnum {
    /** 待处理 */
    WAIT("1"),
    /** 已处理 */
    PROCESSED("2"),
    /** 已终止 */
    TERMINATE("3"),
    /** 已废弃 */
    DISCARD("4");

    private final String val;

    CoopStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
