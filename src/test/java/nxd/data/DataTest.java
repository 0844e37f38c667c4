/*
 * Tests of the nxd.data holder classes. sanitize trims and clamps fields in place, ReportChartData
 * parses "name = value" lines either from a file under Config.baseDir or from its chart1 text, and
 * the getters format stored times, reasons and codes for display.
 */
package nxd.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.db.FileUtils;
import nxd.config.Config;

class DataTest {

    @Test
    void alertDataSanitizeCutsAndClamps() {
        AlertData alert = new AlertData();
        alert.adminEmail = "x".repeat(150);
        alert.smtpEncType = 7;
        // The 150-character email is cut to 100 characters, and the encryption type 7 is clamped
        // to 2.
        alert.sanitize();
        assertEquals(100, alert.adminEmail.length());
        assertEquals(2, alert.smtpEncType);
        AllowedIpData ips = new AllowedIpData();
        ips.dnsAllowed = "10.0.0.1,10.0.0.2";
        ips.sanitize();
        // The commas in the allowed list are replaced with spaces.
        assertEquals("10.0.0.1 10.0.0.2", ips.dnsAllowed);
    }

    @Test
    void reportChartDataReadsRowsFromItsFile() {
        FileUtils.writeFile(Config.baseDir + "/chart.txt", "ads = 3\n\nmalware=5\n");
        ReportChartData chart = new ReportChartData();
        chart.filename = "chart.txt";
        List<String[]> rows = chart.getDataList();
        // The blank line is skipped and the spaces around '=' are trimmed, which leaves two rows.
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] { "ads", "3" }, rows.get(0));
        chart.filenameBlocked = "missing.txt";
        // A missing file yields one placeholder row of "" and "0" instead of an empty list.
        assertArrayEquals(new String[] { "", "0" }, chart.getDataListBlocked().get(0));
        chart.chart1 = "a=1\nno pair";
        // Once chart1 is set, getDataList parses that text instead of reading the file.
        assertArrayEquals(new String[] { "a", "1" }, chart.getDataList().get(0));
        assertEquals(1, chart.getDataList().size(), "a line without '=' is skipped");
    }

    @Test
    void timesAndReasons() {
        ActiveThreadData thread = new ActiveThreadData();
        assertEquals("", thread.getStime());
        thread.stime = 86400 * 365;
        // 86400 × 365 seconds is 365 days after the epoch, which is 1971-01-01 in UTC; a local
        // time zone behind UTC shows 1970-12-31.
        assertTrue(thread.getStime().startsWith("1971-01-01") || thread.getStime().startsWith("1970-12-31"));
        RequestData request = new RequestData();
        request.ctime = "2026-01-02 03:04:05.0";
        // The trailing ".0" fraction is dropped from the stored timestamp.
        assertEquals("2026-01-02 03:04:05", request.getCtime());
        request.reasonId = 122;
        request.detail = "as detailed";
        // With reason id 122 the reason text is taken from the detail field.
        assertEquals("as detailed", request.getReason());
        request.type = 3;
        assertEquals("3", request.getTypeCode());
    }
}
