package kd.tdc.cadm.bussiness.domain.release.enums;

/**
 * 发布状态 (releasestatus) of an appointment release bill.
 */
public enum ReleaseStatusEnum {
    /** 未触发 */
    NOT_TRIGGER("0"),
    /** 待发布 */
    TO_BE_RELEASED("1"),
    /** 待发布生效 */
    TO_BE_EFFECTIVE("2"),
    /** 待重新发布 */
    RE_PUBLICIZED("3"),
    /** 已完成 */
    COMPLETED("4");

    private final String num;

    ReleaseStatusEnum(String num) {
        this.num = num;
    }

    public String getNum() {
        return num;
    }

    /** 待发布/待发布生效/待重新发布 can be rejected. */
    public static boolean canBeRejected(String status) {
        return TO_BE_RELEASED.num.equals(status) || TO_BE_EFFECTIVE.num.equals(status)
                || RE_PUBLICIZED.num.equals(status);
    }

    /** Only 待发布生效 can be withdrawn. */
    public static boolean canBeWithdraw(String status) {
        return TO_BE_EFFECTIVE.num.equals(status);
    }
}
