// Stand-in for the host platform's kd.bos.dataentity.metadata.IDataEntityProperty: a named property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The column the property is stored in; empty when it has none of its own. */
    String getAlias();

    LocaleString getDisplayName();

    boolean isDbIgnore();
}
