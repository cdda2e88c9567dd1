/* Stand-in for the platform's bill show parameter: a new bill of the form. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
