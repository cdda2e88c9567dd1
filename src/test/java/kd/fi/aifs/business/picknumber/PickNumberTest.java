/*
 * Checks the ledger and report value lookups against the sample data loaded before each test. The
 * ledger test walks every fetchType code for one org, account and currency in the current year and
 * month. The report test goes through PaserAiCommand.getData, which writes period and year members
 * back into the search map before the sum is read. It then expects MainPageAiConmmand.getData to
 * return null for a year or month that has no member.
 */
package kd.fi.aifs.business.picknumber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.aifs.Sample;
import kd.fi.aifs.formplugin.mainpage.MainPageAiConmmand;
import kd.fi.aifs.formplugin.parse.PaserAiCommand;

/** The ledger amounts each fetchType picks, and the report's period and year members. */
class PickNumberTest {

    /**
     * Current year and 1-based month, so the lookups hit the sample balances of the month in which
     * the test runs.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    @BeforeEach
    void start() {
        Sample.start();
    }

    @Test
    void eachFetchTypePicksItsLedgerAmount() {
        String[] amounts = {"12345.67", "3456.79", "150000", "61111.12", "88888.88", "80000"};
        // The loop runs to 7, one past the six amount codes, so the code with no amount field is
        // checked too.
        for (int fetchType = 1; fetchType <= 7; fetchType++) {
            Map<String, Object> prop = new HashMap<>(Map.of("fetchType", String.valueOf(fetchType), "entity", "101",
                    "accountfield", 901L, "currencyfield", 601L, "year", year, "period", month));
            Map<String, Object> found = new GlPickNumber().SearchData(prop);
            if (fetchType == 7) {
                assertTrue(found.isEmpty(), "7 means none");
            } else {
                // compareTo is used because BigDecimal equals also compares scale, and 150000
                // would not equal 150000.00.
                assertEquals(0, new BigDecimal(amounts[fetchType - 1]).compareTo((BigDecimal) found.get("data")), "fetchType " + fetchType);
                assertEquals("CNY", found.get("currency"));
            }
        }
    }

    @Test
    void reportPeriodAndYearAreLookedUpAsModelMembers() {
        Map<String, Object> prop = new HashMap<>(Map.of("model", 1101L, "entity", "1301", "changetype", 1601L));
        Map<String, Object> found = new PaserAiCommand().getData(prop, "2", year, month);
        // The resolved period member is written into prop as a string, 1400 plus the month.
        assertEquals(String.valueOf(1400 + month), prop.get("period"));
        assertEquals("1501", prop.get("year"));
        assertEquals(0, new BigDecimal(500000).compareTo((BigDecimal) found.get("data")));
        assertEquals("CNY", found.get("currency"));

        // Each call gets its own copy of prop, which already holds the members the first call
        // wrote.
        assertNull(MainPageAiConmmand.getData(new HashMap<>(prop), "2", 1999, month), "the home grid reads a missing year as no data");
        assertNull(MainPageAiConmmand.getData(new HashMap<>(prop), "2", year, 13));
        // An entity with no report rows gives an empty map, not a zero amount.
        assertTrue(BcmPickNumber.pickNumber(Map.of("model", 1101L, "entity", "1302")).isEmpty());
    }
}
