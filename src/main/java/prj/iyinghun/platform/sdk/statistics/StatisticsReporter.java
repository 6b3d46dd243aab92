package prj.iyinghun.platform.sdk.statistics;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * Records the YH part's events and errors ("模块-事件", detail: a text or a Throwable) in the log.
 */
public final class StatisticsReporter {

    private static final StatisticsReporter instance = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return instance;
    }

    public void report(String event, Object detail, boolean... now) {
        Log.e("[statistics] " + event + ": " + detail);
    }

    public void reportError(String event, Object detail, boolean... now) {
        report(event, detail);
    }

    public void reportException(String event, Throwable e, boolean... now) {
        report(event, android.util.Log.getStackTraceString(e));
    }

    public void reportEvent(String event, String detail, boolean... now) {
        Log.i("[statistics] " + event + ": " + detail);
    }
}
