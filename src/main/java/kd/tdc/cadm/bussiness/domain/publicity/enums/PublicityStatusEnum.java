package kd.tdc.cadm.bussiness.domain.publicity.enums;

/**
 * 公示状态 (pubstatus) of a publicity bill.
 */
public enum PublicityStatusEnum {
    /** 未触发 */
    NOT_TRIGGER("0"),
    /** 待公示 */
    TO_BE_PUBLICIZED("1"),
    /** 待重新公示 */
    RE_PUBLICIZED("2"),
    /** 待进入公示期 */
    TO_BE_ENTERED("3"),
    /** 公示中 */
    IN_PUBLICITY("4"),
    /** 已完成 */
    COMPLETED("5");

    private final String pubStatus;

    PublicityStatusEnum(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public String getPubStatus() {
        return pubStatus;
    }

    /** 待公示/待重新公示/待进入公示期 can be rejected. */
    public static boolean canBeRejected(String status) {
        return TO_BE_PUBLICIZED.pubStatus.equals(status) || RE_PUBLICIZED.pubStatus.equals(status)
                || TO_BE_ENTERED.pubStatus.equals(status);
    }

    /** 待进入公示期/公示中 can be withdrawn. */
    public static boolean canBeWithdraw(String status) {
        return TO_BE_ENTERED.pubStatus.equals(status) || IN_PUBLICITY.pubStatus.equals(status);
    }
}
