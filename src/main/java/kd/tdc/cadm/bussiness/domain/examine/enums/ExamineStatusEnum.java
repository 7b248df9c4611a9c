package kd.tdc.cadm.bussiness.domain.examine.enums;

/**
 * 考察状态 (examinestatus) of an examine bill.
 */
public enum ExamineStatusEnum {
    /** 待考察 */
    TO_BE_EXAMINE("1"),
    /** 考察中 */
    IN_EXAMINE("2"),
    /** 已完成 */
    COMPLETE("3");

    private final String number;

    ExamineStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** 待考察/考察中 can be rejected. */
    public static boolean canBeRejected(String status) {
        return TO_BE_EXAMINE.number.equals(status) || IN_EXAMINE.number.equals(status);
    }
}
