/*
 * Runs one-way analysis of variance through the routes the front end uses: a sheet is built on the
 * downloaded template and imported, or data-pool rows are saved, and then the analysis runs and
 * its result is read back from the stored instrument. Expected values come from a hand computation
 * over three groups of three values. The tests cover the full table under equal variances, Welch's
 * single row without them, a two-level pool case, and the messages for inputs that cannot be
 * analysed.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * One-way analysis of variance: responses grouped by a factor, from an imported sheet or from
 * data-pool rows, giving the ANOVA table (or Welch's test), R² and the group means.
 */
class AnalysisVarianceJobTest extends SpcTestBase {

  /**
   * A sheet: a title row, then the names row and data rows in columns B (response) and C (factor)
   * (null = empty or the template's cell); the template downloaded from templateUrl, or a bare sheet.
   */
  private byte[] sheet(String templateUrl, Object[]... rows) throws Exception {
    // Without a template, the bare sheet gets only a title in A1, so the names row is the second
    // row either way.
    byte[] base = templateUrl == null ? fill(null, 0, "单因子方差分析") : download(templateUrl);
    // Rows start at row index 1 and column index 1, so the response goes in column B and the
    // factor in column C.
    return fill(base, 1, 1, rows);
  }

  /** Runs the analysis and answers the stored result (analysisVariance, meanItemList, varianceItemList). */
  private JSONObject analyse(JSONObject dto) throws Exception {
    // Adds tool type "4", a 95 percent confidence level and changeAnalysisDataSource "1" to the
    // caller's fields; fluentPut changes dto itself.
    JSONObject answer = postJson("/spc/analysisVariance/analysisVariance", dto.fluentPut("analysisToolType", "4")
        .fluentPut("changeAnalysisDataSource", "1").fluentPut("confidenceLevel", "95"));
    Long id = answer.getJSONObject("data").getLong("analysisInstrumentId");
    JSONObject form = getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id))
        .getJSONObject("data");
    // The run must end with analysisStatus "0"; otherwise the assertion message shows the stored
    // analysisResult.
    assertEquals("0", form.getString("analysisStatus"), form.getString("analysisResult"));
    return form.getJSONObject("varianceResult");
  }

  /**
   * Group means are 20, 26 and 31 around a grand mean of 231 / 9, giving SSB 182 and SSW 8 + 2 +
   * 14 = 24.
   */
  private static final double[][] GROUPS = {{18, 20, 22}, {25, 27, 26}, {30, 29, 34}};
  private static final String[] LEVELS = {"甲", "乙", "丙"};

  /**
   * Imports the nine values under the names row; the extra row has a level but no response, so the
   * import counts it as one unused row.
   */
  private Long importGroups() throws Exception {
    // Eleven rows: the names row, nine data rows and the incomplete row.
    Object[][] rows = new Object[11][];
    rows[0] = new Object[] {"强度", "配方"};
    for (int g = 0; g < 3; g++) {
      for (int i = 0; i < 3; i++) {
        // Value i of group g lands at index 1 + 3g + i; for example, the third value of 丙 goes to
        // index 9.
        rows[1 + g * 3 + i] = new Object[] {GROUPS[g][i], LEVELS[g]};
      }
    }
    rows[10] = new Object[] {null, "丙"};
    JSONObject imported = upload("/spc/analysisVariance/varianceImportExcel",
        sheet("/spc/analysisVariance/downLoadVarianceTemplate", rows)).getJSONObject("data");
    assertEquals("配方", imported.getString("categoricalVariable"));
    assertEquals(1, imported.getIntValue("unUsedNumber"));
    return imported.getLong("fileId");
  }

  @Test
  void importedSheetGivesTheAnovaTableOfTheHandComputation() throws Exception {
    JSONObject result = analyse(new JSONObject().fluentPut("analysisInstrumentName", unique("w7anova")).fluentPut("sourceType", "1")
        .fluentPut("fileId", importGroups()).fluentPut("factor", "配方").fluentPut("homoscedasticity", "1"));

    // by hand: SS between = Σ n_i (mean_i - grand)², SS within = Σ (x - mean_i)², F = (SSB / 2) / (SSW / 6)
    double grand = 0;
    for (double[] g : GROUPS) {
      for (double v : g) {
        grand += v / 9;
      }
    }
    double ssb = 0, ssw = 0;
    for (double[] g : GROUPS) {
      double mean = (g[0] + g[1] + g[2]) / 3;
      ssb += 3 * (mean - grand) * (mean - grand);
      for (double v : g) {
        ssw += (v - mean) * (v - mean);
      }
    }
    JSONArray table = result.getJSONArray("varianceItemList");
    JSONObject factor = table.getJSONObject(0);
    JSONObject error = table.getJSONObject(1);
    JSONObject total = table.getJSONObject(2);
    assertEquals("配方", factor.getString("source"));
    // Factor degrees of freedom: 3 levels minus 1.
    assertEquals("2", factor.getString("numeratorDfValue"));
    assertEquals(ssb, factor.getDoubleValue("adjSs"), 1e-4); // 182
    assertEquals(ssb / 2, factor.getDoubleValue("adjMs"), 1e-4); // 91
    assertEquals((ssb / 2) / (ssw / 6), factor.getDoubleValue("fValue"), 1e-4); // 22.75
    assertEquals("0.0016", factor.getString("pValue")); // P(F(2, 6) > 22.75)
    assertEquals("误差", error.getString("source"));
    // Error degrees of freedom: 9 values minus 3 levels.
    assertEquals("6", error.getString("numeratorDfValue"));
    assertEquals(ssw, error.getDoubleValue("adjSs"), 1e-4); // 24
    assertEquals(ssw / 6, error.getDoubleValue("adjMs"), 1e-4); // 4
    assertEquals("合计", total.getString("source"));
    // Total degrees of freedom: 9 values minus 1.
    assertEquals("8", total.getString("numeratorDfValue"));
    assertEquals(ssb + ssw, total.getDoubleValue("adjSs"), 1e-4); // 206

    JSONObject variance = result.getJSONObject("analysisVariance");
    assertEquals("88.35", variance.getString("rSq")); // 100 * 182 / 206
    assertEquals("2.0000", variance.getString("pstdev")); // √4
    // factorNumber counts the distinct levels.
    assertEquals(3, variance.getIntValue("factorNumber"));
    // group means with the pooled interval: 20 ± t(0.975, 6) * 2 / √3 = 20 ± 2.8255
    JSONObject jia = result.getJSONArray("meanItemList").stream().map(JSONObject.class::cast)
        .filter(m -> "甲".equals(m.getString("sampleName"))).findFirst().orElseThrow();
    assertEquals("20.0000", jia.getString("avgValue"));
    assertEquals("[17.1745,22.8255]", jia.getString("muConfidenceLevel"));
  }

  @Test
  void unequalVariancesGiveWelchsTestAndPoolRowsAreGroupedByAField() throws Exception {
    JSONObject welch = analyse(new JSONObject().fluentPut("analysisInstrumentName", unique("w7welch")).fluentPut("sourceType", "1")
        .fluentPut("fileId", importGroups()).fluentPut("factor", "配方").fluentPut("homoscedasticity", "0"));
    JSONArray table = welch.getJSONArray("varianceItemList");
    // With homoscedasticity "0", the three-row table gives way to Welch's single row with a
    // fractional denominator df.
    assertEquals(1, table.size());
    assertEquals("3.4228", table.getJSONObject(0).getString("denominatorDfValue"));
    assertEquals("15.2266", table.getJSONObject(0).getString("fValue"));
    assertEquals("0.0198", table.getJSONObject(0).getString("pValue"));
    assertEquals(91, table.getJSONObject(0).getDoubleValue("adjMs"), 1e-4); // factor SS 182 / factor df 2

    String project = postJson("/spc/controlProject/save", new JSONObject()
        .fluentPut("controlProjectName", unique("w7anovap"))).getString("data");
    JSONArray rows = new JSONArray();
    // The last row's empty field1 gives it no level, so it is counted as unused instead of forming
    // a third group.
    String[][] data = {{"1", "A"}, {"2", "A"}, {"3", "A"}, {"7", "B"}, {"9", "B"}, {"8", "B"}, {"5", ""}};
    for (String[] d : data) {
      rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", d[0]).fluentPut("field1", d[1]));
    }
    // saveDataBatch stores every row under the project; queryList then supplies their ids to the
    // analysis.
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", rows).getBoolean("data"));
    List<Long> poolIds = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project))
        .getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("poolDataId")).collect(Collectors.toList());
    JSONObject pool = analyse(new JSONObject().fluentPut("analysisInstrumentName", unique("w7anovapool")).fluentPut("sourceType", "2")
        .fluentPut("controlProjectId", project).fluentPut("poolDataIdList", poolIds).fluentPut("factor", "field1")
        .fluentPut("homoscedasticity", "1"));
    // A = 1, 2, 3 and B = 7, 9, 8 (the row without a level is left out): SSB = 6 * 3² = 54, SSW = 4, F = 54 / 1 = 54
    JSONObject factor = pool.getJSONArray("varianceItemList").getJSONObject(0);
    assertEquals("field1", factor.getString("source"));
    assertEquals("54.0000", factor.getString("adjSs"));
    assertEquals("54.0000", factor.getString("fValue"));
    // Error df: six grouped values minus two levels.
    assertEquals("4", pool.getJSONArray("varianceItemList").getJSONObject(1).getString("numeratorDfValue"));
    assertEquals(1, pool.getJSONObject("analysisVariance").getIntValue("unUsedNumber"));
    assertEquals("A,B", pool.getJSONObject("analysisVariance").getString("factorValue"));
  }

  @Test
  void sheetsAndPoolRowsThatCannotBeAnalysedAreRejected() throws Exception {
    String url = "/spc/analysisVariance/varianceImportExcel";
    // Only level 甲 occurs, so the factor has a single distinct value.
    assertEquals("配方列预测因子必须具有一个以上可区分的值。",
        upload(url, sheet(null, new Object[] {"强度", "配方"}, new Object[] {1, "甲"}, new Object[] {2, "甲"})).getString("msg"));
    // Level 乙 has one value, which counts as a level whose values are all the same.
    assertEquals("无法分析：至少有一个因子水平的所有值相同", upload(url, sheet(null, new Object[] {"强度", "配方"},
        new Object[] {1, "甲"}, new Object[] {2, "甲"}, new Object[] {3, "乙"})).getString("msg"));
    // A single data row is not enough response data.
    assertEquals("强度列中没有足够的数据", upload(url, sheet(null, new Object[] {"强度", "配方"}, new Object[] {1, "甲"})).getString("msg"));
    // The names row holds one name, so the factor column has no field name.
    assertEquals("字段名为空！", upload(url, sheet(null, new Object[] {"强度"}, new Object[] {1, "甲"})).getString("msg"));
    // The non-numeric response x sits at row 3, column 2 counted from 1, and the message names
    // that cell.
    assertTrue(upload(url, sheet(null, new Object[] {"强度", "配方"}, new Object[] {"x", "甲"})).getString("msg").contains("第3行第2列"));

    // pool rows none of which has the factor field: refused before anything is saved
    String project = postJson("/spc/controlProject/save", new JSONObject()
        .fluentPut("controlProjectName", unique("w7anovabad"))).getString("data");
    JSONArray rows = new JSONArray();
    rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", "1"));
    rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", "2"));
    postJson("/spc/dataPool/api/saveDataBatch", rows);
    List<Long> poolIds = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project))
        .getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("poolDataId")).collect(Collectors.toList());
    // No row has field2, so no level can be formed, and the request fails with the same message as
    // a constant level.
    assertEquals("无法分析：至少有一个因子水平的所有值相同", postJson("/spc/analysisVariance/analysisVariance",
        new JSONObject().fluentPut("sourceType", "2").fluentPut("poolDataIdList", poolIds).fluentPut("factor", "field2"))
        .getString("msg"));
  }
}
