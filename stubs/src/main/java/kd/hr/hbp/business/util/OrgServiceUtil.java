// Stand-in for the HR base library's kd.hr.hbp.business.util.OrgServiceUtil: the HR root org id is the setting
// hr.rootOrgId (default 1).
package kd.hr.hbp.business.util;

import kd.bos.context.Settings;

public class OrgServiceUtil {
    public static long getHRRootOrgId() {
        return Long.parseLong(Settings.get("hr.rootOrgId", "1"));
    }
}
