package com.garnedor.spc.core.analysisInstrument.paretochart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Pareto chart: defect counts (optionally weighted) from the filled template, merged per
 * defect, sorted by count with percentages and cumulative percentages.
 */
class ParetoChartJobTest extends SpcTestBase {

  /** The template of the given type, its header row kept, with the data rows written below it. */
  private byte[] template(String type, Object[]... rows) throws Exception {
    return fill(download("/spc/paretoChart/downLoadTemplate?paretoType=" + type), 1, 0, rows);
  }

  private JSONArray analyse(String type, byte[] file) throws Exception {
    Object fileId = upload("/spc/paretoChart/fileImport", file, "paretoType", type).get("data");
    // ids travel as JSON strings, so a browser keeps every digit when it sends one back
    assertTrue(fileId instanceof String);
    Long id = postJson("/spc/paretoChart/analysis", new JSONObject().fluentPut("analysisInstrumentName",
        unique("w6pareto")).fluentPut("analysisToolType", "2").fluentPut("sourceType", "1")
        .fluentPut("paretoType", type).fluentPut("fileId", fileId)).getLong("data");
    JSONObject chart = getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id))
        .getJSONObject("data").getJSONObject("paretoChart");
    assertEquals(type, chart.getString("paretoType"));
    return JSON.parseArray(chart.getString("paretoResult"));
  }

  private static List<String> column(JSONArray result, String key) {
    return result.stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
  }

  @Test
  void defectsAreMergedSortedAndAccumulated() throws Exception {
    JSONArray result = analyse("0", template("0", new Object[] {"划痕", 12}, new Object[] {"气泡", 30},
        new Object[] {"变形", 8}, new Object[] {"划痕", 5}, new Object[] {"色差", 15}));
    assertEquals(List.of("气泡", "划痕", "色差", "变形"), column(result, "defectItem"));
    assertEquals(List.of("30", "17", "15", "8"), column(result, "frequency"));
    // total 70: 30/70 = 42.86 %, (30+17)/70 = 67.14 %, (30+17+15)/70 = 88.57 %
    assertEquals(List.of("42.86", "24.29", "21.43", "11.43"), column(result, "percentage"));
    assertEquals(List.of("42.86", "67.14", "88.57", "100.00"), column(result, "accumulate"));
  }

  @Test
  void weightedCountsTiesAndBadInputs() throws Exception {
    // weighted: 8 x 3 = 24, 30 x 0.5 = 15, 12 x 1.25 = 15; the tie is ordered by name
    JSONArray result = analyse("1", template("1", new Object[] {"划痕", 12, 1.25},
        new Object[] {"气泡", 30, 0.5}, new Object[] {"变形", 8, 3}));
    assertEquals(List.of("变形", "划痕", "气泡"), column(result, "defectItem"));
    assertEquals(List.of("44.44", "72.22", "100.00"), column(result, "accumulate"));

    // the plain template has no weight column, so a weighted import of it misses a header
    assertFalse(upload("/spc/paretoChart/fileImport", template("0", new Object[] {"划痕", 1}), "paretoType", "1")
        .getBoolean("success"));
    assertEquals("导入模板存在以下错误，请修正：\n第2行第2列数据格式错误。", upload("/spc/paretoChart/fileImport",
        template("0", new Object[] {"划痕", -2}), "paretoType", "0").getString("msg"));
    assertEquals("缺少参数", postJson("/spc/paretoChart/analysis", new JSONObject().fluentPut("paretoType", "0"))
        .getString("msg"));
  }
}
