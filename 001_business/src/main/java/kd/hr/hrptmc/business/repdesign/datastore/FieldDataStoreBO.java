/*
 * Collects the field lists a report data store needs (query, reference, filter, extended filter,
 * drill and sort fields) and merges them into one store list keyed by field number. Callers fill
 * the lists through the setters and then call genStoreFieldList. After that, getStoreFieldInfoList
 * returns the merged result; before then it stays null unless set directly.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

public class FieldDataStoreBO {

    /**
     * 查询字段
     */
    private List<FieldInfo> fieldInfoList;

    /**
     * 需要查询关联数据的字段
     */
    private List<FieldInfo> refFieldInfoList;

    /**
     * 常用过滤字段
     */
    private List<FieldInfo> filterFieldInfoList;

    /**
     * 下钻字段
     */
    private List<FieldInfo> drillFieldInfoList;

    /**
     * 排序字段
     */
    private List<FieldInfo> sortFieldInfoList;

    /**
     * 扩展过滤字段
     */
    private List<FieldInfo> filterExtFieldInfoList;

    /**
     * 排序字段
     */
    private List<ReportField> sortFieldList;

    /**
     * 需要存储的字段
     */
    private List<FieldInfo> storeFieldInfoList;


    /**
     * Holds the list built by genStoreFieldList. Each merge assigns a new list, so a list fetched
     * before a later merge does not see that merge's result.
     */
    public List<FieldInfo> getStoreFieldInfoList() {
        return storeFieldInfoList;
    }

    public void setStoreFieldInfoList(List<FieldInfo> storeFieldInfoList) {
        this.storeFieldInfoList = storeFieldInfoList;
    }

    public List<ReportField> getSortFieldList() {
        return sortFieldList;
    }

    public void setSortFieldList(List<ReportField> sortFieldList) {
        this.sortFieldList = sortFieldList;
    }

    public List<FieldInfo> getFilterExtFieldInfoList() {
        return filterExtFieldInfoList;
    }

    public void setFilterExtFieldInfoList(List<FieldInfo> filterExtFieldInfoList) {
        this.filterExtFieldInfoList = filterExtFieldInfoList;
    }

    public List<FieldInfo> getSortFieldInfoList() {
        return sortFieldInfoList;
    }

    public void setSortFieldInfoList(List<FieldInfo> sortFieldInfoList) {
        this.sortFieldInfoList = sortFieldInfoList;
    }

    public List<FieldInfo> getDrillFieldInfoList() {
        return drillFieldInfoList;
    }

    public void setDrillFieldInfoList(List<FieldInfo> drillFieldInfoList) {
        this.drillFieldInfoList = drillFieldInfoList;
    }

    public List<FieldInfo> getFilterFieldInfoList() {
        return filterFieldInfoList;
    }

    public void setFilterFieldInfoList(List<FieldInfo> filterFieldInfoList) {
        this.filterFieldInfoList = filterFieldInfoList;
    }

    public List<FieldInfo> getRefFieldInfoList() {
        return refFieldInfoList;
    }

    public void setRefFieldInfoList(List<FieldInfo> refFieldInfoList) {
        this.refFieldInfoList = refFieldInfoList;
    }

    public List<FieldInfo> getFieldInfoList() {
        return fieldInfoList;
    }

    public void setFieldInfoList(List<FieldInfo> fieldInfoList) {
        this.fieldInfoList = fieldInfoList;
    }

    /**
     * 生成需要存储的字段，将过滤、下钻、排序、引用类型字段添加到查询字段
     */
    public void genStoreFieldList() {
        // All six FieldInfo lists are read with size() here, so every one must be non-null before
        // this call; sortFieldList takes no part in the merge. The capacity is the upper bound,
        // reached only when no duplicates are dropped.
        List<FieldInfo> storeFieldList = Lists.newArrayListWithExpectedSize(fieldInfoList.size()
                + refFieldInfoList.size()
                + filterFieldInfoList.size()
                + drillFieldInfoList.size()
                + sortFieldInfoList.size()
                + filterExtFieldInfoList.size());
        // Query fields go in first and unfiltered, so any duplicates among them stay. Each later
        // list adds only numbers not yet present, so the first list holding a number decides which
        // FieldInfo is kept. Example: fields [a,b], drill [b,c], filter [c,d] give [a,b,c,d].
        storeFieldList.addAll(fieldInfoList);
        addWithoutDup(storeFieldList, drillFieldInfoList);
        addWithoutDup(storeFieldList, filterExtFieldInfoList);
        addWithoutDup(storeFieldList, filterFieldInfoList);
        addWithoutDup(storeFieldList, refFieldInfoList);
        addWithoutDup(storeFieldList, sortFieldInfoList);
        storeFieldInfoList = storeFieldList;
    }

    /**
     * 添加不重复的字段
     */
    private void addWithoutDup(List<FieldInfo> storeFieldList, List<FieldInfo> addFieldInfoList) {
        if (CollectionUtils.isEmpty(addFieldInfoList)) {
            return;
        }
        // The number set is built once per call from what is already stored and is not updated
        // inside the loop, so two entries sharing a number within one added list are both kept.
        Set<String> numberSet = storeFieldList.stream()
                .map(FieldInfo::getNumber)
                .collect(Collectors.toSet());
        for (FieldInfo fieldInfo : addFieldInfoList) {
            if (!numberSet.contains(fieldInfo.getNumber())) {
                storeFieldList.add(fieldInfo);
            }
        }
    }

    @Override
    public String toString() {
        // storeFieldInfoList is not included in the printed text.
        return "FieldDataStoreBO{" +
                "fieldInfoList=" + fieldInfoList +
                ", refFieldInfoList=" + refFieldInfoList +
                ", filterFieldInfoList=" + filterFieldInfoList +
                ", drillFieldInfoList=" + drillFieldInfoList +
                ", sortFieldInfoList=" + sortFieldInfoList +
                ", filterExtFieldInfoList=" + filterExtFieldInfoList +
                ", sortFieldList=" + sortFieldList +
                '}';
    }
}
