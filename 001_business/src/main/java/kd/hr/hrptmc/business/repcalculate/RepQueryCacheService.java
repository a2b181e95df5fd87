/*
 * Report query service that serves calculated data through the cache logic of
 * AbstractReportQueryCacheService, adding no behaviour of its own. Each member delegates straight
 * to the parent.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.bos.form.IPageCache;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 报表查询缓存计算服务
 */
public class RepQueryCacheService extends AbstractReportQueryCacheService {


    public RepQueryCacheService(RepQueryConfigBo repQueryConfigBo, ReportCalculateInfo calculateInfo, IPageCache pageCache) {
        super(repQueryConfigBo, calculateInfo, pageCache);
    }

    public static void clearCache(IPageCache pageCache) {
        AbstractReportQueryCacheService.clearCache(pageCache);
    }

    /**
     * Overridden only to call the parent implementation; the paging window passes through
     * unchanged.
     */
    @Override
    public DataSet calculateFromCache(int start, int limit) {
        return super.calculateFromCache(start, limit);
    }
}
