/*
 * Tests the gage run chart. importRows writes part|operator|measurement|trial rows into the
 * downloaded template and uploads it. analyse runs the chart for a file id, with an optional
 * historical mean, checks that the stored form has status "0" and the four headers, and returns
 * its msaRunChart block. The tests check how rows are grouped and ordered, how trial numbers are
 * renumbered or filled in, and the layout errors the import reports.
 */
package com.garnedor.spc.core.analysismsa.msarunchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Gage run chart: part, operator, measurement and trial rows, imported from the template and
 * grouped per part for the chart, around the mean.
 */
class MsaRunChartJobTest extends SpcTestBase {

  /**
   * Answers the raw upload response so a test can read either the file id or a rejection message.
   */
  private JSONObject importRows(String... rows) throws Exception {
    byte[] template = download("/spc/msaRunChart/downLoadTemplate");
    return upload("/spc/msaRunChart/fileImport", fill(template, 2, rows));
  }

  /**
   * A null historicalMean lets the analysis compute the mean from the data, while a given value is
   * stored as passed.
   */
  private JSONObject analyse(Long fileId, Double historicalMean) throws Exception {
    Long id = postJson("/spc/msaRunChart/analysis", new JSONObject().fluentPut("analysisMsaName", unique("w8run"))
        .fluentPut("analysisType", "4").fluentPut("sourceType", "1").fluentPut("fileId", fileId)
        .fluentPut("historicalMean", historicalMean)).getLong("data");
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(id)).getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    assertEquals(List.of("部件", "操作员", "测量值", "试验次数"), form.getJSONArray("msaDataHeaders"));
    return form.getJSONObject("msaRunChart");
  }

  @Test
  void measurementsAreGroupedPerPartAroundTheirMean() throws Exception {
    // trial numbers 5 and 10 become 1 and 2; part P10 sorts after P2 as a string
    Long fileId = importRows("P2|B|2.2|5", "P2|A|2.0|5", "P2|A|2.1|10", "P2|B|1.9|10", "P10|A|1.0|5", "P10|A|1.2|10",
        "P10|B|1.1|5", "P10|B|1.3|10").getLong("data");
    JSONObject chart = analyse(fileId, null);
    // 12.8 / 8
    assertEquals("1.6000", chart.getString("historicalMean"));
    JSONArray groups = JSONArray.parseArray(chart.getString("runData"));
    assertEquals("P10", groups.getJSONObject(0).getString("xValue"));
    JSONArray p2 = groups.getJSONObject(1).getJSONArray("data");
    // setScale(1) makes 2.0 print the same way whatever scale the stored measurement has. Within
    // P2, entries run by operator and then by renumbered trial, not in file order.
    assertEquals("A,2.0,1 A,2.1,2 B,2.2,1 B,1.9,2", p2.stream().map(o -> (JSONObject) o)
        .map(o -> o.getString("o") + "," + o.getBigDecimal("m").setScale(1) + "," + o.getString("t"))
        .reduce((a, b) -> a + " " + b).get());
  }

  @Test
  void trialsAreNumberedWhenMissingAndTheLayoutIsChecked() throws Exception {
    JSONObject chart = analyse(importRows("P1|A|4", "P1|A|6", "P1|B|5", "P2|A|7", "P2|B|8", "P1|B|").getLong("data"), 3.5);
    // A given mean is kept as passed, "3.5", without the four-decimal formatting of a computed
    // one.
    assertEquals("3.5", chart.getString("historicalMean"));
    JSONArray p1 = JSONArray.parseArray(chart.getString("runData")).getJSONObject(0).getJSONArray("data");
    // P1 keeps three entries: A gets trials 1 and 2 and B gets trial 1. The last row, P1|B with no
    // measurement, is not charted.
    assertEquals(List.of(1, 2, 1), p1.stream().map(o -> ((JSONObject) o).getInteger("t")).toList());

    // P2 is measured only by operator A.
    assertEquals("每个操作员必须测量所有部件", importRows("P1|A|1|1", "P1|B|1|1", "P2|A|2|1").getString("msg"));
    // The second data row repeats trial 1 for P1 and A and is reported as row 4.
    assertTrue(importRows("P1|A|1|1", "P1|A|2|1").getString("msg").startsWith("第 4 行：部件“P1”与操作员“A”的试验数"));
    // P1 uses trials 1 and 2 while P2 uses 1 and 3, so the trial sets do not match.
    assertEquals("必须使用相同的一组数字来跨多个部件和操作员标识试验顺序",
        importRows("P1|A|1|1", "P1|A|2|2", "P2|A|1|1", "P2|A|2|3").getString("msg"));
  }
}
