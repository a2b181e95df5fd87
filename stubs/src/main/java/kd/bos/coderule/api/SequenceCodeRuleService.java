// Part of the stand-in for the host's code-rule service: numbers are the entity's upper-cased short prefix, the day
// and a per-entity, per-day sequence, e.g. "EXPORTLOG-20240515-000001".
package kd.bos.coderule.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class SequenceCodeRuleService implements ICodeRuleService {
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    @Override
    public String getNumber(String entityNumber, DynamicObject bill, Object orgId) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String prefix = entityNumber.substring(entityNumber.indexOf('_') + 1).toUpperCase();
        long next = SEQUENCES.computeIfAbsent(entityNumber + '/' + day, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%s-%06d", prefix, day, next);
    }
}
