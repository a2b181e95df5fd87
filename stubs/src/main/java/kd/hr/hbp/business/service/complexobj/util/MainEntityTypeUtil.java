// Stand-in for the HR base library's MainEntityTypeUtil: reads entity metadata by number, keeping what it read.
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MainEntityTypeUtil {
    private final Map<String, MainEntityType> types = new HashMap<>();

    public MainEntityType getMainEntityType(String entityNumber) {
        return types.computeIfAbsent(entityNumber, EntityMetadataCache::getDataEntityType);
    }
}
