/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private final Object pkValue;

    private final String level;

    private String message;

    public OperateErrorInfo(Object pkValue, String level, String message) {
        this.pkValue = pkValue;
        this.level = level;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
