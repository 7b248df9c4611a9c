package kd.tdc.cadm.common.constants;

import java.math.BigDecimal;

/**
 * Constants shared by the appointment bills.
 */
public final class AppointCommonConstants {

    /** Half an hour in milliseconds: the least time between two urges. */
    public static final long MILLISECONDS_HALF_HOUR = 30L * 60 * 1000;

    /** A day in milliseconds, the divisor of the cooperation take time in days. */
    public static final BigDecimal MILLISECONDS_IN_A_DAY = BigDecimal.valueOf(24L * 60 * 60 * 1000);

    private AppointCommonConstants() {
    }
}
