/*
 * Holds UI callbacks in a lazily created singleton so that different screens can register a
 * listener and later look up the same instance. Input listeners and point-visibility callbacks
 * each have two independent slots, and the head-change and web picture callbacks one slot each.
 * Setters simply overwrite the stored reference.
 */
package com.norlatro.layout.launcher;

import com.norlatro.layout.callback.ChangeHeadCallBack;
import com.norlatro.layout.callback.InputListener;
import com.norlatro.layout.callback.PointVisibilityCallBack;
import com.norlatro.layout.callback.WebPicSelectCallBack;

public class CallbackRegistry {
    private static CallbackRegistry instance;

    private ChangeHeadCallBack changeHeadCallBack;
    private WebPicSelectCallBack webPicSelectCallBack;
    private InputListener inputListener;
    /**
     * The second slots are separate from the first; setting one never changes the other.
     */
    private InputListener secondInputListener;
    private PointVisibilityCallBack pointVisibilityCallBack;
    private PointVisibilityCallBack secondPointVisibilityCallBack;

    private CallbackRegistry() {
    }

    /**
     * Created on the first call without synchronization; later calls return that same registry.
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    /**
     * Each getter returns null for a slot nothing has assigned yet.
     */
    public ChangeHeadCallBack getChangeHeadCallBack() {
        return changeHeadCallBack;
    }

    public WebPicSelectCallBack getWebPicSelectCallBack() {
        return webPicSelectCallBack;
    }

    public InputListener getInputListener() {
        return inputListener;
    }

    public InputListener getSecondInputListener() {
        return secondInputListener;
    }

    public PointVisibilityCallBack getPointVisibilityCallBack() {
        return pointVisibilityCallBack;
    }

    public PointVisibilityCallBack getSecondPointVisibilityCallBack() {
        return secondPointVisibilityCallBack;
    }

    public void setInputListener(InputListener input) {
        this.inputListener = input;
    }

    public void setPointVisibilityCallBack(PointVisibilityCallBack pointVisibilityCallBack) {
        this.pointVisibilityCallBack = pointVisibilityCallBack;
    }

    public void setWebPicSelectCallBack(WebPicSelectCallBack webPicSelectCallBack) {
        this.webPicSelectCallBack = webPicSelectCallBack;
    }

    public void setSecondInputListener(InputListener secondInputListener) {
        this.secondInputListener = secondInputListener;
    }

    public void setSecondPointVisibilityCallBack(PointVisibilityCallBack pointVisibilityCallBack) {
        this.secondPointVisibilityCallBack = pointVisibilityCallBack;
    }
}
