/*
 * Drives the target-setting form for number source "2" through Sample.behindGate, opening a new
 * bill when the id is null and saved target 2003 otherwise. Choosing a model is the step the other
 * fields wait on. It fills dimension defaults, sets captions and visibility from the model, and
 * opens the member pickers. The accrual member then decides which growth options are enabled. A
 * saved target must load all of this back, even with its accrual member cleared.
 */
package kd.fi.aifs.formplugin.picknumber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.fi.aifs.Sample;

/** Job 5: the report rule on the target bill. */
class ReportPickNumberRuleTest {

    @BeforeEach
    void start() {
        Sample.start();
    }

    @Test
    void modelPickerKeepsPermittedModelsAndOtherPickersWaitForAModel() {
        FormView view = Sample.behindGate("aifs_targetset", null);
        view.getModel().setValue("numbersource", "2");
        // Without a model, the account picker opens nothing and the user is told to choose a model
        // first; the model picker itself lists only 合并体系.
        assertNull(view.f7("account"));
        assertEquals("请先选择体系。", view.getNotifications().get(0));
        assertEquals(List.of("合并体系"), Sample.names(view.f7("model")));
    }

    @Test
    void aChosenModelSetsCaptionsFiltersDefaultsAndHiddenKeys() {
        FormView view = Sample.behindGate("aifs_targetset", null);
        IDataModel model = view.getModel();
        assertFalse(view.isVisible("userdefined1"));
        model.setValue("numbersource", "2");
        model.setValue("model", 1101L);

        // Setting the model fills a default member for each dimension checked here but leaves the
        // account empty.
        assertEquals("CNY", Sample.text((DynamicObject) model.getValue("currency")));
        assertEquals("Actual", Sample.text((DynamicObject) model.getValue("scenario")));
        assertEquals("IRpt", Sample.text((DynamicObject) model.getValue("process")));
        assertEquals("EntityInput", Sample.text((DynamicObject) model.getValue("audittrail")));
        assertEquals("PRCGAAP", Sample.text((DynamicObject) model.getValue("multigaap")));
        assertEquals("ICNone", Sample.text((DynamicObject) model.getValue("internalcompany")));
        assertEquals("UD1None", Sample.text((DynamicObject) model.getValue("userdefined1")));
        assertNull(model.getValue("account"), "the account gets no default");

        // Captions and visibility come from the chosen model: userdefined1 becomes 产品 and shows,
        // while userdefined2 stays hidden.
        assertEquals("产品", ((BasedataEdit) view.getControl("userdefined1")).getCaption().toString());
        assertEquals("发生额", ((BasedataEdit) view.getControl("reportaccrual")).getCaption().toString());
        assertTrue(view.isVisible("userdefined1") && view.isVisible("internalcompany"));
        assertFalse(view.isVisible("userdefined2"));
        assertEquals(List.of("本期", "本年累计"), Sample.names(view.f7("reportaccrual")));
        assertEquals(List.of("期末", "期初"), Sample.names(view.f7("reportbalance")));
        assertEquals(List.of("营业收入"), Sample.names(view.f7("account")));

        // YTD enables yeargrow alone, and switching to CurrentPeriod enables yoygrow and momgrow,
        // so the enabling follows each change and not only the first.
        model.setValue("reportaccrual", "YTD");
        assertTrue(view.isEnable("yeargrow"));
        assertFalse(view.isEnable("yoygrow") || view.isEnable("momgrow"));
        model.setValue("reportaccrual", "CurrentPeriod");
        assertTrue(view.isEnable("yoygrow") && view.isEnable("momgrow"));
    }

    @Test
    void aSavedReportTargetLoadsItsDimensionsBack() {
        FormView view = Sample.behindGate("aifs_targetset", 2003L);
        assertTrue(view.isVisible("userdefined1") && view.isVisible("multigaap"));
        assertFalse(view.isVisible("userdefined2"));
        assertEquals("UD1None", Sample.text((DynamicObject) view.getModel().getValue("userdefined1")));
        assertEquals("往来组织", ((BasedataEdit) view.getControl("internalcompany")).getCaption().toString());
        assertEquals(List.of("本期", "本年累计"), Sample.names(view.f7("reportaccrual")));
    }

    @Test
    void aReportTargetWithoutAnAccrualMemberReopens() {
        // The saved target still reopens with its model and balance member after its accrual
        // member is cleared.
        DB.update("UPDATE t_aifs_targetset SET freportaccrual = NULL WHERE fid = 2003", List.of());
        IDataModel model = Sample.behindGate("aifs_targetset", 2003L).getModel();
        assertEquals("合并体系", ((DynamicObject) model.getValue("model")).getString("name"));
        assertEquals("期末", ((DynamicObject) model.getValue("reportbalance")).getString("name"));
    }
}
