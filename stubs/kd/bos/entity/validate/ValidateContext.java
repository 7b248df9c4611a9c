/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.entity.validate;

/** Shared by the validators of one operation run. */
public class ValidateContext {

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
