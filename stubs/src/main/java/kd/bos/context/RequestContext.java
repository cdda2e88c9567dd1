/* Stand-in for the platform's request context: the logged-in user and org, set when the host logs a user in. */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(null, null, 0L);

    private final String userId;
    private final String userName;
    private final long orgId;

    private RequestContext(String userId, String userName, long orgId) {
        this.userId = userId;
        this.userName = userName;
        this.orgId = orgId;
    }

    public static void login(long userId, String userName, long orgId) {
        current = new RequestContext(String.valueOf(userId), userName, orgId);
    }

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }
}
