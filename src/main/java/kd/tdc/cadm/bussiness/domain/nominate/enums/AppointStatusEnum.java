package kd.tdc.cadm.bussiness.domain.nominate.enums;

/**
 * 任免状态 (appointstatus) of a nomination or dismissal bill.
 */
public enum AppointStatusEnum {
    /** 待任免 */
    WAIT_APPOINT("1"),
    /** 任免中 */
    ING_APPOINT("2"),
    /** 任免成功 */
    SUCCESS_APPOINT("3");

    private final String val;

    AppointStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
