/*
 * Saves a control project and an individuals analysis of ten fixed values through the analysis
 * routes, then lists, pages and excludes its points. The first test checks that excluding the
 * outlier moves the chart's centre line and that including it again restores it. The second reads
 * the history snapshot taken after an exclusion and filters it by detection day.
 */
package com.garnedor.spc.core.analysisDataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * The data sources of an analysis (/spc/analysisDataSource): listed and paged from the
 * database or from the history snapshot in MongoDB; an excluded point leaves the next analysis.
 */
class AnalysisDataSourceJobTest extends SpcTestBase {

  private static final String URL = "/spc/analysisDataSource";

  /**
   * Ten values summing to 138, so the centre line is 13.8; the last value, 40, is the one the
   * tests exclude, leaving 98 over 9, about 10.889.
   */
  private static final double[] VALUES = {10, 11, 12, 11, 10, 11, 12, 11, 10, 40};

  /** An I-MR analysis of VALUES; the first five detected on 2026-03-01, the rest on 2026-03-02. */
  private String analysis() throws Exception {
    String cp = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", unique("w4ds")))
        .getString("data");
    List<JSONObject> rows = new ArrayList<>();
    for (int i = 0; i < VALUES.length; i++) {
      // The first five rows share the first detection day and the last five the second, which the
      // day filter in the second test relies on.
      rows.add(new JSONObject().fluentPut("groupNum", String.valueOf(i + 1)).fluentPut("sampleValue", String.valueOf(VALUES[i]))
          .fluentPut("detectTime", i < 5 ? "2026-03-01" : "2026-03-02"));
    }
    // Subgroup size 1 makes each value its own point; usl 50 and lsl 0 bracket every value.
    JSONObject dto = new JSONObject().fluentPut("analysisName", unique("w4ds")).fluentPut("controlProjectId", cp)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", "xmr").fluentPut("dataType", "0")
        .fluentPut("sourceType", "1").fluentPut("usl", "50").fluentPut("lsl", "0").fluentPut("subgroupSize", 1)
        .fluentPut("analysisDataSourceList", rows);
    return postJson("/spc/analysisInfo/saveAndAnalysis", dto).getString("data");
  }

  /**
   * Reads the centre line of the chart whose chartType is "3" from the live result (empty
   * historyAnalysisId); orElseThrow fails the test when no such chart comes back.
   */
  private double iChartCl(String id) throws Exception {
    return getParams("/spc/analysisInfo/analysisResult", "analysisId", id, "dataType", "0", "historyAnalysisId", "")
        .getJSONObject("data").getJSONArray("controlData").stream().map(JSONObject.class::cast)
        .filter(c -> "3".equals(c.getString("chartType"))).findFirst().orElseThrow().getDoubleValue("cl");
  }

  private JSONObject page(JSONObject query) throws Exception {
    return postJson(URL + "/queryPage", query).getJSONObject("data");
  }

  private static List<String> values(JSONArray rows) {
    return rows.stream().map(r -> ((JSONObject) r).getString("sampleValue")).collect(Collectors.toList());
  }

  @Test
  void anExcludedPointLeavesTheAnalysisAndReturnsWhenIncluded() throws Exception {
    String id = analysis();
    assertEquals(138 / 10.0, iChartCl(id), 1e-4);
    // Page 3 at size 4 covers items 9 and 10, the last two values, while count still reports all
    // 10.
    JSONObject second = page(new JSONObject().fluentPut("analysisId", id).fluentPut("current", 3).fluentPut("size", 4));
    assertEquals(10, second.getLongValue("count"));
    assertEquals(List.of("10.0", "40.0"), values(second.getJSONArray("data")));
    String outlier = second.getJSONArray("data").getJSONObject(1).getString("sourceId");

    JSONObject exclude = new JSONObject().fluentPut("analysisId", id).fluentPut("isExclude", "1")
        .fluentPut("sourceIdList", List.of(outlier));
    assertEquals(true, postJson(URL + "/excludeAnalysis", exclude).getBoolean("data"));
    assertEquals(98 / 9.0, iChartCl(id), 1e-4);
    JSONObject excluded = page(new JSONObject().fluentPut("analysisId", id).fluentPut("isExclude", "1")
        .fluentPut("current", 1).fluentPut("size", 10));
    assertEquals(List.of("40.0"), values(excluded.getJSONArray("data")));
    JSONArray all = postJson(URL + "/queryList", new JSONObject().fluentPut("analysisId", id)).getJSONArray("data");
    // The list keeps excluded points; the tenth shows the display label instead of the raw flag.
    assertEquals("是", all.getJSONObject(9).getString("isExclude"));

    postJson(URL + "/excludeAnalysis", exclude.fluentPut("isExclude", "0"));
    assertEquals(138 / 10.0, iChartCl(id), 1e-4);
  }

  @Test
  void theHistorySnapshotHoldsTheAnalysedPointsAndIsFilteredByDate() throws Exception {
    String id = analysis();
    String outlier = postJson(URL + "/queryList", new JSONObject().fluentPut("analysisId", id)).getJSONArray("data")
        .getJSONObject(9).getString("sourceId");
    postJson(URL + "/excludeAnalysis", new JSONObject().fluentPut("analysisId", id).fluentPut("isExclude", "1")
        .fluentPut("sourceIdList", List.of(outlier)));
    // The short form of the live analysis names the history snapshot the queries below read.
    String history = getParams("/spc/analysisInfo/formQueryShort", "analysisId", id, "historyAnalysisId", "")
        .getJSONObject("data").getString("historyAnalysisId");

    JSONObject query = new JSONObject().fluentPut("analysisId", id).fluentPut("historyAnalysisId", history);
    // The snapshot holds only the nine analysed points, not the excluded 40.
    assertEquals(9, postJson(URL + "/queryList", query).getJSONArray("data").size());
    JSONObject day = new JSONObject().fluentPut("start", "2026-03-02").fluentPut("end", "2026-03-02");
    JSONArray secondDay = postJson(URL + "/queryList", query.fluentPut("detectTime", day)).getJSONArray("data");
    // The second day holds values 6 to 10; with 40 gone, four remain.
    assertEquals(List.of("11.0", "12.0", "11.0", "10.0"), values(secondDay));
    // query still carries the day filter, so page 2 at size 3 over those four rows holds only the
    // fourth.
    JSONObject paged = page(query.fluentPut("current", 2).fluentPut("size", 3));
    assertEquals(4, paged.getLongValue("count"));
    assertEquals(List.of("10.0"), values(paged.getJSONArray("data")));
  }
}
