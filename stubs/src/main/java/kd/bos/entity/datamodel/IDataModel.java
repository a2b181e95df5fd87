// Stand-in for the host platform's kd.bos.entity.datamodel.IDataModel: the data of a page: one
// DynamicObject of the page's entity type; setValue fires propertyChanged to the page's plug-ins.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    Object getValue(String key);

    void setValue(String key, Object value);

    void createNewData();

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
