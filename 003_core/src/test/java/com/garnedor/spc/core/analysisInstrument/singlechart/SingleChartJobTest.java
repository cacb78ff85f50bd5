/*
 * Tests the single-value chart. The template is filled from column B, imported for a fileId and
 * variable names, and analysed with a confidence level; the stored groups are parsed from the
 * form. Each group is checked as mean ± t(1 − α/2, n − 1)·s/√n, and a one-value group collapses to
 * that value. The pool test saves rows, analyses them by id, then re-analyses with a shorter id
 * list and a lower level to show the stored rows are reused. Further cases cover reference lines
 * stored comma-joined, missing parameters, bad headers and text cells.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Single-value chart: the downloaded template filled with measurements is imported and
 * analysed per group (mean and t confidence interval), from a file or from the data pool.
 */
class SingleChartJobTest extends SpcTestBase {

  /** The downloaded template with rows written from the given start row (columns from B). */
  private byte[] template(int startRow, Object[]... rows) throws Exception {
    // The project name "p" goes in the URL; rows are written from column 1 (B).
    return fill(download("/spc/singleChart/downLoadTemplate?controlProjectName=p"), startRow, 1, rows);
  }

  private JSONObject analysis(JSONObject dto) throws Exception {
    // Only the tool type is fixed here; each caller sets its own sourceType.
    return postJson("/spc/singleChart/analysis", dto.fluentPut("analysisToolType", "3"));
  }

