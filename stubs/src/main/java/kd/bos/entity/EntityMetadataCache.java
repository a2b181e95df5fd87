// Stand-in for the host platform's kd.bos.entity.EntityMetadataCache: the metadata of an entity by number. An entity
// the program registered (e.g. a generated data-store entity) gives its registered type; any other number gets a plain
// default (alias "t_<number>", route "sys", primary key "id"), kept so references learned on save stay with it.
package kd.bos.entity;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber.toLowerCase(Locale.ROOT), k -> new MainEntityType(entityNumber));
    }

    public static boolean isRegistered(String entityNumber) {
        return REGISTERED.contains(entityNumber.toLowerCase(Locale.ROOT));
    }

    /** Registers (or replaces) an entity's metadata under its number. */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName().toLowerCase(Locale.ROOT), type);
        REGISTERED.add(type.getName().toLowerCase(Locale.ROOT));
    }

    public static void remove(String entityNumber) {
        TYPES.remove(entityNumber.toLowerCase(Locale.ROOT));
        REGISTERED.remove(entityNumber.toLowerCase(Locale.ROOT));
    }
}
