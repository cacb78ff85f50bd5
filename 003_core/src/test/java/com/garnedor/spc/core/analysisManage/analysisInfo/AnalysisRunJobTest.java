/*
 * Drives the analysis endpoints end to end over HTTP. Each test creates a fresh control project,
 * saves an analysis from manual rows or data-pool rows, then reads the stored result and checks
 * its chart limits, plotted points, judgment flags and side results against values worked out in
 * the test. Static helpers build the request DTO and deterministic sample values, and unpack a
 * result into charts keyed by chart type, flagged subgroup numbers and plotted y values. The rerun
 * test steps one analysis through save, run, edit, end, recover, EWMA and boxplot calls in that
 * order, because each step reads the state the previous one left.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import org.junit.jupiter.api.Test;

/**
 * Running control-chart analyses and reading their results (/spc/analysisInfo).
 */
class AnalysisRunJobTest extends SpcTestBase {

  private static final String URL = "/spc/analysisInfo";

  /**
   * Judgment rule 1 as sent in a rule group: kValue 3 replaces ${K} in the explanation, which the
   * judgmentName assertion reads back. The 6-sigma copy is made by replacing the exact kValue
   * text, so that fragment must stay exactly as written.
   */
  private static final String RULE1 = "{\"ruleDictId\":1,\"judgmentRuleNum\":1,\"kValue\":\"3\",\"isWarning\":\"1\","
      + "\"judgmentRuleExplain\":\"1个点，距离中心线大于${K}个标准差\",\"ruleExplainKey\":\"spc.judgmentRule1\"}";

  /**
   * Each test saves its own uniquely named control project so that pool rows and analyses from
   * different tests do not mix; the response data is the new project id.
   */
  private String controlProject() throws Exception {
    return postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", unique("w3cp")))
        .getString("data");
  }

  /**
   * Deterministic spread around 10: (i*37)%23 runs over 0..22, so values fall between 9.45 and
   * 10.55 in steps of 0.05. For example, i=1 gives 37%23=14 and (14-11)/20=0.15, so the value is
   * 10.15, while i=0 gives 9.45.
   */
  private static double value(int i) {
    return 10 + ((i * 37) % 23 - 11) / 20.0;
  }

  /**
   * Base request for a stage-1 analysis from manual data (sourceType 1) with USL 12, target 10,
   * LSL 8 and a fixed subgroup size. The five count chart types get dataType 1 and the others 0,
   * which matches the dataType the tests pass when reading results. Callers override fields with
   * further fluentPut calls.
   */
  private static JSONObject dto(String cp, String type, int size) {
    boolean count = Arrays.asList("p", "np", "c", "u", "laneyP").contains(type);
    return new JSONObject().fluentPut("analysisName", unique("w3run")).fluentPut("controlProjectId", cp)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", type).fluentPut("dataType", count ? "1" : "0")
        .fluentPut("sourceType", "1").fluentPut("usl", "12").fluentPut("sl", "10").fluentPut("lsl", "8")
        .fluentPut("subgroupSize", size).fluentPut("subgroupSizeType", "1").fluentPut("isSeparateJudgment", "0");
  }

