/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.entity.validate;

/** Shared by the validators of one operation run. */
public class ValidateContext {

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    private String validatePrefix;

    /** The field whose value prefixes the errors' messages (e.g. a batch number) in place of the bill number. */
    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }

    public String getValidatePrefix() {
        return validatePrefix;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
