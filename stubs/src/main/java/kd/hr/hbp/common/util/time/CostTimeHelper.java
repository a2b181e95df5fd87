// Stand-in for the HR base library's CostTimeHelper: records elapsed milliseconds of the steps of a run.
package kd.hr.hbp.common.util.time;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class CostTimeHelper {
    private final String owner;
    private final Deque<Long> marks = new ArrayDeque<>();
    private final Map<String, Long> costs = new LinkedHashMap<>();
    private long firstStart = -1;

    private CostTimeHelper(String owner) {
        this.owner = owner;
    }

    public static CostTimeHelper create(Class<?> owner) {
        return new CostTimeHelper(owner.getName());
    }

    public void nestedStart() {
        nestedStart(true);
    }

    /** Opens a timing level; when not nested, earlier levels are dropped first. */
    public void nestedStart(boolean nested) {
        long now = System.currentTimeMillis();
        if (!nested) {
            marks.clear();
        }
        if (firstStart < 0) {
            firstStart = now;
        }
        marks.push(now);
    }

    public void logCost(String key, String desc) {
        logCost(key, false, desc);
    }

    /** Records the time since the current level started (or, with keepLevel, since the last record) under key. */
    public void logCost(String key, boolean keepLevel, String desc) {
        long now = System.currentTimeMillis();
        Long start = keepLevel ? marks.peek() : marks.poll();
        costs.merge(key, start == null ? 0L : now - start, Long::sum);
        if (keepLevel && start != null) {
            marks.pop();
            marks.push(now);
        }
    }

    public void logCostKey(String key, boolean keepLevel, String desc) {
        logCost(key + "#" + desc, keepLevel, desc);
    }

    public long getTotalCostTime() {
        return firstStart < 0 ? 0 : System.currentTimeMillis() - firstStart;
    }

    @Override
    public String toString() {
        return owner + costs;
    }
}
