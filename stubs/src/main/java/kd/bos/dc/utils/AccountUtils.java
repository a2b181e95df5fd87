// Stand-in for the host platform's kd.bos.dc.utils.AccountUtils: the account of a tenant. Every route of the stand-in
// maps to the one H2 database (schema PUBLIC), reported as DB type "6" whose catalog query reads H2's
// INFORMATION_SCHEMA.COLUMNS.
package kd.bos.dc.utils;

import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;

public class AccountUtils {
    static final String H2_DB_TYPE = "6";

    private AccountUtils() {
    }

    public static Account getCorrectAccount(String accountId, String tenantId) {
        Account account = new Account();
        for (String routeKey : DBRoute.knownRouteKeys()) {
            account.getDBInstanceList().add(new DBInstance(routeKey, H2_DB_TYPE, "PUBLIC", "0"));
        }
        return account;
    }
}
