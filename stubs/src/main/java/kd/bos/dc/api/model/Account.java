// Stand-in for the host platform's kd.bos.dc.api.model.Account: a data-center account with its database instances.
package kd.bos.dc.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<DBInstance> dbInstanceList = new ArrayList<>();

    public List<DBInstance> getDBInstanceList() {
        return dbInstanceList;
    }
}
