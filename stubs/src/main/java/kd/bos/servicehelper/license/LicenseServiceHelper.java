/* Stand-in for the platform's licence service: it always refuses; nothing turns it on. */
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkPerformGroup(String performGroup) {
        return new LicenseCheckResult("No licence for the performance group " + performGroup + ".");
    }
}
