package com.garnedor.spc.core.analysisManage.analysisInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Scheduled analysis: an analysis of periodically collected data with a refresh interval of
 * one second gets a job on the job platform, which runs DynamicAnalysisJob on new data-pool rows.
 */
class ScheduledAnalysisJobTest extends SpcTestBase {

  private static final String URL = "/spc/analysisInfo";

  private void pool(String cp, double... values) throws Exception {
    List<JSONObject> rows = new ArrayList<>();
    for (double v : values) {
      rows.add(new JSONObject().fluentPut("controlProjectId", cp).fluentPut("sampleValue", String.valueOf(v)));
    }
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", rows).getBooleanValue("data"));
  }

  /** A periodic Xbar-R analysis (subgroups of 2, windows of 3) refreshed every second. */
  private String scheduled(String cp, String mode) throws Exception {
    JSONObject dto = new JSONObject().fluentPut("analysisName", unique("w4job")).fluentPut("controlProjectId", cp)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", "xr").fluentPut("dataType", "0")
        .fluentPut("sourceType", "3").fluentPut("usl", "40").fluentPut("lsl", "0").fluentPut("subgroupSize", 2)
        .fluentPut("subgroupSizeType", "1").fluentPut("latestPoint", 3).fluentPut("analysisMode", mode)
        .fluentPut("refreshInterval", 1).fluentPut("intervalType", "2")
        .fluentPut("filterFieldList", new JSONObject().fluentPut("filterFieldInfoVoList", new ArrayList<>()));
    return postJson(URL + "/saveAndAnalysis", dto).getString("data");
  }

  /** The centre line of the Xbar chart, or null before any analysis. */
  private Double xbarCl(String id) throws Exception {
    JSONObject result = getParams(URL + "/analysisResult", "analysisId", id, "dataType", "0", "historyAnalysisId", "")
        .getJSONObject("data");
    JSONArray charts = result == null ? null : result.getJSONArray("controlData");
    return charts == null ? null : charts.stream().map(JSONObject.class::cast)
        .filter(c -> "1".equals(c.getString("chartType"))).map(c -> c.getDouble("cl")).findFirst().orElse(null);
  }

  /** Waits (at most 30 s) until the job has analysed data whose Xbar centre line is expected. */
  private void awaitCl(String id, double expected) throws Exception {
    long end = System.currentTimeMillis() + 30_000;
    Double cl = xbarCl(id);
    while ((cl == null || Math.abs(cl - expected) > 1e-4) && System.currentTimeMillis() < end) {
      Thread.sleep(300);
      cl = xbarCl(id);
    }
    assertEquals(expected, cl, 1e-4);
  }

  private String controlProject() throws Exception {
    return postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", unique("w4job")))
        .getString("data");
  }

  @Test
  void newPoolRowsAreAnalysedByTheJobUntilTheAnalysisIsEnded() throws Exception {
    String cp = controlProject();
    pool(cp, 10, 11, 12, 11, 10, 12);
    String id = scheduled(cp, "1");
    try {
      awaitCl(id, 11);
      pool(cp, 20, 21, 22, 21, 20, 22);
      awaitCl(id, 21);

      JSONObject ref = new JSONObject().fluentPut("analysisId", id);
      assertTrue(postJson(URL + "/endAnalysis", ref).getBooleanValue("data"));
      pool(cp, 30, 31, 32, 31, 30, 32);
      Thread.sleep(3000);
      assertEquals(21, xbarCl(id), 1e-4);

      postJson(URL + "/recoverAnalysis", ref);
      awaitCl(id, 31);
    } finally {
      postJson(URL + "/delete", List.of(id));
    }
  }

  @Test
  void theJobWaitsForAFullWindowAndContinuedAnalysisSlidesBySubgroup() throws Exception {
    String cp = controlProject();
    pool(cp, 10, 11, 12, 13, 14);
    String id = scheduled(cp, "2");
    try {
      Thread.sleep(3000);
      assertNull(xbarCl(id));
      pool(cp, 15);
      awaitCl(id, 12.5);
      // one more row is not a subgroup; the second one moves the window by one subgroup
      pool(cp, 16);
      Thread.sleep(3000);
      assertEquals(12.5, xbarCl(id), 1e-4);
      pool(cp, 17);
      awaitCl(id, 14.5);
    } finally {
      postJson(URL + "/delete", List.of(id));
    }
  }
}
