/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

import java.util.ArrayList;
import java.util.List;

/** The errors that one validator added. */
public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
