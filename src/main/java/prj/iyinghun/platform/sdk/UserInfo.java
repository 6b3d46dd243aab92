package prj.iyinghun.platform.sdk;

/**
 * The logged-in YH user; uid is empty when nobody is logged in.
 */
public final class UserInfo {

    private static final UserInfo instance = new UserInfo();
    String uid = "";

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void Logout() {
        uid = "";
    }
}
