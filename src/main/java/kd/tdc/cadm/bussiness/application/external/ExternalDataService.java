package kd.tdc.cadm.bussiness.application.external;

import java.time.DateTimeException;
import java.time.LocalDate;

/**
 * Checks of data that other systems own, such as a resident ID number.
 */
public class ExternalDataService {

    /** Weights of the first 17 digits (ISO 7064 MOD 11-2). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** Check character for each remainder of the weighted sum mod 11. */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Whether the text is a valid 18-digit resident ID number: 17 digits, a real birth date
     * (yyyyMMdd at positions 7-14, not after today) and the MOD 11-2 check character (a digit or X).
     */
    public static boolean validateIdNumber(String idNumber) {
        if (idNumber == null || idNumber.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idNumber.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * ID_WEIGHTS[i];
        }
        LocalDate birthDate;
        try {
            birthDate = LocalDate.of(Integer.parseInt(idNumber.substring(6, 10)),
                    Integer.parseInt(idNumber.substring(10, 12)), Integer.parseInt(idNumber.substring(12, 14)));
        } catch (DateTimeException e) {
            return false;
        }
        if (birthDate.isAfter(LocalDate.now())) {
            return false;
        }
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
