/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.context;

import kd.bos.host.MemoryStore;

/** The current user and org come from the data file's "context" (userId, orgId). */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        String userId = MemoryStore.context("userId");
        return userId == null ? 0L : Long.parseLong(userId);
    }

    public long getOrgId() {
        String orgId = MemoryStore.context("orgId");
        return orgId == null ? 0L : Long.parseLong(orgId);
    }
}
