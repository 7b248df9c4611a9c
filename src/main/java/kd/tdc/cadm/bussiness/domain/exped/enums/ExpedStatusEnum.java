package kd.tdc.cadm.bussiness.domain.exped.enums;

/**
 * 考察状态 (expedstatus) of an exped bill.
 */
public enum ExpedStatusEnum {
    /** 待考察 */
    TO_BE_EXAMINE("1"),
    /** 考察中 */
    IN_EXAMINE("2");

    private final String number;

    ExpedStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
