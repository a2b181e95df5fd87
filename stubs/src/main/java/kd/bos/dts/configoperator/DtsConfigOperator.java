// Stand-in for the host platform's kd.bos.dts.configoperator.DtsConfigOperator: keeps data-transfer configs as rows of
// T_DTS_DATASYNCCONFIG in the H2 database (one per entity, business type, region and mapping rule). An enabled
// config is in status "working", a disabled one "disabled".
package kd.bos.dts.configoperator;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;

public class DtsConfigOperator {
    private static final DBRoute ROUTE = new DBRoute("sys");
    private static final String TABLE = "T_DTS_DATASYNCCONFIG";

    public synchronized void saveDtsConfig(DtsConfigOperatorInfo info) {
        deleteDtsConfig(info.getEntityNumber(), info.getBusinessType(), info.getRegion(), info.getMappingRule());
        String fields = info.getEntityFields() == null ? null : String.join(",", info.getEntityFields());
        DB.execute(ROUTE, "INSERT INTO " + TABLE + " (FID, FENTITYNUMBER, FBUSINESSTYPE, FREGION, FMAPPINGRULE, FDESTTYPE, "
                + "FENABLE, FENTITYFIELDS, FSTATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{ORM.genLongId(),
                info.getEntityNumber(), info.getBusinessType(), info.getRegion(), info.getMappingRule(),
                info.getDtsDestType() == null ? null : info.getDtsDestType().name(), info.getEnable(), fields,
                "1".equals(info.getEnable()) ? "working" : "disabled"});
    }

    public synchronized void deleteDtsConfig(String entityNumber, String businessType, String region, String mappingRule) {
        DB.execute(ROUTE, "DELETE FROM " + TABLE + " WHERE FENTITYNUMBER = ? AND FBUSINESSTYPE = ? AND FREGION = ? "
                + "AND FMAPPINGRULE = ?", new Object[]{entityNumber, businessType, region, mappingRule});
    }
}
