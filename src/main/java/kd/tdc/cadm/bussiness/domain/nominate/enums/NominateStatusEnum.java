package kd.tdc.cadm.bussiness.domain.nominate.enums;

/**
 * 提名状态 (nominatestatus) of a nomination or dismissal bill.
 */
public enum NominateStatusEnum {
    /** 待提名 */
    WAIT_NOMINATE("1"),
    /** 待重新提交 */
    RESUBMIT_NOMINATE("2"),
    /** 提名成功 */
    SUCCESS_NOMINATE("3"),
    /** 已终止 */
    TERMINATE_NOMINATE("4");

    private final String val;

    NominateStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
