package kd.tdc.cadm.bussiness.domain.examine.enums;

/**
 * 协作状态 (coopstatus) of an examine cooperation record.
 */
public enum ExamCoopStatusEnum {
    /** 待处理 */
    TO_BE_HANDLED("1"),
    /** 已完成 */
    COMPLETED("2"),
    /** 已终止 */
    TERMINATED("3");

    private final String number;

    ExamCoopStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
