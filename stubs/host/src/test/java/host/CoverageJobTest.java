package host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.samsung.solution.app.reports.central.localapi.coverage.model.ICoverageSummaryRepository;

import net.xoaframework.solutionplatform.reportgenerator.CommonReportParameters;
import net.xoaframework.solutionplatform.reportgenerator.IReportDataProvider;

import org.junit.Test;

public class CoverageJobTest {

    private static final String RANGE = "ClassifySixAndThirty";

    private static String unit(String colorant, String pageType, String countClass, String range, long count) {
        return "{\"colorant\":\"" + colorant + "\",\"pageType\":\"" + pageType + "\",\"countClass\":\"" + countClass
                + "\",\"range\":\"" + range + "\",\"count\":" + count + "}";
    }

    /** Black class 1 on small and large pages, mono total class 2 on small pages. */
    private static String table(long black, long blackLarge, long mono) {
        return unit("colorBlack", "normalPage", "classOne", RANGE, black) + ","
                + unit("colorBlack", "largePage", "classOne", RANGE, blackLarge) + ","
                + unit("monoTotal", "normalPage", "classTwo", RANGE, mono);
    }

    private static String update(long device, String units) throws Exception {
        return HostRule.run("device update {\"id\":" + device + ",\"ScmHrPrinterCoverageCountTableProperty\":[" + units + "]}");
    }

    /** A group holding a device whose table was reported twice (first 100/10/50, then 130/12/55). */
    private static void counted(long group, long device) throws Exception {
        HostRule.run("domain add {\"id\":" + group + "}", "group add {\"id\":" + group + ",\"name\":\"Coverage " + group + "\"}",
                "device add {\"id\":" + device + ",\"domain\":" + group + ",\"groups\":[" + group + "],\"HostName\":\"cov-" + device + "\"}");
        update(device, table(100, 10, 50));
        update(device, table(130, 12, 55));
    }

    private static ICoverageSummaryRepository repository() throws Exception {
        return HostRule.host().getBundle().getBean("coverageSummaryRepository", ICoverageSummaryRepository.class);
    }

