/*
 * Holds one report calculation: the complex-object query context and the CalculateAlgo built on
 * it, to which calculate, count and total calls are forwarded. Building the context converts the
 * calculate info once and transfers it into an HRComplexObjContext. It then appends the info's
 * filters and join filters and, for organization summaries, adds an org-id IN filter, widening
 * existing org filters when sub-orgs are included. Finally the converter may switch the context to
 * the store entity; callers can also pass a ready context.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;

/**
 * 一次报表计算的上下文：由计算信息构建的复杂对象查询上下文和计算算法。
 * 报表或分析对象开启了数据存储且抽取完成时，查询改为读取存储实体。
 */
public class CalculateContext {

    private final ReportCalculateInfo calculateInfo;
    private final HRComplexObjContext complexObjContext;
    private final CalculateAlgo calculate;

    public CalculateContext(ReportCalculateInfo calculateInfo) {
        this(calculateInfo, buildComplexObjContext(calculateInfo));
    }

    public CalculateContext(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        this.calculateInfo = calculateInfo;
        this.complexObjContext = complexObjContext;
        this.calculate = new CalculateAlgo(complexObjContext, calculateInfo);
    }

    private static HRComplexObjContext buildComplexObjContext(ReportCalculateInfo calculateInfo) {
        RptDataExtractQueryConverter converter = RptDataExtractQueryConverter.getInstance();
        // 同一计算信息只转换一次（转换会改写字段别名）
        if (HRStringUtils.isEmpty(calculateInfo.getStoreEntityNumber())) {
            converter.convertReportQueryParam(calculateInfo);
        }
        HRComplexObjContext context = ReportComplexObjTransferUtil.transferToComplexObjContext(calculateInfo.getJoinEntities(),
                calculateInfo.getQueryFields(), calculateInfo.getEntityRelations(), calculateInfo.getCalculateFields(),
                calculateInfo.getOriginFilters());
        converter.clearAnObjDataFilters(calculateInfo, context);
        List<QFilter> qFilters = context.getQfilterList();
        // Null lists and null entries in the source are skipped.
        addAll(qFilters, calculateInfo.getqFilterList());
        addAll(context.getJoinQFilterList(), calculateInfo.getJoinQFilterList());
        if (AdminOrgCalHelper.isOrgSummary(calculateInfo)) {
            String orgIdAlias = AdminOrgCalHelper.getOrgIdFieldAlias(calculateInfo.getAdminOrgSummaryInfo());
            List<Long> orgIds = AdminOrgCalHelper.getQueryOrgIds(calculateInfo);
            // 包含下级时，过滤面板按所选组织生成的条件放宽到所选组织及其下级
            if (calculateInfo.getAdminOrgSummaryInfo().isIncludeSubOrg()) {
                // Each filter tree is rewritten; only IN conditions on the org id alias are
                // replaced.
                qFilters.replaceAll(filter -> widenOrgFilter(filter, orgIdAlias, orgIds));
            }
            // Added for every organization summary, whether or not sub-orgs are included.
            qFilters.add(new QFilter(orgIdAlias, QCP.in, orgIds));
        }
        converter.convertComplexObjContext(calculateInfo, context);
        // 存储实体没有连接，连接过滤改为对存储行的过滤
        if (context.isDataExtractQuery()) {
            qFilters.addAll(context.getJoinQFilterList());
            context.getJoinQFilterList().clear();
        }
        return context;
    }

    /**
     * Recurses into nested filters first, then replaces this node only if it is an IN on
     * orgIdAlias, keeping its widened nests; e.g. "org IN (1) OR x = 2" becomes "org IN (orgIds)
     * OR x = 2".
     */
    private static QFilter widenOrgFilter(QFilter filter, String orgIdAlias, List<Long> orgIds) {
        List<QFilter.QFilterNest> nests = filter.getNests(false);
        nests.replaceAll(nest -> new QFilter.QFilterNest(widenOrgFilter(nest.getFilter(), orgIdAlias, orgIds), nest.getOp()));
        if (!orgIdAlias.equals(filter.getProperty()) || !QCP.in.equals(filter.getCP())) {
            return filter;
        }
        QFilter widened = new QFilter(orgIdAlias, QCP.in, orgIds);
        nests.forEach(nest -> widened.getNests(false).add(nest));
        return widened;
    }

    private static void addAll(List<QFilter> target, List<QFilter> source) {
        if (source != null) {
            source.stream().filter(filter -> filter != null).forEach(target::add);
        }
    }

    public DataSet calculate(int start, int limit) {
        return calculate.calculate(start, limit);
    }

    public long count(int start, int limit) {
        return calculate.count(start, limit);
    }

    public DataSet totalCalculate(int start, int limit) {
        return calculate.totalCalculate(start, limit);
    }

    public CalculateAlgo getCalculate() {
        return calculate;
    }

    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }
}
