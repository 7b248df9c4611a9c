package kd.tdc.cadm.bussiness.domain.exped.enums;

/**
 * 协作状态 (coopstatus) of an exped cooperation record.
 */
public enum ExpedCoopStatusEnum {
    /** 待处理 */
    TO_BE_HANDLED("1"),
    /** 已完成 */
    COMPLETED("2");

    private final String number;

    ExpedCoopStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
