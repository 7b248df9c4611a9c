package kd.tdc.cadm.bussiness.domain.nominate.enums;

/**
 * 申请类别 (applykind): an appointment or a dismissal.
 */
public enum ApplyKindEnum {
    /** 任职 */
    APPOINT("1"),
    /** 免职 */
    DISMISS("2");

    private final String number;

    ApplyKindEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
