// Stand-in for the HR base library's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes one entity
// of the in-memory entity store (kd.bos.orm.ORM); writes go through to the entity's H2 table.
package kd.hr.hbp.business.servicehelper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return ORM.query(entityName, selectFields, filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return ORM.query(entityName, selectFields, filters, orderBy, 0);
    }

    /** By primary key, or by a QFilter / QFilter[]; the first match or null. */
    public DynamicObject queryOne(String selectFields, Object pkOrFilters) {
        DynamicObject[] rows = ORM.query(entityName, selectFields, filters(pkOrFilters), null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return ORM.queryOriginal(entityName, selectFields, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return ORM.queryOriginal(entityName, selectFields, filters, null, 0);
    }

    /** The whole object (references resolved) by a QFilter / QFilter[] or primary key; the first match or null. */
    public DynamicObject loadDynamicObject(Object pkOrFilters) {
        DynamicObject[] rows = ORM.load(entityName, filters(pkOrFilters), null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return ORM.load(entityName, filters, null, 0);
    }

    public DynamicObject loadSingle(Object pk) {
        return ORM.loadByPk(entityName, pk);
    }

    public boolean isExists(QFilter filter) {
        return ORM.count(entityName, new QFilter[]{filter}) > 0;
    }

    public int count(QFilter[] filters) {
        return ORM.count(entityName, filters);
    }

    /** Saves a DynamicObject[] or a collection of DynamicObjects; objects without an id get one. */
    public Object[] save(Object objects) {
        DynamicObject[] array = objects instanceof DynamicObject[] ? (DynamicObject[]) objects
                : ((Collection<?>) objects).toArray(new DynamicObject[0]);
        return ORM.save(entityName, array);
    }

    public Object saveOne(DynamicObject object) {
        return ORM.save(entityName, new DynamicObject[]{object})[0];
    }

    public Object[] update(DynamicObject[] objects) {
        return ORM.save(entityName, objects);
    }

    public Object updateOne(DynamicObject object) {
        return ORM.save(entityName, new DynamicObject[]{object})[0];
    }

    public void deleteOne(Object pk) {
        ORM.deleteByPks(entityName, new Object[]{pk});
    }

    public void deleteByFilter(QFilter[] filters) {
        ORM.delete(entityName, filters);
    }

    private static QFilter[] filters(Object pkOrFilters) {
        if (pkOrFilters instanceof QFilter[]) {
            return (QFilter[]) pkOrFilters;
        }
        if (pkOrFilters instanceof QFilter) {
            return new QFilter[]{(QFilter) pkOrFilters};
        }
        return new QFilter[]{new QFilter("id", "=", pkOrFilters)};
    }
}
