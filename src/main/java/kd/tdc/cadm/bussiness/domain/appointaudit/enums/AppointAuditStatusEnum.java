package kd.tdc.cadm.bussiness.domain.appointaudit.enums;

/**
 * 审核状态 (appoauditstatus) of an appointment audit bill.
 */
public enum AppointAuditStatusEnum {
    /** 审核完成 */
    COMPLETE("2");

    private final String number;

    AppointAuditStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
