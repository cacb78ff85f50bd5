/*
 * Drives the boxplot endpoints end to end. A sheet is built from the downloaded template or from a
 * bare workbook and uploaded. The fileId and variable names the import returns feed the analysis
 * request, and the stored groups are read back through the form query. The pool test instead saves
 * rows through the data pool batch endpoint, collects their ids and analyses those ids. Expected
 * quartiles use the position (n+1)p with linear interpolation between neighbours, and fences lie
 * 1.5 IQR beyond Q1 and Q3.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Instrument boxplot: a measurement column grouped by one or two categorical columns, each
 * group giving quartiles, whiskers and outliers; from an imported sheet or from the data pool.
 */
class InstrumentBoxplotJobTest extends SpcTestBase {

  /**
   * A sheet: a title row, then the names row and data rows in columns B..D (null = empty or the
   * template's cell); the template downloaded from templateUrl, or a bare sheet.
   */
  private byte[] sheet(String templateUrl, Object[]... rows) throws Exception {
    // A bare workbook gets the given text as its row-0 title. Either way the caller's rows start
    // at row 1, column 1 (B), so the first row passed is the names row.
    byte[] base = templateUrl == null ? fill(null, 0, "比对箱线图") : download(templateUrl);
    return fill(base, 1, 1, rows);
  }

  private JSONObject analysis(JSONObject dto) throws Exception {
    // Adds the two fields every boxplot request shares; fluentPut changes the caller's object and
    // returns it, so the dto itself is sent.
    return postJson("/spc/instrumentBoxplot/analysis", dto.fluentPut("analysisToolType", "5")
        .fluentPut("changeAnalysisDataSource", "1"));
  }

