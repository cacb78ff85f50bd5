package com.garnedor.spc.core.analysisInstrument.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Histogram: one column of measurements, imported from the filled template, binned with a
 * normal curve scaled to the counts.
 */
class HistogramJobTest extends SpcTestBase {

  /** The downloaded template (title row, header row) with cells written from the given row on. */
  private byte[] template(int startRow, Object[]... rows) throws Exception {
    return fill(download("/spc/histogramChart/downLoadTemplate"), startRow, 0, rows);
  }

  private JSONObject analysis(Long instrumentId, Long fileId) throws Exception {
    return postJson("/spc/histogramChart/analysis", new JSONObject().fluentPut("analysisInstrumentId", instrumentId)
        .fluentPut("analysisInstrumentName", unique("w6hist")).fluentPut("analysisToolType", "7")
        .fluentPut("sourceType", "1").fluentPut("fileId", fileId));
  }

  private JSONObject result(Long id) throws Exception {
    JSONObject form = getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id))
        .getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    return JSONObject.parseObject(form.getJSONObject("histogramChart").getString("histograResult"));
  }

  @Test
  void importedValuesAreBinnedWithANormalCurve() throws Exception {
    Object[][] rows = new Object[11][];
    rows[0] = new Object[] {"厚度"};
    double[] values = {2.1, 2.4, 2.2, 2.8, 2.5, 2.3, 2.6, 2.2, 2.9, 2.4};
    for (int i = 0; i < values.length; i++) {
      rows[i + 1] = new Object[] {values[i]};
    }
    Long fileId = upload("/spc/histogramChart/fileImport", template(1, rows)).getLong("data");
    Long id = analysis(null, fileId).getLong("data");

    JSONObject result = result(id);
    assertEquals("厚度", result.getString("xAxisName"));
    assertEquals(10, result.getIntValue("n"));
    // sum 24.4 / 10; squared deviations sum to 0.624, / 9 -> s = 0.2633
    assertEquals(2.44, result.getDoubleValue("mean"), 1e-9);
    assertEquals(0.2633, result.getDoubleValue("stdDev"), 1e-4);
    // 5 bins (Rice rule) of width 0.2 (range 0.8 / 5 = 0.16 -> 0.2) from 2.1
    JSONArray bins = result.getJSONArray("bins");
    assertEquals(List.of(3, 3, 2, 1, 1), bins.stream().map(b -> ((JSONObject) b).getInteger("count"))
        .collect(Collectors.toList()));
    assertEquals(2.1, bins.getJSONObject(0).getDoubleValue("start"), 1e-9);
    assertEquals(3.1, bins.getJSONObject(4).getDoubleValue("end"), 1e-9);
    // curve peak = n * width / (s * sqrt(2 pi)) = 10 * 0.2 / 0.66 = 3.03
    double peak = result.getJSONArray("normalCurve").stream().mapToDouble(p -> ((JSONObject) p).getDoubleValue("y"))
        .max().getAsDouble();
    assertEquals(3.03, peak, 0.01);

    // one far outlier among 99 values near 10: the curve stays between 0 and its peak n * width / (s * sqrt(2 pi))
    Object[][] spread = new Object[101][];
    spread[0] = new Object[] {"厚度"};
    for (int i = 0; i < 100; i++) {
      spread[i + 1] = new Object[] {i < 99 ? 10 + ((i * 37) % 23 - 11) / 100.0 : 20.0};
    }
    JSONObject outlier = result(analysis(null, upload("/spc/histogramChart/fileImport", template(1, spread)).getLong("data"))
        .getLong("data"));
    JSONObject bin = outlier.getJSONArray("bins").getJSONObject(0);
    double top = 100 * (bin.getDoubleValue("end") - bin.getDoubleValue("start"))
        / (outlier.getDoubleValue("stdDev") * Math.sqrt(2 * Math.PI));
    outlier.getJSONArray("normalCurve").forEach(p -> assertTrue(((JSONObject) p).getDoubleValue("y") >= 0
        && ((JSONObject) p).getDoubleValue("y") <= top + 0.01, p.toString()));

    // ranges in the millions and far below 0.01 get a handful of bins that all hold data
    for (double scale : new double[] {1e6, 1e-5}) {
      Object[][] scaled = new Object[11][];
      scaled[0] = new Object[] {"厚度"};
      for (int i = 0; i < 10; i++) {
        scaled[i + 1] = new Object[] {scale * (1 + 0.8 * i)};
      }
      JSONArray scaledBins = result(analysis(null, upload("/spc/histogramChart/fileImport", template(1, scaled))
          .getLong("data")).getLong("data")).getJSONArray("bins");
      assertTrue(scaledBins.size() <= 20, scale + ": " + scaledBins.size());
      assertTrue(scaledBins.stream().allMatch(b -> ((JSONObject) b).getIntValue("count") <= 2), scaledBins.toString());
    }

    // a re-analysis whose file is no longer cached reads the stored data source
    analysis(id, 1L);
    assertEquals(2.44, result(id).getDoubleValue("mean"), 1e-9);
  }

  @Test
  void headerPlacementColumnCountAndNumbersAreChecked() throws Exception {
    // without a title row the header is row 1 and the data starts at row 2
    byte[] noTitle = template(0, new Object[] {"宽度"}, new Object[] {4.0}, new Object[] {6.0});
    Long fileId = upload("/spc/histogramChart/fileImport", noTitle).getLong("data");
    JSONObject result = result(analysis(null, fileId).getLong("data"));
    assertEquals("宽度", result.getString("xAxisName"));
    assertEquals(5.0, result.getDoubleValue("mean"), 1e-9);

    assertEquals("导入的数据必须是一列", upload("/spc/histogramChart/fileImport",
        template(1, new Object[] {"厚度", "宽度"}, new Object[] {1.0})).getString("msg"));
    assertEquals("第4行数据格式错误，数据必须是数值", upload("/spc/histogramChart/fileImport",
        template(2, new Object[] {1.0}, new Object[] {"abc"})).getString("msg"));
    assertFalse(analysis(null, null).getBoolean("success"));
  }
}
