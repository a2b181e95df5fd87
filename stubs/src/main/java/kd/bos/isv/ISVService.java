// Stand-in for the host platform's kd.bos.isv.ISVService: same ISV as kd.bos.servicehelper.ISVServiceHelper.
package kd.bos.isv;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return ISVServiceHelper.getISVInfo();
    }
}