  private JSONObject form(Long id) throws Exception {
    return getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id)).getJSONObject("data");
  }

  /** The stored groups by "outside/inside" value. */
  private Map<String, JSONObject> groups(Long id) throws Exception {
    // boxplotResult is kept as a JSON string inside the form, so it is parsed a second time.
    JSONArray result = JSON.parseArray(form(id).getJSONObject("instrumentBoxplot").getString("boxplotResult"));
    // Keys join outside and inside values with "/". String concatenation turns a missing outside
    // value into "null", which is why one-variable groups read "null/A". toMap would throw on a
    // repeated key, so each combination must appear once.
    return result.stream().map(JSONObject.class::cast).collect(Collectors.toMap(
        g -> g.getString("xOutsideValue") + "/" + g.getString("xInsideValue"), g -> g));
  }

  @Test
  void importedSheetIsGroupedByTwoVariablesWithQuartilesWhiskersAndOutliers() throws Exception {
    // Twenty rows: the names row, ten A/M1 rows and nine B rows.
    Object[][] rows = new Object[20][];
    rows[0] = new Object[] {null, "班次", "机台"}; // B2 is filled with the project name
    for (int i = 1; i <= 9; i++) {
      rows[i] = new Object[] {i, "A", "M1"};
    }
    // 30 lies above the upper fence of 16.5, so it must come back as the group's only outlier.
    rows[10] = new Object[] {30, "A", "M1"};
    double[] bm2 = {5, 8, 5, 7, 6, 5, 12, 13, 11};
    for (int i = 0; i < bm2.length; i++) {
      // The first six B values (5, 8, 5, 7, 6, 5) go to M2 and the last three (12, 13, 11) to M1,
      // giving B/M1 three values.
      rows[11 + i] = new Object[] {bm2[i], "B", i < 6 ? "M2" : "M1"};
    }
    // The project name in the URL fills B2, so the import reports it as the continuous variable.
    JSONObject imported = upload("/spc/instrumentBoxplot/instrumentBoxplotImportExcel",
        sheet("/spc/instrumentBoxplot/downLoadInstrumentBoxplotTemplate?controlProjectName=厚度", rows)).getJSONObject("data");
    assertEquals("厚度", imported.getString("continuousVariable"));
    assertEquals(List.of("班次", "机台"), imported.getJSONArray("categoricalVariableList").toJavaList(String.class));

    Long id = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w7box")).fluentPut("sourceType", "1")
        .fluentPut("fileId", imported.getLong("fileId")).fluentPut("continuousVariable", "厚度")
        .fluentPut("categoricalVariableList", List.of("班次", "机台"))).getLong("data");
    assertEquals("0", form(id).getString("analysisStatus"));
    Map<String, JSONObject> groups = groups(id);
    // Two shifts times two machines give four combinations, the empty A/M2 included.
    assertEquals(4, groups.size());
    // A/M1 = 1..9, 30: Q1 at (n+1)/4 = 2.75 -> 2.75, Q3 at 8.25 -> 8.25, IQR 5.5, fences -5.5 and 16.5
    JSONObject am1 = groups.get("A/M1").getJSONObject("boxplotGroup");
    assertEquals("2.7500", am1.getString("q1"));
    assertEquals("5.5000", am1.getString("q2"));
    assertEquals("8.2500", am1.getString("q3"));
    assertEquals("5.5000", am1.getString("iQR"));
    // Whiskers are the most extreme values inside the fences, 1 and 9. The mean is (45 + 30) / 10
    // = 7.5, and the median is the midpoint of 5 and 6.
    assertEquals("1", am1.getString("lowerWhisker"));
    assertEquals("9", am1.getString("upperWhisker"));
    assertEquals("30", am1.getString("outliers"));
    assertEquals("7.5000", am1.getString("avgValue"));
    // B/M2 = 5, 5, 5, 6, 7, 8: Q1 at 1.75 -> 5, Q3 at 5.25 -> 7.25
    JSONObject bm2g = groups.get("B/M2").getJSONObject("boxplotGroup");
    // IQR 2.25 puts the fences at 1.625 and 10.625, so every value is inside and no outliers are
    // stored.
    assertEquals("5.0000", bm2g.getString("q1"));
    assertEquals("7.2500", bm2g.getString("q3"));
    assertNull(bm2g.get("outliers"));
    // the combination A/M2 has no data: it is kept, without a box
    assertNull(groups.get("A/M2").get("boxplotGroup"));
    // B/M1 holds 12, 13 and 11.
    assertEquals(3, groups.get("B/M1").getJSONObject("boxplotGroup").getIntValue("n"));
  }

  @Test
  void poolDataIsGroupedByAPoolField() throws Exception {
    // The new project id comes back as a string and is used as such in the pool rows.
    String project = postJson("/spc/controlProject/save", new JSONObject()
        .fluentPut("controlProjectName", unique("w7boxp"))).getString("data");
    JSONArray rows = new JSONArray();
    String[][] data = {{"4", "A"}, {"8", "A"}, {"15", "A"}, {"16", "A"}, {"23", "A"}, {"42", "A"},
        {"1", "B"}, {"2", "B"}, {"3", "B"}, {"4", "B"}};
    for (String[] d : data) {
      rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", d[0]).fluentPut("field1", d[1]));
    }
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", rows).getBoolean("data"));
    // The query lists the project's rows; only their ids are kept for the analysis.
    List<Long> poolIds = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project))
        .getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("poolDataId")).collect(Collectors.toList());

    Long id = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w7boxpool")).fluentPut("sourceType", "2")
        .fluentPut("controlProjectId", project).fluentPut("poolDataIdList", poolIds)
        .fluentPut("continuousVariable", "sampleValue").fluentPut("categoricalVariableList", List.of("field1"))).getLong("data");
    // All ten saved ids are stored with the instrument.
    assertEquals(10, form(id).getJSONArray("poolDataIdList").size());
    Map<String, JSONObject> groups = groups(id);
    // A = 4, 8, 15, 16, 23, 42: Q1 = 4 + 0.75 * 4 = 7, Q3 = 23 + 0.25 * 19 = 27.75, upper fence 58.875
    JSONObject a = groups.get("null/A").getJSONObject("boxplotGroup");
    assertEquals("7.0000", a.getString("q1"));
    // The median of six values is the mean of 15 and 16, and the mean is 108 / 6 = 18.
    assertEquals("15.5000", a.getString("q2"));
    assertEquals("27.7500", a.getString("q3"));
    // 42 is below the 58.875 fence, so it is the upper whisker and not an outlier.
    assertEquals("42", a.getString("upperWhisker"));
    assertEquals("18.0000", a.getString("avgValue"));
    // B = 1..4: Q1 at 1.25 -> 1.25, Q3 at 3.75 -> 3.75
    assertEquals("1.2500", groups.get("null/B").getJSONObject("boxplotGroup").getString("q1"));

    // a pool value that is no number stops the analysis before anything is saved
    rows = new JSONArray();
    // A sample value "x" that cannot be read as a number, under a new category C.
    rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", "x").fluentPut("field1", "C"));
    postJson("/spc/dataPool/api/saveDataBatch", rows);
    List<Long> all = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project))
        .getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("poolDataId")).collect(Collectors.toList());
    // The id list now includes the non-numeric row.
    JSONObject bad = analysis(new JSONObject().fluentPut("sourceType", "2").fluentPut("poolDataIdList", all)
        .fluentPut("categoricalVariableList", List.of("field1")));
    assertTrue(bad.getString("msg").contains("数据源样本值格式错误"), bad.getString("msg"));
  }

  @Test
  void sheetsWithoutNamesRowsOrNumbersAreRejected() throws Exception {
    String url = "/spc/instrumentBoxplot/instrumentBoxplotImportExcel";
    // Names sit in B2:C2 and "abc" in B3, so the message cites row 3 column 2, counting from 1
    // with column A as 1.
    assertTrue(upload(url, sheet(null, new Object[] {"厚度", "班次"}, new Object[] {"abc", "A"})).getString("msg")
        .contains("第3行第2列数据格式错误"));
    // A names row with only the measurement name and no categorical name is refused.
    assertEquals("B1B2 字段名不能同时为空！", upload(url, sheet(null, new Object[] {"厚度"}, new Object[] {1})).getString("msg"));
    // A categorical name without a measurement name is refused too.
    assertEquals("A1字段名为空！", upload(url, sheet(null, new Object[] {null, "班次"}, new Object[] {1, "A"})).getString("msg"));
    // Only the title row is written, so the names row is missing.
    JSONObject onlyTitle = upload(url, sheet(null));
    assertFalse(onlyTitle.getBoolean("success"));
    assertEquals("上传的Excel模板数据不完整，缺少必要行！", onlyTitle.getString("msg"));
  }
}
