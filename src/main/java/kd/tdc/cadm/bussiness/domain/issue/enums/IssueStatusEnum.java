package kd.tdc.cadm.bussiness.domain.issue.enums;

/**
 * 签发状态 (issuestatus) of an appointment issue bill.
 */
public enum IssueStatusEnum {
    /** 待签发 */
    TOBE_ISSUE("1"),
    /** 已签发 */
    HAS_ISSUED("2");

    private final String number;

    IssueStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** Only 待签发 can be rejected. */
    public static boolean canBeRejected(String status) {
        return TOBE_ISSUE.number.equals(status);
    }
}