  /** Manual rows: measured values, or defect counts out of 100 for the count charts. */
  private static List<JSONObject> rows(int n, boolean count) {
    // Count rows fail (i*7)%9 of 100, cycling 0, 7, 5, 3, 1, 8, 6, 4, 2; dataSort numbers the rows
    // from 1 in the order given.
    List<JSONObject> rows = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      JSONObject row = new JSONObject().fluentPut("dataSort", i + 1);
      rows.add(count ? row.fluentPut("detectNum", 100).fluentPut("failNum", (i * 7) % 9)
          : row.fluentPut("sampleValue", String.valueOf(value(i))));
    }
    return rows;
  }

  /**
   * An empty historyId reads the current result, while a historyAnalysisId reads that stored run.
   * The data is null while the analysis has not run yet, which the rerun test relies on.
   */
  private JSONObject result(String id, String dataType, String historyId) throws Exception {
    return getParams(URL + "/analysisResult", "analysisId", id, "dataType", dataType, "historyAnalysisId", historyId)
        .getJSONObject("data");
  }

  /**
   * Keys each control chart by its chartType code. The LinkedHashMap keeps the server's order,
   * which eachChartTypeAnswersItsCharts compares as a list; a repeated chartType would keep only
   * the last chart.
   */
  private static Map<String, JSONObject> charts(JSONObject result) {
    Map<String, JSONObject> charts = new LinkedHashMap<>();
    result.getJSONArray("controlData").forEach(c -> charts.put(((JSONObject) c).getString("chartType"), (JSONObject) c));
    return charts;
  }

  /**
   * analysisResult is a JSON string, so it is parsed first. Returns the 1-based controlNumber of
   * each point marked isAbnormal 1, in plotted order.
   */
  private static List<Integer> flagged(JSONObject chart) {
    return JSON.parseArray(chart.getString("analysisResult")).stream().map(JSONObject.class::cast)
        .filter(p -> "1".equals(p.getString("isAbnormal"))).map(p -> p.getIntValue("controlNumber"))
        .collect(Collectors.toList());
  }

  /**
   * Plotted y values of a chart, in plotted order, parsed from the analysisResult string.
   */
  private static List<Double> points(JSONObject chart) {
    return JSON.parseArray(chart.getString("analysisResult")).stream()
        .map(p -> ((JSONObject) p).getDoubleValue("yControl")).collect(Collectors.toList());
  }

  /**
   * Short form of the current run, giving its status, pause flag and the id of its latest history
   * record.
   */
  private JSONObject shortForm(String id) throws Exception {
    return getParams(URL + "/formQueryShort", "analysisId", id, "historyAnalysisId", "").getJSONObject("data");
  }

  @Test
  void xbarRFromTheDataPoolHasTheHandComputedLimits() throws Exception {
    // 50 pool rows are read back as 10 subgroups of 5. The test recomputes the expected limits
    // from the same values, using the coefficient table read from /spc/controlCoefficient.
    String cp = controlProject();
    List<JSONObject> pool = new ArrayList<>();
    double[] v = new double[50];
    for (int i = 0; i < 50; i++) {
      v[i] = value(i);
      pool.add(new JSONObject().fluentPut("controlProjectId", cp).fluentPut("sampleValue", String.valueOf(v[i])));
    }
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", pool).getBooleanValue("data"));
    // sourceType 3 reads the project's data pool; latestPoint 10 with 50 rows and size 5 covers
    // every row, and an empty and-filter lets all rows through.
    JSONObject dto = dto(cp, "xr", 5).fluentPut("sourceType", "3").fluentPut("latestPoint", 10)
        .fluentPut("filterFieldList", new JSONObject().fluentPut("linkType", "and").fluentPut("filterFieldInfoVoList", new ArrayList<>()));
    String id = postJson(URL + "/saveAndAnalysis", dto).getString("data");

    // Coefficient row for subgroup size 5; orElseThrow fails the test if the table has none.
    JSONObject five = getParams("/spc/controlCoefficient/queryList").getJSONArray("data").stream()
        .map(JSONObject.class::cast).filter(r -> "5".equals(r.getString("subgroupSize"))).findFirst().orElseThrow();
    double a2 = five.getDoubleValue("controlLimitA2");
    double d4 = five.getDoubleValue("controlLimitD4");
    double d2 = five.getDoubleValue("centerLineD2");
    double[] means = new double[10];
    double rBar = 0;
    // Subgroup g holds v[5g..5g+4]; adding each range divided by 10 makes rBar the mean range of
    // the 10 subgroups.
    for (int g = 0; g < 10; g++) {
      double[] sub = Arrays.copyOfRange(v, g * 5, g * 5 + 5);
      means[g] = DoubleStream.of(sub).average().getAsDouble();
      rBar += (DoubleStream.of(sub).max().getAsDouble() - DoubleStream.of(sub).min().getAsDouble()) / 10;
    }
    double grand = DoubleStream.of(means).average().getAsDouble();

    JSONObject result = result(id, "0", "");
    Map<String, JSONObject> charts = charts(result);
    // Chart type 1 is the mean chart: its CL is the grand mean and its limits are the grand mean
    // plus or minus A2 times R-bar.
    JSONObject xbar = charts.get("1");
    assertEquals(grand, xbar.getDoubleValue("cl"), 1e-4);
    assertEquals(grand + a2 * rBar, xbar.getDoubleValue("ucl"), 1e-4);
    assertEquals(grand - a2 * rBar, xbar.getDoubleValue("lcl"), 1e-4);
    List<Double> plotted = points(xbar);
    assertEquals(10, plotted.size());
    // Point 4 must be the mean of values 15 to 19.
    assertEquals(means[3], plotted.get(3), 1e-4);
    // Chart type 2 is the range chart: its CL is R-bar and its UCL is D4 times R-bar.
    assertEquals(rBar, charts.get("2").getDoubleValue("cl"), 1e-4);
    assertEquals(d4 * rBar, charts.get("2").getDoubleValue("ucl"), 1e-4);
    // Capability from the within-subgroup sigma R-bar/d2; normal test over every value.
    assertEquals(4 / (6 * rBar / d2), result.getJSONObject("processCapability").getDoubleValue("cp"), 1e-3);
    assertEquals("50", result.getJSONObject("normalTest").getString("nValue"));
    assertEquals(10, result.getJSONArray("boxplotList").size());
    // Binomial probability is returned only for p and laneyP, so it is absent for a variables
    // chart.
    assertNull(result.get("binomialProbability"));

    JSONObject form = shortForm(id);
    assertEquals("3", form.getString("analysisStatus"));
    // The history record named by the short form must reproduce the current UCL, since nothing
    // changed between the two reads.
    JSONObject history = result(id, "0", form.getString("historyAnalysisId"));
    assertEquals(xbar.getString("ucl"), charts(history).get("1").getString("ucl"));
  }

  @Test
  void eachChartTypeAnswersItsCharts() throws Exception {
    String cp = controlProject();
    // Chart type codes each analysis type must return, in this order; the first code names the
    // chart whose points are counted.
    Map<String, List<String>> expected = new LinkedHashMap<>();
    expected.put("xr", Arrays.asList("1", "2", "18"));
    expected.put("xs", Arrays.asList("1", "5", "18"));
    expected.put("xmr", Arrays.asList("3", "4", "18"));
    expected.put("x_r", Arrays.asList("6", "2"));
    expected.put("p", Arrays.asList("8"));
    expected.put("np", Arrays.asList("7"));
    expected.put("c", Arrays.asList("10"));
    expected.put("u", Arrays.asList("9"));
    expected.put("laneyP", Arrays.asList("11"));
    // Mean fail count of the 20 count rows. It is the c chart CL, and also the np CL because every
    // row inspects 100.
    double cBar = 0;
    for (int i = 0; i < 20; i++) {
      cBar += (i * 7) % 9 / 20.0;
    }
    for (Map.Entry<String, List<String>> e : expected.entrySet()) {
      String type = e.getKey();
      boolean count = Arrays.asList("p", "np", "c", "u", "laneyP").contains(type);
      // Mean-based types use subgroups of 5, while individuals and count charts use 1, so 20*size
      // rows always give 20 points.
      int size = type.startsWith("x") && !"xmr".equals(type) ? 5 : 1;
      JSONObject dto = dto(cp, type, size).fluentPut("analysisDataSourceList", rows(20 * size, count));
      String id = postJson(URL + "/saveAndAnalysis", dto).getString("data");
      JSONObject result = result(id, count ? "1" : "0", "");
      Map<String, JSONObject> charts = charts(result);
      assertEquals(e.getValue(), new ArrayList<>(charts.keySet()), type);
      assertEquals(20, points(charts.get(e.getValue().get(0))).size(), type);
      // Capability and normality appear only for variables charts, binomial probability only for p
      // and laneyP, and every type returns boxplots.
      assertEquals(!count, result.get("processCapability") != null, type);
      assertEquals(!count, result.get("normalTest") != null, type);
      assertEquals("p".equals(type) || "laneyP".equals(type), result.get("binomialProbability") != null, type);
      assertFalse(result.getJSONArray("boxplotList").isEmpty(), type);
      if ("c".equals(type)) {
        assertEquals(cBar, charts.get("10").getDoubleValue("cl"), 1e-4);
        // The c chart UCL is c-bar plus 3 times the square root of c-bar.
        assertEquals(cBar + 3 * Math.sqrt(cBar), charts.get("10").getDoubleValue("ucl"), 1e-4);
      }
      if ("np".equals(type)) {
        assertEquals(cBar, charts.get("7").getDoubleValue("cl"), 1e-4);
      }
    }
    // Values near 0 (deviations from a target): the lower limit of the mean or median chart may be negative.
    List<JSONObject> nearZero = rows(40, false);
    for (int i = 0; i < 40; i++) {
      // Shifting by 9.4 and rounding to 2 decimals turns 9.45 into 0.05, so all values lie between
      // 0.05 and 1.15; with subgroups of 2 the lower limit must fall below zero.
      nearZero.get(i).put("sampleValue", String.valueOf(Math.round((value(i) - 9.4) * 100) / 100.0));
    }
    for (String type : Arrays.asList("xr", "xs", "x_r")) {
      String id = postJson(URL + "/saveAndAnalysis", dto(cp, type, 2).fluentPut("analysisDataSourceList", nearZero)).getString("data");
      // The first chart of each of these types is its location chart (mean or median).
      JSONObject location = charts(result(id, "0", "")).values().iterator().next();
      double cl = location.getDoubleValue("cl");
      // The negative LCL must lie as far below CL as UCL lies above it, so it is not clipped to
      // zero.
      assertEquals(2 * cl - location.getDoubleValue("ucl"), location.getDoubleValue("lcl"), 1e-3, type);
      assertTrue(location.getDoubleValue("lcl") < 0, type);
    }
    // A chart type's own data check answers its message.
    JSONObject oneSubgroup = postJson(URL + "/saveAndAnalysis", dto(cp, "x_r", 5).fluentPut("analysisDataSourceList", rows(5, false)));
    // A refused request returns success false and the check's message instead of an id.
    assertFalse(oneSubgroup.getBooleanValue("success"));
    assertEquals("中位数极差图至少需要两个子组！", oneSubgroup.getString("msg"));
  }

  @Test
  void judgmentRulesFlagTheOutlyingSubgroupPerChart() throws Exception {
    String cp = controlProject();
    // 100 rows in subgroups of 5 give 20 points. Row 12 falls in subgroup 12/5 = 2 counted from
    // zero, which is point 3. The value 16.5 is far outside the 9.45 to 10.55 spread, so both the
    // mean and the range of that subgroup break rule 1.
    List<JSONObject> data = rows(100, false);
    data.get(12).put("sampleValue", "16.5");
    // A single rule group with no chartType applies rule 1 to every chart while isSeparateJudgment
    // is 0.
    JSONObject common = dto(cp, "xr", 5).fluentPut("analysisDataSourceList", data)
        .fluentPut("relationRuleGroupList", JSON.parseArray("[{\"groupName\":\"g\",\"relationRuleEntityList\":[" + RULE1 + "]}]"));
    String id = postJson(URL + "/saveAndAnalysis", common).getString("data");
    Map<String, JSONObject> charts = charts(result(id, "0", ""));
    assertEquals(Arrays.asList(3), flagged(charts.get("1")));
    assertEquals(Arrays.asList(3), flagged(charts.get("2")));
    // judgmentResult is a JSON string; its first entry names the rule with ${K} filled in and
    // lists the flagged point numbers as strings.
    JSONObject judgment = JSON.parseArray(charts.get("1").getString("judgmentResult")).getJSONObject(0);
    assertEquals("1个点，距离中心线大于3个标准差", judgment.getString("judgmentName"));
    assertEquals(Arrays.asList("3"), judgment.getJSONArray("nodes").toJavaList(String.class));
    // Both charts flag point 3, so the abnormal count must reach at least 2.
    assertTrue(getParams(URL + "/getAnalysisInfoCount", "analysisId", id, "historyAnalysisId", "")
        .getJSONObject("data").getIntValue("abnormalDataCount") >= 2);

    // Judged separately, each chart takes the rule group of its own chart type: 6 sigma for Xbar, 3 for R.
    String rule6 = RULE1.replace("\"kValue\":\"3\"", "\"kValue\":\"6\"");
    // A fresh rows(100) list, so the data modified for the first request is not reused.
    JSONObject separate = dto(cp, "xr", 5).fluentPut("analysisDataSourceList", rows(100, false))
        .fluentPut("isSeparateJudgment", "1").fluentPut("relationRuleGroupList", JSON.parseArray(
            "[{\"groupName\":\"x\",\"chartType\":\"1\",\"relationRuleEntityList\":[" + rule6 + "]},"
            + "{\"groupName\":\"r\",\"chartType\":\"2\",\"relationRuleEntityList\":[" + RULE1 + "]}]"));
    // The far value is set on row 12 of the list already placed in this dto, making point 3 the
    // outlier again.
    separate.getJSONArray("analysisDataSourceList").getJSONObject(12).put("sampleValue", "16.5");
    charts = charts(result(postJson(URL + "/saveAndAnalysis", separate).getString("data"), "0", ""));
    // At 6 sigma the mean of subgroup 3 stays inside the limits, while the range chart, still
    // judged at 3 sigma, flags it.
    assertTrue(flagged(charts.get("1")).isEmpty());
    assertEquals(Arrays.asList(3), flagged(charts.get("2")));
  }

  @Test
  void variableSubgroupsWithOnlyACustomUclStillRunAndJudgeTheSpreadChart() throws Exception {
    String cp = controlProject();
    // 21 groups of 3, 4 and 5 values in turn; group 4 (rows 12 to 14) holds one far value.
    List<JSONObject> data = rows(84, false);
    // g%3 cycles the group sizes 3, 4, 5. Seven cycles of 12 rows use all 84 rows, and groups 1 to
    // 3 take rows 0 to 11, so row 12 opens group 4.
    for (int g = 0, i = 0; g < 21; g++) {
      for (int k = 0; k < 3 + g % 3; k++) {
        data.get(i++).put("groupNum", String.valueOf(g + 1));
      }
    }
    data.get(12).put("sampleValue", "16.5");
    for (String type : Arrays.asList("xr", "xs")) {
      // subgroupSizeType 2 groups rows by groupNum instead of the fixed size. Only UCL is given as
      // a custom limit, yet the LCL must still be computed and lie below CL.
      JSONObject saved = postJson(URL + "/saveAndAnalysis", dto(cp, type, 5).fluentPut("subgroupSizeType", "2")
          .fluentPut("ucl", "12").fluentPut("analysisDataSourceList", data)
          .fluentPut("relationRuleGroupList", JSON.parseArray("[{\"groupName\":\"g\",\"relationRuleEntityList\":[" + RULE1 + "]}]")));
      assertTrue(saved.getBooleanValue("success"), type + ": " + saved.getString("msg"));
      Map<String, JSONObject> charts = charts(result(saved.getString("data"), "0", ""));
      assertNotNull(charts.get("1").getString("lcl"), type);
      assertTrue(charts.get("1").getDoubleValue("lcl") < charts.get("1").getDoubleValue("cl"), type);
      // The spread chart is chart 2 for xr and chart 5 for xs, and the far value in group 4 must
      // flag it.
      assertEquals(Arrays.asList(4), flagged(charts.get("xr".equals(type) ? "2" : "5")), type);
    }
  }

  @Test
  void rerunPauseResumeReweightAndRegroup() throws Exception {
    String cp = controlProject();
    // /save stores the analysis without running it, so the first result read is null.
    String id = postJson(URL + "/save", dto(cp, "xr", 5).fluentPut("analysisDataSourceList", rows(50, false)))
        .getString("data");
    assertNull(result(id, "0", ""));
    // /analysis runs the analysis, answers 0 and leaves a history record behind.
    assertEquals("0", getParams(URL + "/analysis", "analysisId", id).getString("data"));
    JSONObject first = result(id, "0", "");
    String firstHistory = shortForm(id).getString("historyAnalysisId");
    assertNotNull(firstHistory);

    // The full form is edited and sent back. Lowering USL to 11 must change CPU and start a new
    // history record.
    JSONObject edit = getParams(URL + "/formQuery", "analysisId", id, "historyAnalysisId", "").getJSONObject("data");
    edit.put("usl", "11");
    assertTrue(postJson(URL + "/updateAndAnalysis", edit).getBooleanValue("data"));
    JSONObject capability = result(id, "0", "").getJSONObject("processCapability");
    assertEquals("11", capability.getString("usl"));
    assertNotEquals(first.getJSONObject("processCapability").getString("cpu"), capability.getString("cpu"));
    assertNotEquals(firstHistory, shortForm(id).getString("historyAnalysisId"));

    // Ending the analysis sets status 4 and the pause flag; recovering clears the flag again.
    assertTrue(postJson(URL + "/endAnalysis", new JSONObject().fluentPut("analysisId", id)).getBooleanValue("data"));
    assertEquals("4", shortForm(id).getString("analysisStatus"));
    assertEquals("1", shortForm(id).getString("isPause"));
    postJson(URL + "/recoverAnalysis", new JSONObject().fluentPut("analysisId", id));
    assertEquals("0", shortForm(id).getString("isPause"));

    // EWMA with weight 0.5: z1 = 0.5 * first subgroup mean + 0.5 * centre line.
    Map<String, JSONObject> charts = charts(result(id, "0", ""));
    double cl = charts.get("1").getDoubleValue("cl");
    double mean1 = points(charts.get("1")).get(0);
    // EWMA with weight 0.5 makes the first point half the first subgroup mean plus half the CL;
    // for example, 10.1 and 10.0 give 10.05. The same points are then stored as chart 18 of the
    // result.
    JSONObject ewma = postJson(URL + "/ewmaAnalysis", new JSONObject().fluentPut("analysisId", id).fluentPut("ewmaR", 0.5))
        .getJSONObject("data");
    assertEquals(0.5, ewma.getDoubleValue("ewmaR"), 1e-9);
    assertEquals(0.5 * mean1 + 0.5 * cl, points(ewma.getJSONObject("controlData")).get(0), 2e-4);
    assertEquals(points(ewma.getJSONObject("controlData")), points(charts(result(id, "0", "")).get("18")));
    // A weight above 1 is refused.
    JSONObject badWeight = postJson(URL + "/ewmaAnalysis", new JSONObject().fluentPut("analysisId", id).fluentPut("ewmaR", 1.5));
    assertFalse(badWeight.getBooleanValue("success"));
    // A p analysis, sent without any weight, is refused as well.
    String pId = postJson(URL + "/saveAndAnalysis", dto(cp, "p", 1).fluentPut("analysisDataSourceList", rows(20, true)))
        .getString("data");
    assertFalse(postJson(URL + "/ewmaAnalysis", new JSONObject().fluentPut("analysisId", pId)).getBooleanValue("success"));

    // Individual values are boxed in virtual subgroups of the size asked for: 20 values by 4.
    String iId = postJson(URL + "/saveAndAnalysis", dto(cp, "xmr", 1).fluentPut("analysisDataSourceList", rows(20, false)))
        .getString("data");
    // boxplotGroup is a JSON string whose n is the number of values in the box; 20 values by 4
    // gives 5 boxes of exactly 4.
    JSONArray boxes = postJson(URL + "/boxplotAnalysis", new JSONObject().fluentPut("analysisId", iId)
        .fluentPut("virtualSubgroupSize", 4)).getJSONArray("data");
    assertEquals(5, boxes.size());
    Set<Integer> sizes = new TreeSet<>();
    boxes.forEach(b -> sizes.add(JSON.parseObject(((JSONObject) b).getString("boxplotGroup")).getIntValue("n")));
    assertEquals(Set.of(4), sizes);
    // The regrouping persists, so the result read afterwards also lists 5 boxes.
    assertEquals(5, result(iId, "0", "").getJSONArray("boxplotList").size());
  }

  @Test
  void poolRowsAccumulateIntoPointsByDimension() throws Exception {
    String cp = controlProject();
    List<JSONObject> pool = new ArrayList<>();
    // The 24 rows alternate field1 between A and B, giving each value 12 rows, which is 4
    // subgroups of 3.
    for (int i = 0; i < 24; i++) {
      pool.add(new JSONObject().fluentPut("controlProjectId", cp).fluentPut("sampleValue", String.valueOf(value(i)))
          .fluentPut("field1", i % 2 == 0 ? "A" : "B"));
    }
    postJson("/spc/dataPool/api/saveDataBatch", pool);
    // groupDimension field1 builds subgroups within each field1 value, and latestPoint 4 limits
    // the chart to four points.
    JSONObject dto = dto(cp, "xr", 3).fluentPut("sourceType", "3").fluentPut("latestPoint", 4)
        .fluentPut("groupDimension", "field1")
        .fluentPut("filterFieldList", new JSONObject().fluentPut("linkType", "and").fluentPut("filterFieldInfoVoList", new ArrayList<>()));
    String id = postJson(URL + "/saveAndAnalysis", dto).getString("data");
    JSONObject xbar = charts(result(id, "0", "")).get("1");
    // xControl carries the dimension value as each point's label.
    List<String> labels = JSON.parseArray(xbar.getString("analysisResult")).stream()
        .map(p -> ((JSONObject) p).getString("xControl")).collect(Collectors.toList());
    // Rows 0, 2, 4 form the first A point, rows 1, 3, 5 the first B point, and so on.
    assertEquals(Arrays.asList("A", "B", "A", "B"), labels);
    assertEquals((value(0) + value(2) + value(4)) / 3, points(xbar).get(0), 1e-4);
    // Point 4 is the second B subgroup, made of rows 7, 9 and 11.
    assertEquals((value(7) + value(9) + value(11)) / 3, points(xbar).get(3), 1e-4);
  }
}
