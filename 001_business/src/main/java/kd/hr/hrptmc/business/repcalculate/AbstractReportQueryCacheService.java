/*
 * Serves report query pages from the page cache in fixed-size batches. calculateFromCache maps
 * start/limit onto batch numbers and loads each batch through getBatch, either from the cache or
 * by calculating it and storing it as Base64-serialized text. It copies only the rows inside the
 * window into a new DataSet and stops at the first short batch. Each stored key is also added to a
 * comma-separated key list, so clearCache can remove every batch; with no config or caching off,
 * the query is calculated directly.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 报表查询结果的页面缓存：按配置的批量（cacheBatch 行一批）计算并把每批结果存入页面缓存，
 * 取数时从缓存的批中截取所需的行；未启用缓存时直接计算。
 */
public abstract class AbstractReportQueryCacheService {

    private static final String CACHE_PREFIX = "RepQueryCache_";
    private static final String CACHE_KEYS = CACHE_PREFIX + "keys";

    protected final RepQueryConfigBo repQueryConfigBo;
    protected final ReportCalculateInfo calculateInfo;
    protected final IPageCache pageCache;
    /**
     * 本次查询（行字段、过滤）的标识：换工作表、钻取后不取别的查询的缓存批
     */
    private final String queryKey;

    protected AbstractReportQueryCacheService(RepQueryConfigBo repQueryConfigBo, ReportCalculateInfo calculateInfo, IPageCache pageCache) {
        this.repQueryConfigBo = repQueryConfigBo;
        this.calculateInfo = calculateInfo;
        this.pageCache = pageCache;
        // Hex of the hash of calculateInfo's string form; calculate infos with equal text share
        // cached batches.
        this.queryKey = Integer.toHexString(String.valueOf(calculateInfo).hashCode());
    }

    public static void clearCache(IPageCache pageCache) {
        String keys = pageCache.get(CACHE_KEYS);
        if (HRStringUtils.isNotEmpty(keys)) {
            for (String key : keys.split(",")) {
                pageCache.remove(key);
            }
        }
        pageCache.remove(CACHE_KEYS);
    }

    /**
     * start、limit 为 -1 时返回全部行
     */
    public DataSet calculateFromCache(int start, int limit) {
        if (repQueryConfigBo == null || !repQueryConfigBo.isEnableCache()) {
            return calculate(start, limit);
        }
        // A cacheBatch of zero or less is treated as 1.
        int batchSize = Math.max(repQueryConfigBo.getCacheBatch(), 1);
        // A negative start or limit means all rows; end is a long so start + limit cannot overflow
        // int.
        boolean all = start < 0 || limit < 0;
        int from = all ? 0 : start;
        long end = all ? Long.MAX_VALUE : (long) start + limit;
        RowMeta rowMeta = null;
        List<Object[]> rows = new ArrayList<>(16);
        // Example: batchSize 100, start 250, limit 100 gives end 350; batches 2 and 3 (rows
        // 200–399) are loaded and rows 250–349 kept.
        for (int batch = from / batchSize; (long) batch * batchSize < end; batch++) {
            CacheBatch cacheBatch = getBatch(batch, batchSize);
            rowMeta = cacheBatch.rowMeta;
            for (int i = 0; i < cacheBatch.rows.size(); i++) {
                long index = (long) batch * batchSize + i;
                if (index >= from && index < end) {
                    rows.add(cacheBatch.rows.get(i));
                }
            }
            // A batch shorter than batchSize holds the last rows, so no later batch is calculated;
            // when all rows are requested this is the only exit.
            if (cacheBatch.rows.size() < batchSize) {
                break;
            }
        }
        // Column meta comes from the last batch loaded in the loop.
        DataSetBuilder builder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        rows.forEach(builder::append);
        return builder.build();
    }

    private CacheBatch getBatch(int batch, int batchSize) {
        // One key per query and batch, e.g. prefix + hash + "_2" for rows 200–299 at batch size
        // 100.
        String key = CACHE_PREFIX + queryKey + "_" + batch;
        String cached = pageCache.get(key);
        if (HRStringUtils.isNotEmpty(cached)) {
            return (CacheBatch) deserialize(cached);
        }
        // On a cache miss this batch's rows are calculated, buffered with their meta and then
        // stored.
        DataSet dataSet = calculate(batch * batchSize, batchSize);
        CacheBatch cacheBatch = new CacheBatch(dataSet.getRowMeta());
        while (dataSet.hasNext()) {
            cacheBatch.rows.add(dataSet.next().values());
        }
        pageCache.put(key, serialize(cacheBatch));
        // The key is registered once; wrapping both sides in commas stops a key from matching
        // inside a longer key.
        String keys = pageCache.get(CACHE_KEYS);
        if (HRStringUtils.isEmpty(keys)) {
            pageCache.put(CACHE_KEYS, key);
        } else if (!("," + keys + ",").contains("," + key + ",")) {
            pageCache.put(CACHE_KEYS, keys + "," + key);
        }
        return cacheBatch;
    }

    /**
     * 报表用到分析对象透视指标时经透视服务计算
     */
    private DataSet calculate(int start, int limit) {
        AnalyseObjectPivotService pivot = calculateInfo.getAnObjPivotService();
        // Uses the pivot service when calculateInfo has one, otherwise a new RepCalculateService
        // per batch.
        return pivot == null ? new RepCalculateService(calculateInfo).calculate(start, limit) : pivot.queryAnObjPivotDataset(start, limit);
    }

    private static String serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        // The page cache takes strings, so the serialized bytes are stored as Base64 text.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Object deserialize(String value) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // IO and class-loading failures surface as KDBizException with only the original
            // message.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 一批缓存：列信息和行
     */
    private static class CacheBatch implements Serializable {
        private static final long serialVersionUID = -2794356230960374126L;
        private final RowMeta rowMeta;
        /**
         * Declared as ArrayList rather than List so the field's type is Serializable.
         */
        private final ArrayList<Object[]> rows = new ArrayList<>(16);

        CacheBatch(RowMeta rowMeta) {
            this.rowMeta = rowMeta;
        }
    }
}
