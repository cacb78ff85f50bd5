/*
 * Builds small workbooks in memory, uploads them to the measured and counted importers and checks
 * both the accepted path and the refusal messages. An accepted upload yields an id, directly for
 * measured data and as fieldId inside an object for counted data. analyse passes that id as fileId
 * to saveAndAnalysis under a fresh control project; chart then reads one chart of the result and
 * points pulls its plotted values. Column A holds the section label, column B the row label, and
 * groups start in column C.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Measured and counted data imported from a workbook (/spc/analysisInfo importMeasure,
 * importCount) and analysed through saveAndAnalysis with the returned file id.
 */
class AnalysisImportJobTest extends SpcTestBase {

  private static final String URL = "/spc/analysisInfo";

  /** A sheet of comma-separated rows; numeric texts become numeric cells. */
  private static byte[] xlsx(String... rows) throws Exception {
    // Each comma becomes '|' before the rows reach fill; a leading comma leaves column A empty,
    // and the position messages still count it as column 1.
    return fill(null, 0, Arrays.stream(rows).map(row -> row.replace(',', '|')).toArray(String[]::new));
  }

  private String analyse(String type, String dataType, int size, Object fileId) throws Exception {
    String cp = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", unique("w4imp")))
        .getString("data");
    JSONObject dto = new JSONObject().fluentPut("analysisName", unique("w4imp")).fluentPut("controlProjectId", cp)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", type).fluentPut("dataType", dataType)
        .fluentPut("sourceType", "1").fluentPut("usl", "20").fluentPut("lsl", "0").fluentPut("subgroupSize", size).fluentPut("subgroupSizeType", "1")
        .fluentPut("fileId", fileId);
    return postJson(URL + "/saveAndAnalysis", dto).getString("data");
  }

  private JSONObject chart(String id, String dataType, String chartType) throws Exception {
    JSONArray charts = getParams(URL + "/analysisResult", "analysisId", id, "dataType", dataType,
        "historyAnalysisId", "").getJSONObject("data").getJSONArray("controlData");
    // orElseThrow fails the test when the chart type is absent from the result.
    return charts.stream().map(JSONObject.class::cast).filter(c -> chartType.equals(c.getString("chartType")))
        .findFirst().orElseThrow();
  }

  private static List<Double> points(JSONObject chart) {
    return JSON.parseArray(chart.getString("analysisResult")).stream()
        .map(p -> ((JSONObject) p).getDoubleValue("yControl")).collect(Collectors.toList());
  }

  @Test
  void importedWorkbooksFeedTheirAnalyses() throws Exception {
    // measured: 4 groups of 3 samples, the attribute row fills field1
    byte[] measure = xlsx(",检验日期(XXXX-XX-XX),2026-01-01,2026-01-02,2026-01-03,2026-01-04", ",组别,1,2,3,4",
        "属性字段,变量值1,A,B,C,D", "检测样本,样本1,10,11,12,13", ",样本2,10.5,11.5,12.5,13.5", ",样本3,9.5,10.5,11.5,12.5");
    JSONObject imported = upload(URL + "/importMeasure", measure, "subgroupSize", "3", "analysisType", "xr");
    assertTrue(imported.getBooleanValue("success"), imported.toJSONString());
    String xr = analyse("xr", "0", 3, imported.get("data"));
    JSONObject xbar = chart(xr, "0", "1");
    assertEquals(List.of(10.0, 11.0, 12.0, 13.0), points(xbar));
    // Grand mean (10 + 11 + 12 + 13) / 4 = 11.5.
    assertEquals(11.5, xbar.getDoubleValue("cl"), 1e-4);
    // Chart "2" is the range chart, each range being 1.0.
    assertEquals(1.0, chart(xr, "0", "2").getDoubleValue("cl"), 1e-4);
    JSONArray rows = postJson("/spc/analysisDataSource/queryList", new JSONObject().fluentPut("analysisId", xr))
        .getJSONArray("data");
    // 4 groups × 3 samples; the last row belongs to group 4 and carries its attribute D and that
    // group's date.
    assertEquals(12, rows.size());
    assertEquals("D", rows.getJSONObject(11).getString("field1"));
    assertEquals("2026-01-04", rows.getJSONObject(11).getString("detectTime"));

    // counted: detected and unqualified per group; the answered subgroup size is the mean detected count
    byte[] count = xlsx(",检验日期,d1,d2,d3,d4", ",组别,1,2,3,4", "检测值,检测数量,50,50,40,60", ",不合格数,2,3,4,6");
    JSONObject counted = upload(URL + "/importCount", count, "subgroupSize", "50", "analysisType", "p");
    // 200 / 4 = 50, the mean detected count.
    assertEquals(50, counted.getJSONObject("data").getIntValue("subgroupSize"));
    // The counted importer's id sits under fieldId and is passed on as fileId.
    String p = analyse("p", "1", 50, counted.getJSONObject("data").get("fieldId"));
    JSONObject pChart = chart(p, "1", "8");
    // Each point is unqualified over detected: 2/50, 3/50, 4/40, 6/60.
    assertEquals(List.of(0.04, 0.06, 0.1, 0.1), points(pChart));
    // The centre line is the pooled proportion 15 / 200 = 0.075, not the mean of the points.
    assertEquals(15 / 200.0, pChart.getDoubleValue("cl"), 1e-4);
  }

