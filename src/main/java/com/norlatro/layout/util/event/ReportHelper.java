/*
 * Process-wide Observable for user-data changes: report marks the object changed and pushes the
 * value to every registered observer.
 */
package com.norlatro.layout.util.event;

import java.util.Observable;

/*
 *  用户数据变化通知（如兑换代金券成功后 report("success")），个人中心收到后刷新
 */
public class ReportHelper extends Observable {
    private static final ReportHelper instance = new ReportHelper();

    public static ReportHelper getInstance() {
        return instance;
    }

    public void report(Object result) {
        // Without setChanged, notifyObservers returns without calling anyone; observers run
        // synchronously on the reporting thread.
        setChanged();
        notifyObservers(result);
    }
}
