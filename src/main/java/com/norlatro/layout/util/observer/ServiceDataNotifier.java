/*
 * One process-wide Observable; notifyResult delivers the given result to all observers on the
 * calling thread.
 */
package com.norlatro.layout.util.observer;

import java.util.Observable;

/*
 *  客服数据加载完成的通知（"success" / "fail"）
 */
public class ServiceDataNotifier extends Observable {
    private static final ServiceDataNotifier instance = new ServiceDataNotifier();

    public static ServiceDataNotifier getInstance() {
        return instance;
    }

    public void notifyResult(Object result) {
        // Setting the changed flag first lets every call reach observers, even when the same value
        // repeats.
        setChanged();
        notifyObservers(result);
    }
}
