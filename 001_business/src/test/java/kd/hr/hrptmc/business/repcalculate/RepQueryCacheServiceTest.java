package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.latitude;
import static kd.hr.hrptmc.business.AnObjReportFixture.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

class RepQueryCacheServiceTest {

    private static final class MapPageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }

    @Test
    void pagesComeFromTheCacheUntilItIsCleared() {
        CalcFixture.build();
        ReportCalculateInfo info = CalcFixture.info(Collections.emptyList(),
            latitude("e1.name", "dept", false), index("e0.id", "headcount", "count", false));
        RepQueryConfigBo config = new RepQueryConfigBo();
        config.setEnableCache(true);
        config.setCacheBatch(2);
        MapPageCache pageCache = new MapPageCache();
        RepQueryCacheService service = new RepQueryCacheService(config, info, pageCache);
        assertEquals(Arrays.asList("dept|headcount", "R&D|4", "Sales|4"), lines(service.calculateFromCache(1, 2)));

        // R&D loses its people; the cached batches still answer
        new HRBaseServiceHelper(CalcFixture.PERSON).deleteByFilter(new QFilter[]{new QFilter("grade", "=", "G3")});
        assertEquals(Arrays.asList("dept|headcount", "HR|2", "R&D|4", "Sales|4", "Support|2"),
            lines(service.calculateFromCache(-1, -1)));

        RepQueryCacheService.clearCache(pageCache);
        assertTrue(pageCache.values.isEmpty());
        assertEquals(Arrays.asList("dept|headcount", "R&D|2", "Sales|4"), lines(service.calculateFromCache(1, 2)));
    }
}
