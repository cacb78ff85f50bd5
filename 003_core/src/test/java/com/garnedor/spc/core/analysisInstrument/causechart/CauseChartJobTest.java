package com.garnedor.spc.core.analysisInstrument.causechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Cause (fishbone) chart: one column of causes per category from the filled template; the
 * categories are split into a top and a bottom half, the first one naming the spine.
 */
class CauseChartJobTest extends SpcTestBase {

  /** The downloaded template with cells written from the given row on (null leaves a cell empty). */
  private byte[] template(int startRow, String[]... rows) throws Exception {
    return fill(download("/spc/causeChart/downLoadTemplate"), startRow, 0, rows);
  }

  private JSONObject analysis(Long instrumentId, Long fileId) throws Exception {
    return postJson("/spc/causeChart/analysis", new JSONObject().fluentPut("analysisInstrumentId", instrumentId)
        .fluentPut("analysisInstrumentName", unique("w6cause")).fluentPut("analysisToolType", "8")
        .fluentPut("sourceType", "1").fluentPut("fileId", fileId));
  }

  private JSONObject result(Long id) throws Exception {
    return JSONObject.parseObject(getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId",
        String.valueOf(id)).getJSONObject("data").getJSONObject("causeChart").getString("causeResult"));
  }

  private static List<String> names(JSONArray side) {
    return side.stream().map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
  }

  @Test
  void causesAreLaidOutPerCategoryOnBothSides() throws Exception {
    // the template's title row and its header row (人 机 料 法 环 测) are kept
    byte[] file = template(2, new String[] {"疲劳", "刀具磨损", "批次差异", "步骤缺失", "温度高", "量具未校准"},
        new String[] {"培训不足", null, "硬度不均", null, "湿度大", null});
    Long id = analysis(null, upload("/spc/causeChart/fileImport", file).getLong("data")).getLong("data");

    JSONObject result = result(id);
    assertEquals("人", result.getJSONArray("spine").getJSONObject(0).getString("text"));
    assertEquals(List.of("人", "机", "料"), names(result.getJSONArray("top")));
    assertEquals(List.of("法", "环", "测"), names(result.getJSONArray("bottom")));
    assertEquals(List.of("疲劳", "培训不足"), result.getJSONArray("top").getJSONObject(0).getJSONArray("causes")
        .toJavaList(String.class));
    assertEquals(List.of("温度高", "湿度大"), result.getJSONArray("bottom").getJSONObject(1).getJSONArray("causes")
        .toJavaList(String.class));

    // a re-analysis whose file is no longer cached rebuilds the chart from the stored data source
    assertEquals(id, analysis(id, 1L).getLong("data"));
    assertEquals(List.of("法", "环", "测"), names(result(id).getJSONArray("bottom")));
  }

  @Test
  void headerWithoutTitleAndEmptyCategoriesAndMissingFile() throws Exception {
    // no title row: row 1 holds the three headers (cells right of them are ignored); the odd one goes
    // to the bottom
    byte[] noTitle = template(0, new String[] {"问题", "设备", "物料"}, new String[] {"a", "b", "c"});
    JSONObject result = result(analysis(null, upload("/spc/causeChart/fileImport", noTitle).getLong("data"))
        .getLong("data"));
    assertEquals(List.of("问题"), names(result.getJSONArray("top")));
    assertEquals(List.of("设备", "物料"), names(result.getJSONArray("bottom")));

    String msg = upload("/spc/causeChart/fileImport", template(2, new String[] {"疲劳"})).getString("msg");
    assertTrue(msg.contains("机"), msg);
    String failed = analysis(null, 1L).getString("msg");
    assertTrue(failed.endsWith("##SPC分析失败"), failed);
    assertEquals("缺少参数", analysis(null, null).getString("msg"));
  }
}
