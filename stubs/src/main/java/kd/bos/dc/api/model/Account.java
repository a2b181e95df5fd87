// Stand-in for the host platform's kd.bos.dc.api.model.Account: a data-center account with its database instances.
package kd.bos.dc.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String accountId;
    private final String tenantId;
    private final List<DBInstance> dbInstanceList = new ArrayList<>();

    public Account(String accountId, String tenantId) {
        this.accountId = accountId;
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public List<DBInstance> getDBInstanceList() {
        return dbInstanceList;
    }
}
