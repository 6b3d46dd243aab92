/*
 * Receives a test login or registration outcome: role or failure.
 */
package prj.iyinghun.platform.sdk.test;

/**
 * 测试登录 / 注册的结果
 */
public interface OnLoginCallback {

    void onSuccess(IRole role);

    void onFailed(ResultMsg msg);
}
