package prj.iyinghun.platform.sdk.test;

/**
 * Why a test login / register failed: the server's ret and msg, or the HTTP status and message.
 */
public class ResultMsg {

    final int ret;
    final String msg;

    ResultMsg(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }
}
