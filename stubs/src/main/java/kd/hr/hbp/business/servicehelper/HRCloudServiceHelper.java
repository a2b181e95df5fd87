// Stand-in for the HR base library's cloud-deployment service (kd.hr.hbp.business.servicehelper.HRCloudServiceHelper):
// whether the run serves many tenants, read from the setting "cloud.multiTenants" (see kd.bos.context.Settings;
// default false).
package kd.hr.hbp.business.servicehelper;

import kd.bos.context.Settings;

public class HRCloudServiceHelper {

    public static boolean isMultiTenants() {
        return Boolean.parseBoolean(Settings.get("cloud.multiTenants", "false"));
    }
}
