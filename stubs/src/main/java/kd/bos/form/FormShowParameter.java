/* Stand-in for the platform's show parameter: which form to show and how. */
package kd.bos.form;

public class FormShowParameter {

    private String formId;
    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
