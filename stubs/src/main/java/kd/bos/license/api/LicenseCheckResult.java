/* Stand-in for the platform's licence check result: there is no licence here, ever. */
package kd.bos.license.api;

import kd.bos.form.FormShowParameter;

public class LicenseCheckResult {

    private final String msg;

    public LicenseCheckResult(String msg) {
        this.msg = msg;
    }

    public Boolean getHasLicense() {
        return Boolean.FALSE;
    }

    public String getMsg() {
        return msg;
    }

    public FormShowParameter getCancelFormShowParameter() {
        return null;
    }
}