  @Test
  void malformedWorkbooksAreRefusedWithTheReason() throws Exception {
    String date = ",检验日期,d1,d2,d3";
    String groups = ",组别,1,2,3";
    // a sample row count other than the subgroup size
    JSONObject r = upload(URL + "/importMeasure", xlsx(date, groups, "检测样本,样本1,1,2,3", ",样本2,1,2,3"),
        "subgroupSize", "3", "analysisType", "xr");
    assertEquals("样本数量不匹配！期望3行，实际2行", r.getString("msg"));
    // a text in the last group's column
    r = upload(URL + "/importMeasure", xlsx(date, groups, "检测样本,样本1,1,2,x"), "subgroupSize", "1",
        "analysisType", "xmr");
    // Row 3 is the first sample row; column 5 counts the empty column A.
    assertTrue(r.getString("msg").contains("第3行第5列"), r.getString("msg"));
    // fewer points than three subgroups
    r = upload(URL + "/importMeasure", xlsx(date, groups, "检测样本,样本1,1,2", ",样本2,1,2"), "subgroupSize", "2",
        "analysisType", "xr");
    // Only two groups hold values here, giving two subgroups in all.
    assertEquals("计量型导入点位数量需要大于2", r.getString("msg"));
    // no date row
    r = upload(URL + "/importMeasure", xlsx(groups, "检测样本,样本1,1,2,3"), "analysisType", "xmr");
    assertEquals("模板缺少必要行：检验日期", r.getString("msg"));

    String counted = "检测值,检测数量,50,50,40";
    // 41 unqualified against 40 detected in group 3.
    r = upload(URL + "/importCount", xlsx(date, groups, counted, ",不合格数,1,2,41"), "subgroupSize", "50",
        "analysisType", "p");
    assertEquals("检测数量不能小于不合格品数", r.getString("msg"));
    // These counts pass the other checks, but np is refused because 40 differs from the subgroup
    // size 50; p accepted unequal counts above.
    r = upload(URL + "/importCount", xlsx(date, groups, counted, ",不合格数,1,2,3"), "subgroupSize", "50",
        "analysisType", "np");
    assertEquals("模板检测数量与子组容量不同", r.getString("msg"));
    // Without the unqualified row the value section has one row where two are expected.
    r = upload(URL + "/importCount", xlsx(date, groups, counted), "subgroupSize", "50", "analysisType", "p");
    assertFalse(r.getBooleanValue("success"));
    assertEquals("检测值行数不匹配！期望2行，实际1行", r.getString("msg"));
  }
}
