/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

/** Users are the store's "bos_user" rows; the current one is the context's userId. */
public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static DynamicObject getCurrentUser(String fields) {
        return MemoryStore.load("bos_user", getCurrentUserId());
    }
}
