/*
 * Chain of post-processors over a calculation's DataSet. Each subclass transforms the set in
 * doHandler and calls doNext to pass it on; the last handler's doNext returns the set unchanged.
 * Builder links handlers in the order they are added and returns the first.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 计算结果的后置处理器（责任链）：每个处理器处理完后通过 doNext 交给下一个
 */
public abstract class ReportCalculateHandler {

    protected final ReportCalculateInfo calculateInfo;

    private ReportCalculateHandler next;

    protected ReportCalculateHandler(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public abstract DataSet doHandler(DataSet dataSet);

    protected DataSet doNext(DataSet dataSet) {
        return next == null ? dataSet : next.doHandler(dataSet);
    }

    /**
     * 按添加顺序串联处理器，build 返回链头
     */
    public static class Builder {
        private ReportCalculateHandler head;
        private ReportCalculateHandler tail;

        public Builder addHandler(ReportCalculateHandler handler) {
            if (head == null) {
                head = handler;
            } else {
                // tail is set because head was assigned on the first add.
                tail.next = handler;
            }
            tail = handler;
            return this;
        }

        public ReportCalculateHandler build() {
            return head;
        }
    }
}
