/*
 * Drives the finance target bill aifs_targetset through FormView against the sample data. It
 * covers the licence refusal of the bill and its list, the account and check-item pickers, the six
 * growth and broadcast boxes saved as two codes, and the resets that field changes cause. Most
 * tests use Sample.behindGate to get a form past its licence check. The refusal test instead opens
 * through FormView.open and a list parameter, so the gate runs.
 */
package kd.fi.aifs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aifs.Sample;

/** Jobs 1 to 4 and 6: the finance target bill and its list. */
class TargetFormTest {

    @BeforeEach
    void start() {
        Sample.start();
    }

    @Test
    void billAndListAreRefusedWithoutLicence() {
        // Opening a new bill must be cancelled with a message naming the licence PRO_AIFS.
        FormView bill = FormView.open("aifs_targetset", null);
        assertTrue(bill.getCancelMessage().contains("PRO_AIFS"));

        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("aifs_targetset");
        FormView listView = new FormView(list, null);
        // preOpenForm returns false when the list's own plug-in refuses, so the list is gated
        // separately from the bill.
        assertFalse(listView.preOpenForm());
        assertTrue(listView.getCancelMessage().contains("PRO_AIFS"));
    }

    @Test
    void pickersFollowAccountTableAndAccount() {
        FormView view = Sample.behindGate("aifs_targetset", null);
        // With no account table chosen, the account picker offers nothing.
        assertTrue(view.f7("accountfield").isEmpty(), "no account table, no accounts");
        view.getModel().setValue("accounttable", 701L);
        // Only the master records of the chosen table: not the old version 903, not table 702's 904.
        assertEquals(List.of("库存现金", "主营业务收入"), Sample.names(view.f7("accountfield")));

        // Check items come from the chosen account, so none are offered before an account is set.
        assertTrue(view.f7("asstacttype").isEmpty(), "no account, no check items");
        view.getModel().setValue("accountfield", 902L);
        assertEquals(List.of("客户", "项目"), Sample.names(view.f7("asstacttype")));
    }

    @Test
    void growthAndBroadcastBoxesAreSavedAsCodesAndComeBack() {
        FormView view = Sample.behindGate("aifs_targetset", null);
        IDataModel model = view.getModel();
        model.setValue("number", "T009");
        model.setValue("name", "新指标");
        model.setValue("yoygrow", true);
        model.setValue("yeargrow", true);
        model.setValue("kplay", true);
        model.setValue("pcplay", true);
        view.save();

        DynamicObject saved = QueryServiceHelper.queryOne("aifs_targetset", "id,ratiotype,broadcaststlye",
                new QFilter[]{new QFilter("number", "=", "T009")});
        // The first and third box of each group map to bits 1 and 4, index 5 in the code table of
        // the next test, so both fields store "5".
        assertEquals("5", saved.getString("ratiotype"));
        assertEquals("5", saved.getString("broadcaststlye"));

        FormView reopened = Sample.behindGate("aifs_targetset", saved.getLong("id"));
        // Reopening turns the codes back into boxes, and the unset middle box comes back false.
        assertEquals(true, reopened.getModel().getValue("yoygrow"));
        assertEquals(false, reopened.getModel().getValue("momgrow"));
        assertEquals(true, reopened.getModel().getValue("pcplay"));
    }

    @Test
    void everyBoxCombinationHasItsOwnCodeBothWays() {
        String[] boxes = {"yoygrow", "momgrow", "yeargrow"};
        String[] plays = {"kplay", "phoneplay", "pcplay"};
        // Index bits: 1 = first box, 2 = second, 4 = third.
        String[] ratioCodes = {"0", "1", "2", "4", "3", "5", "6", "7"};
        // With no broadcast box the code stays null, where the growth code is "0".
        String[] playCodes = {null, "1", "2", "4", "3", "5", "6", "7"};
        for (int bits = 0; bits < 8; bits++) {
            FormView view = Sample.behindGate("aifs_targetset", null);
            for (int b = 0; b < 3; b++) {
                // Bit b of bits sets box b in both groups, so each pass checks one combination of
                // both fields at once.
                view.getModel().setValue(boxes[b], (bits >> b & 1) == 1);
                view.getModel().setValue(plays[b], (bits >> b & 1) == 1);
            }
            view.save();
            // The id is read from the model after save, so the test relies on save writing it back
            // into the data entity.
            long id = view.getModel().getDataEntity().getLong("id");
            DynamicObject saved = QueryServiceHelper.queryOne("aifs_targetset", "ratiotype,broadcaststlye", new QFilter[]{new QFilter("id", "=", id)});
            assertEquals(ratioCodes[bits], saved.getString("ratiotype"), "ratiotype of " + bits);
            assertEquals(playCodes[bits], saved.getString("broadcaststlye"), "broadcaststlye of " + bits);

            // The codes alone (boxes cleared in the store) bring the boxes back on opening.
            kd.bos.db.DB.update("UPDATE t_aifs_targetset SET fyoygrow = FALSE, fmomgrow = FALSE, fyeargrow = FALSE, "
                    + "fkplay = FALSE, fphoneplay = FALSE, fpcplay = FALSE WHERE fid = ?", List.of(id));
            // With every box column cleared, any box that reopens checked can only come from the
            // stored codes.
            IDataModel reopened = Sample.behindGate("aifs_targetset", id).getModel();
            for (int b = 0; b < 3; b++) {
                assertEquals((bits >> b & 1) == 1, reopened.getValue(boxes[b]), boxes[b] + " of " + bits);
                assertEquals((bits >> b & 1) == 1, reopened.getValue(plays[b]), plays[b] + " of " + bits);
            }
        }
    }

    @Test
    void changesResetAndLockWhatDependsOnThem() {
        FormView view = Sample.behindGate("aifs_targetset", 2001L);
        IDataModel model = view.getModel();
        model.setValue("accounttable", 702L);
        assertNull(model.getValue("accountfield"), "a new account table clears the account");

        // Accrual "3" clears and disables the year-on-year and month-on-month boxes but leaves the
        // year box enabled. Accrual "2" enables month-on-month again.
        model.setValue("accrual", "3");
        assertEquals(false, model.getValue("yoygrow"));
        assertEquals(false, model.getValue("momgrow"));
        assertFalse(view.isEnable("yoygrow"));
        assertTrue(view.isEnable("yeargrow"));
        model.setValue("accrual", "2");
        assertTrue(view.isEnable("momgrow"));

        // Moving number source to "2" and back to "1" resets the ledger fields. Account table and
        // currency are cleared, accrual returns to "1" and balance to "5", and the growth boxes
        // are enabled again although accrual was "3" just before.
        model.setValue("accrual", "3");
        model.setValue("numbersource", "2");
        model.setValue("numbersource", "1");
        assertNull(model.getValue("accounttable"));
        assertNull(model.getValue("currencyfield"));
        assertEquals("1", model.getValue("accrual"));
        assertEquals("5", model.getValue("balance"));
        assertTrue(view.isEnable("yoygrow"), "back on the ledger the growth boxes are free");
    }
}
