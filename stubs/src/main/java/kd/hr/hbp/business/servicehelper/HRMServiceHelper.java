// Stand-in for the HR base library's micro-service caller (kd.hr.hbp.business.servicehelper.HRMServiceHelper): calls a
// method, by name and argument count, on small in-process services of the "hrcs" app that keep their data in the
// entity store.
//  - IHRCSDynamicFormControlService: get(number) / save(control) / remove(number) on hrcs_dynaformctrl rows, whose
//    "entitytype" references the report's bos_entityobject by the report number.
//  - IHRCSDataPermissionService: getDataRule(userId, appId, formId, permItemId, ext) and
//    getDataRuleForBdProp(userId, appId, formId, propKey, permItemId, ext) answer the OR of the serialized QFilters
//    ("rule") of the user's hrcs_datarule rows for the form (rows without a propkey, resp. with that propkey);
//    null (no limit) when none is stored.
//  - IHRCSBizDataPermissionService: getUserAdminOrgs(userId, appId, formId, permItemId, propKey) answers the "org"
//    ids of the user's hrcs_orgperm rows, or all orgs when none is stored.
// Otherwise a rule row's blank entitynum/propkey/permitem matches any value.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of(
            "hrcs/IHRCSDynamicFormControlService", new DynamicFormControlService(),
            "hrcs/IHRCSDataPermissionService", new DataPermissionService(),
            "hrcs/IHRCSBizDataPermissionService", new BizDataPermissionService());

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        Object[] params = args == null ? new Object[0] : args;
        if (service == null) {
            throw new KDBizException("Unknown service " + appId + "/" + serviceName);
        }
        for (Method method : service.getClass().getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDBizException(cause.toString());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new KDBizException("Cannot call " + serviceName + "." + methodName + ": " + e.getMessage());
                }
            }
        }
        throw new KDBizException("Unknown method " + serviceName + "." + methodName + " with " + params.length + " arguments");
    }

    private static OperationResult success() {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    private static Object userKey(Object userId) {
        String text = String.valueOf(userId);
        return text.matches("\\d{1,18}") ? (Object) Long.valueOf(text) : text;
    }

    /** A stored value matches when it is blank or equals the asked value. */
    private static boolean matches(DynamicObject row, String property, String value) {
        String stored = row.getString(property);
        return stored == null || stored.isEmpty() || stored.equals(value);
    }

    private static final class DynamicFormControlService {
        private final HRBaseServiceHelper store = new HRBaseServiceHelper("hrcs_dynaformctrl");

        public DynamicObject get(String number) {
            return store.loadDynamicObject(new QFilter("entitytype", "=", number));
        }

        public OperationResult save(DynamicObject control) {
            store.saveOne(control);
            return success();
        }

        public OperationResult remove(String number) {
            store.deleteByFilter(new QFilter[]{new QFilter("entitytype", "=", number)});
            return success();
        }
    }

    private static final class DataPermissionService {
        private final HRBaseServiceHelper store = new HRBaseServiceHelper("hrcs_datarule");

        public QFilter getDataRule(Object userId, String appId, String formId, String permItemId, Map<String, Object> ext) {
            return rule(userId, formId, null, permItemId);
        }

        public QFilter getDataRuleForBdProp(Object userId, String appId, String formId, String propKey, String permItemId,
                Map<String, Object> ext) {
            return rule(userId, formId, propKey, permItemId);
        }

        private QFilter rule(Object userId, String formId, String propKey, String permItemId) {
            QFilter result = null;
            for (DynamicObject row : store.query("user,entitynum,propkey,permitem,rule",
                    new QFilter[]{new QFilter("user", "=", userKey(userId))})) {
                String storedProp = row.getString("propkey");
                boolean propMatches = propKey == null ? storedProp == null || storedProp.isEmpty()
                        : propKey.equals(storedProp);
                String text = row.getString("rule");
                if (propMatches && matches(row, "entitynum", formId) && matches(row, "permitem", permItemId)
                        && text != null && !text.isEmpty()) {
                    QFilter filter = QFilter.fromSerializedString(text);
                    result = result == null ? filter : result.or(filter);
                }
            }
            return result;
        }
    }

    private static final class BizDataPermissionService {
        private final HRBaseServiceHelper store = new HRBaseServiceHelper("hrcs_orgperm");

        public AuthorizedOrgResult getUserAdminOrgs(Object userId, String appId, String formId, String permItemId,
                String propKey) {
            List<Long> orgIds = new ArrayList<>();
            for (DynamicObject row : store.query("user,entitynum,propkey,permitem,org",
                    new QFilter[]{new QFilter("user", "=", userKey(userId))})) {
                if (matches(row, "entitynum", formId) && matches(row, "permitem", permItemId)
                        && matches(row, "propkey", propKey) && !orgIds.contains(row.getLong("org"))) {
                    orgIds.add(row.getLong("org"));
                }
            }
            AuthorizedOrgResult result = new AuthorizedOrgResult();
            result.setHasAllOrgPerm(orgIds.isEmpty());
            result.setHasPermOrgs(orgIds);
            return result;
        }
    }
}
