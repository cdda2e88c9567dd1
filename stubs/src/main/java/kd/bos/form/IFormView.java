/* Stand-in for the platform's form view. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showTipNotification(String message);

    void updateView(String key);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);
}
