/*
 * Single shared Observable that broadcasts a result object to its observers each time notifyResult
 * is called.
 */
package com.norlatro.layout.util.observer;

import java.util.Observable;

/*
 *  onAppCreate 的资源准备结果（"success" / "fail"）通知给等待中的 auth
 */
public class ObserverHub extends Observable {
    private static final ObserverHub instance = new ObserverHub();

    public static ObserverHub getInstance() {
        return instance;
    }

    public void notifyResult(Object result) {
        // notifyObservers skips delivery unless the changed flag is set, and clears the flag again
        // after notifying.
        setChanged();
        notifyObservers(result);
    }
}
