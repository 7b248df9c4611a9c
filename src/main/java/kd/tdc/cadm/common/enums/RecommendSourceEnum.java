package kd.tdc.cadm.common.enums;

/**
 * 推荐来源 (recommendsource) of a nomination: a department or a person.
 */
public enum RecommendSourceEnum {
    /** 组织推荐 */
    DEPT("1"),
    /** 个人推荐 */
    PERSON("2");

    private final String number;

    RecommendSourceEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
