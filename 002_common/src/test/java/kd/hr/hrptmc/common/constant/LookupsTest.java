/*
 * Checks the static lookup helpers on several enums and the recursive map conversion of
 * ExpEntityBo. The lookups differ on a miss: some return a fallback constant such as DEFAULT or
 * OTHER, some return null and one returns an empty string. The assertions below depend on each
 * helper's particular behaviour.
 */
package kd.hr.hrptmc.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.constant.swc.SalaryRptItemTypeEnum;
import kd.hr.hrptmc.common.model.exp.ExpEntityBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;

class LookupsTest {

    @Test
    void enumLookups() {
        assertEquals(EnumOperatorEnum.EQUAL, EnumOperatorEnum.getEnum("=="));
        // An unknown operator gives DEFAULT rather than null.
        assertEquals(EnumOperatorEnum.DEFAULT, EnumOperatorEnum.getEnum("??"));
        assertEquals("介于", EnumOperatorEnum.BETWEEN.getName());
        assertEquals("不等于", EnumOperatorEnum.getName("!="));
        // getName, unlike getEnum, returns null for an operator it does not list.
        assertNull(EnumOperatorEnum.getName("-1m"));
        Map<String, String> map = EnumOperatorEnum.IS_NOT_NULL.getOperatorMap();
        assertEquals("不为空", map.get("name"));
        assertEquals("is_not_null", map.get("value"));
        // The reverse lookup by display name returns the same map shape, with its value under
        // "value".
        assertEquals("!=", EnumOperatorEnum.getOperatorMapByName("不等于").get("value"));

        assertEquals(FilterType.HIS_BASE_DATA, FilterType.getFilterTypeByValue("hisbasedata"));
        // An unmatched filter type value such as "Date" falls back to OTHER.
        assertEquals(FilterType.OTHER, FilterType.getFilterTypeByValue("Date"));

        assertEquals(HREXPImpEnum.PREINDEX, HREXPImpEnum.getByNumber("hrptmc_preindex"));
        assertNull(HREXPImpEnum.getByNumber("hrptmc_unknown"));
        assertEquals("预置指标#hrptmc_preindex", HREXPImpEnum.PREINDEX.getName().loadKDString());
        assertEquals(HREXPImpEnum.BUSISERVICE, HREXPImpEnum.getSheetByNumber("hrptmc_busiservice"));
        // The upper-case number finds no sheet and gives null.
        assertNull(HREXPImpEnum.getSheetByNumber("HRPTMC_CUSTOMSORT"));

        assertEquals("itemft", SalaryRptItemTypeEnum.getCodeByEntityCode("hsbs_fetchitem"));
        // An unknown entity code gives an empty string, not null.
        assertEquals("", SalaryRptItemTypeEnum.getCodeByEntityCode("hsbs_other"));
        SalaryRptItemTypeEnum bs = SalaryRptItemTypeEnum.getEnumByCode("itembs");
        assertEquals(SalaryRptItemTypeEnum.ITEMBS, bs);
        // Lookup by code is case-sensitive: "ITEMBS" finds nothing.
        assertNull(SalaryRptItemTypeEnum.getEnumByCode("ITEMBS"));
        // The whole field code prefixes the entry entity, so "num" becomes
        // hsas_calbsentry.bsnumvalue.
        assertEquals("hsas_calbsentry.bsnumvalue", bs.getWholeValueFieldCode("num"));
        assertEquals("id,calpersonid,hsas_calbsentry.bizitem,hsas_calbsentry.bstextvalue,hsas_calbsentry.bsnumvalue,"
                + "hsas_calbsentry.bsdatevalue,hsas_calbsentry.bscalamountvalue,hsas_calbsentry.bsoriamountvalue", bs.getSelectProperties());
    }

    @Test
    void exportTreeToNestedMap() {
        ExpEntityBo root = node("hrptmc_reportmanage", "number", "R1");
        root.getOne2OneEntityList().add(node("hrptmc_reportconfig", "rowcount", 3));
        // A one-to-many list with two children, the second carrying no data.
        root.getOne2ManyEntityMapList().put("hrptmc_rowfield", Arrays.asList(node("hrptmc_rowfield", "field", "e0.name"),
                node("hrptmc_rowfield")));
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("number", "R1");
        expected.put("hrptmc_reportconfig", Collections.singletonMap("rowcount", 3));
        expected.put("hrptmc_rowfield", Arrays.asList(Collections.singletonMap("field", "e0.name"), Collections.emptyMap()));
        // getDataRecursion puts the node's own data first, then each one-to-one child as a nested
        // map under its entity number, then each one-to-many list as a list of maps; a child with
        // no data becomes an empty map.
        assertEquals(expected, root.getDataRecursion());
        assertEquals(Collections.emptyMap(), node("x").getDataRecursion());
    }

    /**
     * kv alternates keys and values; an odd count makes kv[i + 1] go out of bounds. LinkedHashMap
     * keeps the insertion order used by the expected maps.
     */
    private static ExpEntityBo node(String entityNumber, Object... kv) {
        ExpEntityBo bo = new ExpEntityBo();
        bo.setEntityNumber(entityNumber);
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            data.put((String) kv[i], kv[i + 1]);
        }
        bo.setData(data);
        return bo;
    }
}
