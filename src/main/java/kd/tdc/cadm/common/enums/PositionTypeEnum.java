package kd.tdc.cadm.common.enums;

/**
 * 岗位类型 (positiontype) of an appointment: a position, a job or a standard position.
 */
public enum PositionTypeEnum {
    /** 岗位 */
    POSITION("1"),
    /** 职位 */
    JOB("2"),
    /** 标准岗位 */
    STANDER_POSITION("3");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
