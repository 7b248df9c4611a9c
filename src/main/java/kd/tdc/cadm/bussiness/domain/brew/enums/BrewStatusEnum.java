package kd.tdc.cadm.bussiness.domain.brew.enums;

/**
 * 酝酿状态 (brewstatus) of a brew (selection pilot) bill.
 */
public enum BrewStatusEnum {
    /** 酝酿中 */
    BREWING("1"),
    /** 酝酿结束 */
    BREWOVER("2");

    private final String number;

    BrewStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