  private JSONObject form(Long id) throws Exception {
    return getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id))
        .getJSONObject("data");
  }

  private static JSONArray cells(JSONObject form) {
    // singleResult is a JSON string nested in the form, so it is parsed again.
    return JSON.parseArray(form.getJSONObject("singleChart").getString("singleResult"));
  }

  @Test
  void importedWorkbookIsAnalysedPerGroupAndReferenceLinesAreStored() throws Exception {
    // The names row goes in the template's second row with six data rows below; A/M1 gets 10.1 and
    // 10.6.
    byte[] file = template(1, new Object[] {"直径", "班次", "机台"}, new Object[] {10.1, "A", "M1"},
        new Object[] {10.3, "A", "M2"}, new Object[] {9.8, "B", "M1"}, new Object[] {10.6, "A", "M1"},
        new Object[] {10.0, "B", "M2"}, new Object[] {9.9, "B", "M2"});
    JSONObject imported = upload("/spc/singleChart/fileImport", file).getJSONObject("data");
    assertEquals("直径", imported.getString("continuousVariable"));
    assertEquals(List.of("班次", "机台"), imported.getJSONArray("categoricalVariableList").toJavaList(String.class));

    String name = unique("w6single");
    Long id = analysis(new JSONObject().fluentPut("analysisInstrumentName", name).fluentPut("sourceType", "1")
        .fluentPut("fileId", imported.getLong("fileId")).fluentPut("continuousVariable", "直径")
        .fluentPut("categoricalVariableList", List.of("班次", "机台")).fluentPut("confidenceLevel", 95))
        .getLong("data");
    JSONObject form = form(id);
    assertEquals("0", form.getString("analysisStatus"));
    JSONArray groups = cells(form);
    assertEquals("A", groups.getJSONObject(0).getString("xOutsideValue"));
    // A/M1 = 10.1, 10.6: mean 10.35, s = 0.35355, t(0.975, 1) = 12.7062 -> 10.35 +- 3.1766
    JSONObject am1 = groups.getJSONObject(0).getJSONArray("singleResult").getJSONObject(0);
    assertEquals(List.of("10.1", "10.6"), am1.getJSONArray("yValue").toJavaList(String.class));
    assertEquals("10.3500", am1.getString("avgValue"));
    // se = 0.35355 / √2 = 0.25, and 10.35 + 12.7062 · 0.25 = 13.5266.
    assertEquals("13.5266", am1.getString("confidenceUp"));
    assertEquals("7.1734", am1.getString("confidenceLow"));
    // B/M1 holds one value: the interval collapses to it
    JSONObject bm1 = groups.getJSONObject(1).getJSONArray("singleResult").getJSONObject(0);
    // With n = 1 there is no spread to use, so the bound equals the value.
    assertEquals("9.8000", bm1.getString("confidenceUp"));

    Long singleId = form.getJSONObject("singleChart").getLong("singleId");
    // The stored lines read back joined by commas, as "10,11".
    assertTrue(postJson("/spc/singleChart/setRefLines", new JSONObject().fluentPut("singleId", singleId)
        .fluentPut("referenceLines", List.of(10, 11))).getBoolean("data"));
    assertEquals("10,11", form(id).getJSONObject("singleChart").getString("referenceLines"));
  }

  @Test
  void poolDataIsAnalysedAndAReanalysisWithoutNewSourceReadsTheStoredData() throws Exception {
    // dataType "0" with subgroup size 1.
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName",
        unique("w6sp")).fluentPut("dataType", "0").fluentPut("subgroupSize", 1)).getString("data");
    JSONArray rows = new JSONArray();
    String[][] data = {{"5.1", "L1"}, {"5.5", "L1"}, {"4.9", "L2"}, {"4.7", "L2"}, {"4.8", "L2"}};
    for (int i = 0; i < data.length; i++) {
      // Each row gets its own detect time and a field1 group label.
      rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", data[i][0])
          .fluentPut("field1", data[i][1]).fluentPut("detectTime", "2024-01-0" + (i + 1) + " 08:00:00"));
    }
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", rows).getBoolean("data"));
    List<Long> poolIds = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project))
        .getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("poolDataId")).collect(Collectors.toList());
    assertEquals(5, poolIds.size());

    JSONObject dto = new JSONObject().fluentPut("analysisInstrumentName", unique("w6singlepool"))
        .fluentPut("sourceType", "2").fluentPut("controlProjectId", project).fluentPut("poolDataIdList", poolIds)
        .fluentPut("continuousVariable", "sampleValue").fluentPut("categoricalVariableList", List.of("field1"))
        .fluentPut("confidenceLevel", 95);
    Long id = analysis(dto).getLong("data");
    JSONObject form = form(id);
    assertEquals(project, form.getString("controlProjectId"));
    // Both lists are sorted first, since the stored order is not fixed.
    assertEquals(poolIds.stream().sorted().collect(Collectors.toList()),
        form.getJSONArray("poolDataIdList").toJavaList(Long.class).stream().sorted().collect(Collectors.toList()));
    // With one categorical variable each group has a single cell at index 0, keyed here by its
    // outside value.
    Map<String, JSONObject> byGroup = cells(form).stream().map(o -> (JSONObject) o).collect(Collectors.toMap(
        g -> g.getString("xOutsideValue"), g -> g.getJSONArray("singleResult").getJSONObject(0)));
    // L2 = 4.9, 4.7, 4.8: mean 4.8, s = 0.1, t(0.975, 2) = 4.3027 -> 4.8 +- 0.2484
    assertEquals("4.8000", byGroup.get("L2").getString("avgValue"));
    // se = 0.1 / √3 = 0.0577, so the half-width is 4.3027 · 0.0577 = 0.2484.
    assertEquals("5.0484", byGroup.get("L2").getString("confidenceUp"));

    // editing without changeDataSource ignores the new id list and reanalyses the stored rows
    analysis(dto.fluentPut("analysisInstrumentId", id).fluentPut("poolDataIdList", poolIds.subList(0, 1))
        .fluentPut("confidenceLevel", 90));
    JSONObject l1 = cells(form(id)).stream().map(o -> (JSONObject) o)
        .filter(g -> "L1".equals(g.getString("xOutsideValue"))).findFirst().get()
        .getJSONArray("singleResult").getJSONObject(0);
    // L1 = 5.1, 5.5: mean 5.3, se 0.2, t(0.95, 1) = 6.3138 -> 5.3 + 1.2628
    assertEquals("6.5628", l1.getString("confidenceUp"));
  }

  @Test
  void missingParametersHeadersAndDataAreRejected() throws Exception {
    // A file source and a pool source, each without the other required fields, both get the
    // missing-parameter message.
    assertEquals("缺少参数", analysis(new JSONObject().fluentPut("sourceType", "1").fluentPut("fileId", 1))
        .getString("msg"));
    assertEquals("缺少参数", analysis(new JSONObject().fluentPut("sourceType", "2").fluentPut("confidenceLevel", 95))
        .getString("msg"));
    // A singleId without referenceLines is refused.
    assertFalse(postJson("/spc/singleChart/setRefLines", new JSONObject().fluentPut("singleId", 1))
        .getBoolean("success"));

    // no categorical header: the import is refused
    byte[] noGroup = template(1, new Object[] {"直径", "", ""}, new Object[] {10.1});
    assertFalse(upload("/spc/singleChart/fileImport", noGroup).getBoolean("success"));
    // a text measurement is reported with its cell
    byte[] text = template(1, new Object[] {"直径", "班次", ""}, new Object[] {"abc", "A"});
    // "abc" in B3 is cited as row 3 column 2.
    assertTrue(upload("/spc/singleChart/fileImport", text).getString("msg").contains("第3行第2列"));

    // a new analysis whose file is not imported fails, and the instrument is kept as failed
    String msg = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w6fail"))
        .fluentPut("sourceType", "1").fluentPut("fileId", 1).fluentPut("confidenceLevel", 95)).getString("msg");
    // The id is the text before "##" in the failure message, and the stored instrument has status
    // "1".
    assertEquals("1", form(Long.valueOf(msg.substring(0, msg.indexOf("##")))).getString("analysisStatus"));
  }
}
