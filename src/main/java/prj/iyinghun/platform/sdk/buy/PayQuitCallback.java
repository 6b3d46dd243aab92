/*
 * A callback with one method, onPayQuit, which takes no arguments and carries no result data.
 */
package prj.iyinghun.platform.sdk.buy;

public interface PayQuitCallback {

    void onPayQuit();
}
