/*
 * Codes for the numbersource field; FinanceTargetEdit compares against GENERAL_LEDGER to re-enable
 * the growth options.
 */
package kd.fi.aifs.formplugin.constant;

public class FinanceTargetConstant {

    public static final String GENERAL_LEDGER = "1"; //总账
    public static final String REPORT = "2"; //报表
    public static final String BUDGET = "3"; //预算

}
