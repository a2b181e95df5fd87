// Stand-in for the host platform's kd.bos.servicehelper.ISVServiceHelper: the ISV id is the setting isv.id.
package kd.bos.servicehelper;

import kd.bos.context.Settings;
import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(Settings.get("isv.id"));
    }
}