    /** colorant/range: class 1, class 1 large, class 2 (current, or summed over all time), sorted. */
    private static String summary(long device, boolean history) throws Exception {
        List<Map<String, Object>> rows = history ? repository().loadAggregates(asList(device), null, null)
                : repository().loadCurrentAggregates(asList(device));
        List<String> text = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            text.add(row.get("colorant") + "/" + row.get("coverageCountRange") + ":" + row.get("class1Count") + ","
                    + row.get("class1CountLarge") + "," + row.get("class2Count"));
        }
        Collections.sort(text);
        return String.join(" ", text);
    }

    private static String report(String type, long group, String more) throws Exception {
        return HostRule.run("report " + type + " {\"deviceGroupId\":" + group + more + "}");
    }

    @Test
    public void countersBecomeCurrentAndHistoryFacts() throws Exception {
        counted(910, 911);
        assertEquals("colorBlack/" + RANGE + ":130,12,null monoTotal/" + RANGE + ":null,null,55", summary(911, false));
        assertEquals("colorBlack/" + RANGE + ":30,2,0 monoTotal/" + RANGE + ":0,0,5", summary(911, true));
        HostRule.run("device update {\"id\":911,\"Location\":\"Hall\"}");
        update(911, table(130, 12, 55));
        assertEquals("no change records no pages", "colorBlack/" + RANGE + ":30,2,0 monoTotal/" + RANGE + ":0,0,5",
                summary(911, true));
    }

    @Test
    public void pageCoverageShowsTheCurrentCounters() throws Exception {
        counted(920, 921);
        String out = report("PageCoverage", 920, "");
        assertTrue(out, out.contains("\"HostName\":\"cov-921\"") && out.contains("\"currentCoverageClass1Black\":\"130\"")
                && out.contains("\"currentCoverageClass1BlackLarge\":\"12\"") && out.contains("\"currentCoverageClass2Mono\":\"55\""));
        assertTrue(report("PageCoverage", 929, "").endsWith("\"total\":0,\"pages\":[]}]"));
    }

    @Test
    public void pageCoverageHistoryShowsThePagesCountedInThePeriod() throws Exception {
        counted(930, 931);
        String out = report("PageCoverageHistory", 930, ",\"from\":\"2020-01-01\",\"to\":\"2099-12-31\"");
        assertTrue(out, out.contains("\"historicalCoverageClass1Black\":\"30\"") && out.contains("\"historicalCoverageClass1BlackLarge\":\"2\"")
                && out.contains("\"historicalCoverageClass2Mono\":\"5\"") && out.contains("\"total\":1,"));
        out = report("PageCoverageHistory", 930, ",\"from\":\"2020-01-01\",\"to\":\"2020-12-31\"");
        assertTrue(out, out.endsWith("\"total\":0,\"pages\":[]}]"));
    }

    private static final String COLUMNS = ",\"columnIds\":[\"colorant\",\"coverageCountRange\",\"class1Count\",\"class1CountLarge\",\"class2Count\"]";

    @Test
    public void coverageSummaryShowsTheCountersPerRangeAndColorant() throws Exception {
        counted(940, 941);
        String out = report("PageCoverageSummary", 940, COLUMNS);
        assertTrue(out, out.contains("\"pages\":[[{\"colorant\":\"Black\",\"coverageCountRange\":\"Class limits 6 % and 30 %\","
                + "\"class1Count\":\"130\",\"class1CountLarge\":\"12\",\"class2Count\":\"\"},{\"colorant\":\"Mono\""));
        HostRule.run("group add {\"id\":949,\"name\":\"Empty\"}");
        assertTrue(report("PageCoverageSummary", 949, COLUMNS).endsWith("\"total\":0,\"pages\":[]}]"));
    }

    @Test
    public void coverageSummaryHistoryShowsThePagesCountedInThePeriod() throws Exception {
        counted(950, 951);
        String out = report("PageCoverageSummaryHistory", 950, ",\"from\":\"2020-01-01\",\"to\":\"2099-12-31\"" + COLUMNS);
        assertTrue(out, out.contains("{\"colorant\":\"Black\",\"coverageCountRange\":\"Class limits 6 % and 30 %\","
                + "\"class1Count\":\"30\",\"class1CountLarge\":\"2\",\"class2Count\":\"0\"}"));
        out = report("PageCoverageSummaryHistory", 950, ",\"from\":\"2020-01-01\",\"to\":\"2020-12-31\"" + COLUMNS);
        assertTrue(out, out.endsWith("\"total\":0,\"pages\":[]}]"));
    }

    @Test
    public void deltasNeverGoBackAndStartAtZero() throws Exception {
        counted(960, 961);
        // A counter below the last one (a reset) counts no pages; a new unit starts at zero.
        update(961, table(80, 15, 60) + "," + unit("colorCyan", "normalPage", "classOne", RANGE, 20));
        assertEquals("colorBlack/" + RANGE + ":30,5,0 colorCyan/" + RANGE + ":0,0,0 monoTotal/" + RANGE + ":0,0,10",
                summary(961, true));
        // Units of different ranges: the table is ignored.
        update(961, table(200, 20, 70) + "," + unit("colorYellow", "normalPage", "classOne", "ClassifyTenAndForty", 5));
        assertEquals("colorBlack/" + RANGE + ":80,15,null colorCyan/" + RANGE + ":20,null,null monoTotal/" + RANGE + ":null,null,60",
                summary(961, false));
    }

    @Test
    public void rangesAndColorantsGoToTheirColumnsAndRows() throws Exception {
        HostRule.run("domain add {\"id\":970}", "group add {\"id\":970,\"name\":\"Coverage 970\"}",
                "device add {\"id\":971,\"domain\":970,\"groups\":[970]}", "device add {\"id\":972,\"domain\":970,\"groups\":[970]}");
        update(971, unit("colorTotal", "largePage", "classThree", RANGE, 7) + ","
                + unit("notSupported", "normalPage", "classOne", RANGE, 9));
        update(972, unit("colorBlack", "normalPage", "classOne", "ClassifyOneAndSeven", 4));
        String out = report("PageCoverage", 970, ",\"deviceIds\":[971]");
        assertTrue(out, out.contains("\"currentCoverageClass3ColorLarge\":\"7\",") && !out.contains("\"9\""));
        out = report("PageCoverageSummary", 970, ",\"columnIds\":[\"colorant\",\"coverageCountRange\",\"class3CountLarge\",\"class1Count\"]");
        assertTrue(out, out.contains("\"pages\":[[{\"colorant\":\"Black\",\"coverageCountRange\":\"Class limits 1 % and 7 %\","
                + "\"class3CountLarge\":\"\",\"class1Count\":\"4\"},{\"colorant\":\"Color\",\"coverageCountRange\":"
                + "\"Class limits 6 % and 30 %\",\"class3CountLarge\":\"7\",\"class1Count\":\"\"}]]"));
    }

    /** The report's own window (start, limit): the total and the pages hold its rows only. */
    @Test
    public void pagesWithinTheReportsWindow() throws Exception {
        HostRule.run("domain add {\"id\":990}", "group add {\"id\":990,\"name\":\"Coverage 990\"}");
        for (long device = 991; device <= 993; device++) {
            HostRule.run("device add {\"id\":" + device + ",\"domain\":990,\"groups\":[990],\"HostName\":\"cov-" + device + "\"}");
            update(device, table(100, 10, 50));
            update(device, table(130, 12, 55));
        }
        for (String type : new String[] {"PageCoverage", "PageCoverageHistory"}) {
            String out = HostRule.run("report " + type + " {\"deviceGroupId\":990,\"from\":\"2020-01-01\",\"to\":\"2099-12-31\","
                    + "\"sort\":\"HostName\",\"asc\":true,\"start\":1,\"limit\":1,\"columnIds\":[\"HostName\"]} 1");
            assertTrue(out, out.endsWith("\"total\":1,\"pages\":[[{\"HostName\":\"cov-992\"}]]}]"));
        }
    }

    @Test
    public void historyReportsOfferAndShowTheirPeriod() throws Exception {
        IReportDataProvider summaryHistory = HostRule.host().getBundle().getBean("pageCoverageSummaryHistoryReport",
                IReportDataProvider.class);
        assertTrue(summaryHistory.instanceReportCapabilities().containsTag(CommonReportParameters.BEGIN_POINT_IN_TIME)
                && summaryHistory.instanceReportCapabilities().containsTag(CommonReportParameters.END_POINT_IN_TIME));
        HostRule.run("group add {\"id\":980,\"name\":\"Coverage 980\"}");
        String period = ",\"from\":\"2026-01-01\",\"to\":\"2026-01-31\"";
        String out = report("PageCoverageSummaryHistory", 980, period + COLUMNS);
        assertTrue(out, out.contains("columns.group\":\"Coverage 980\",") && out.contains("columns.period\":\"01/01/2026 - 01/31/2026\""));
        out = report("PageCoverageHistory", 980, period);
        assertTrue(out, out.contains("{\"devicemgt.central.business.report.columns.period\":\"Period\"}]")
                && out.contains("columns.period\":\"01/01/2026 - 01/31/2026\""));
    }
}
