/*
 * Abstract base of every callback to the report control: a subclass passes its event key to the
 * constructor and inherits the creation timestamp.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 发给报表自定义控件的回调：eventKey 指明前端要执行的操作，timestr 使每次发送都不同
 */
public abstract class OptCallBackInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String eventKey;

    /**
     * Milliseconds at construction, set once per instance; two callbacks built in the same
     * millisecond share the same value.
     */
    private final long timestr = System.currentTimeMillis();

    protected OptCallBackInfo(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventKey() {
        return eventKey;
    }

    public long getTimestr() {
        return timestr;
    }
}
