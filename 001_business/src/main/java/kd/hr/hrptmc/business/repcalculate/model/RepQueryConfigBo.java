/*
 * Holds the cache switch and batch size taken from the report query config.
 */
package kd.hr.hrptmc.business.repcalculate.model;

/**
 * 报表查询配置（hrptmc_rptqueryconfig）中计算缓存用到的部分
 */
public class RepQueryConfigBo {

    /**
     * 是否启用缓存
     */
    private boolean enableCache;
    /**
     * 缓存分批：每批计算并缓存的行数
     */
    private int cacheBatch = 1000;

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    /**
     * Defaults to 1000 until set; the setter stores any value without checking it.
     */
    public int getCacheBatch() {
        return cacheBatch;
    }

    public void setCacheBatch(int cacheBatch) {
        this.cacheBatch = cacheBatch;
    }
}
