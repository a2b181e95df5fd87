// Stand-in for the host's server-time service (kd.bos.servicehelper.TimeServiceHelper): the current time of this process.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
