// Stand-in for the host's date utilities (kd.bos.service.KDDateUtils): the time zone of the current user,
// which on this single-process run is the JVM's default zone.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
