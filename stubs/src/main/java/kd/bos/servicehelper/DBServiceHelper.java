// Stand-in for the host platform's kd.bos.servicehelper.DBServiceHelper: global id generation (shared with the entity store).
package kd.bos.servicehelper;

import kd.bos.orm.ORM;

public class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return ORM.genLongId();
    }
}
