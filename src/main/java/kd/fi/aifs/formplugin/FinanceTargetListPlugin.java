/*
 * Guards the financial target list the same way as the bill form: before the list opens it checks
 * the PRO_AIFS license group and, without a license, cancels opening with the check's message and
 * cancel-form parameters.
 */
package kd.fi.aifs.formplugin;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class FinanceTargetListPlugin extends AbstractListPlugin {



    public void preOpenForm(PreOpenFormEventArgs e) {



        LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup("PRO_AIFS");
        if (!result.getHasLicense()){
            String msg =  result.getMsg();
            e.setCancel(true);
            e.setCancelMessage(msg);
            e.setCancelFormShowParameter(result.getCancelFormShowParameter());
        }else{
            super.preOpenForm(e);
        }

    }


}
