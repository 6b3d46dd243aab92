/*
 * The game's pay callback. Results arrive through the inherited ICallback.onFinished(code, data).
 */
package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public interface PayCallback extends ICallback {
}
