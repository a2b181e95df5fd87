/*
 * String constants for the query-scheme configuration entity of a report, whose entity name is
 * ENTITY_REP_QUERY_CONFIG. The interface has no methods, so code uses these constants by static
 * reference or by implementing it. Most values are property keys. The SCHEDULE_STATUS_* constants
 * are instead the stored codes "0" to "3" of the schedulestatus property, so a status check must
 * compare against them rather than against the key. ENTITY_NUM_PRE is a text prefix rather than a
 * key.
 */
package kd.hr.hrptmc.common.constant.repdesign;

/**
 * 查询方案配置实体常量类
 */
public interface RepQueryConfigConstants {
    /**
     * 实体名称
     */
    String ENTITY_REP_QUERY_CONFIG = "hrptmc_rptqueryconfig";
    /**
     * 所属报表
     */
    String REPORT = "report";
    
    /**
     * 是否启动缓存
     */
    String ENABLE_CACHE = "enablecache";
    /**
     * 缓存分批
     */
    String CACHE_BATCH = "cachebatch";
    /**
     * 汇总查询分页个数
     */
    String SUM_BATCH_COUNT = "sumbatchcount";
    /**
     * 明细查询分页个数
     */
    String DETAIL_BATCH_COUNT = "detailbatchcount";
    /**
     * 缓存时间
     */
    String CACHE_TIME_OUT = "cachetimeout";
    /**
     * 当多报表按明细查时-是否按维度拆分查询
     */
    String PAGE_BY_DIM = "pagebydim";
    /**
     * 查询方案
     **/
    String QUERY_SCHEME = "queryscheme";

    /**
     * 二开服务设置-KSQL 计数优化
     */
    String KSQL_COUNT_BATCH = "ksqlcountbatch";

    /**
     * 二开服务设置-KSQL 汇总查询优化
     */
    String KSQL_SUM_BATCH = "ksqlsumbatch";

    /**
     * 二开服务设置-KSQL 汇总查询阈值
     */
    String KSQL_SUM_THRESHOLD = "ksqlsumthreshold";

    /**
     * 二开服务设置-KSQL 明细查询优化
     */
    String KSQL_DETAIL_OPTIMIZE = "ksqldetailoptimize";

    /**
     * 二开服务设置-算盘升阶优化维度个数
     */
    String ALGOX_OPTIMIZE_DIM_COUNT = "algoxoptimizedimcount";

    /**
     * 二开服务设置-算盘升阶优化数据量
     */
    String ALGOX_OPTIMIZED_DATA_COUNT = "algoxoptimizedatacount";
    /**
     * 二开服务设置-开启实体关联优化
     */
    String ENABLE_ENTITY_JOIN_OPTIMIZE = "enableentityjoinoptimize";
    /**
     * 二开服务设置-报表原始列按列号排序
     */
    String ORIGINAL_FIELD_SORT = "originalfieldsort";
    /**
     * 默认的类型，未勾选报表原始列按列号排序时，传顺序过来
     */
    String DEF_SORT_TYPE = "defsorttype";
    /**
     * 报表调度配置
     */
    String SCH_CYCLE = "cycle";
    /**
     * SCH_DAY, SCH_WEEK, SCH_SCHEDULE_TIME and SCH_EXECUTE_WITH_SAVE share the SCH_ prefix of
     * SCH_CYCLE and sit in the scheduling group, but the Javadoc above SCH_CYCLE documents only
     * that constant.
     */
    String SCH_DAY = "day";
    String SCH_WEEK = "week";
    String SCH_SCHEDULE_TIME = "scheduletime";
    String SCH_EXECUTE_WITH_SAVE = "executewithsave";

    /**
     * 二开服务设置-启动抽数
     */
    String ENABLE_EXTRACT = "enableextract";
    /**
     * 定时任务模板
     */
    String JOB = "job";
    /**
     * 多定时调度计划
     */
    String SCHEDULE = "mulschedule";
    /**
     * 最新发布的报表主数据标识
     */
    String NEW_ENTITY_NUM = "newentitynum";
    /**
     * 最新发布的报表物理表名
     */
    String NEW_TABLE = "newtable";

    /**
     * 定时抽取的状态
     */
    String SCHEDULE_STATUS = "schedulestatus";
    /**
     * 定时抽取-待执行-状态值
     */
    String SCHEDULE_STATUS_WAITING = "0";
    /**
     * 定时抽取-执行中-状态值
     */
    String SCHEDULE_STATUS_EXECUTING = "1";
    /**
     * 定时抽取-执行完毕-状态值
     */
    String SCHEDULE_STATUS_FINISH = "2";
    /**
     * 定时抽取-终止-状态值
     */
    String SCHEDULE_STATUS_TERMINATION = "3";

    /**
     * 动态元数据前缀
     */
    String ENTITY_NUM_PRE = "hrom_re_";
    /**
     * 是否启用数据量超过阈值提示
     */
    String ENABLE_SCHEME = "enablescheme";
}
