/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {

    private HRDyObjectPropUtil() {
    }

    /** The object's id, 0 when there is no object. */
    public static long getId(DynamicObject object) {
        return object == null ? 0L : object.getLong("id");
    }

    /** The field's text, "" when there is no object or value. */
    public static String getString(DynamicObject object, String field) {
        String value = object == null ? null : object.getString(field);
        return value == null ? "" : value;
    }
}
