/*
 * Tests scatter chart import and regression. Sheets are built with fill, either on the downloaded
 * template or on a bare workbook. Each is uploaded for a fileId, analysed with a regressionType,
 * and the stored scatterResult is parsed back from the form query. Expected coefficients come from
 * hand-summed least squares, or from data generated exactly by a polynomial so that R² must be 1.
 * One test overwrites the import's cache entry to force a fallback to stored pairs and then a
 * failure; another checks the import's messages for short, incomplete, non-numeric and
 * three-column sheets.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Scatter chart: X/Y pairs are imported (downloaded template or a bare sheet) and fitted by a
 * polynomial regression with its R².
 */
class ScatterChartJobTest extends SpcTestBase {

  private static byte[] sheet(Object[]... rows) throws Exception {
    // No base workbook: rows are written from the first row and first column, so the first row
    // passed is the header.
    return fill(null, 0, 0, rows);
  }

  /** n pairs (x, f(x)) as sheet rows. */
  private static Object[][] pairs(int n, java.util.function.IntToDoubleFunction f) {
    // x runs from 1 to n, so row i holds x = i + 1.
    Object[][] rows = new Object[n][];
    for (int i = 0; i < n; i++) {
      rows[i] = new Object[] {i + 1, f.applyAsDouble(i + 1)};
    }
    return rows;
  }

  private JSONObject analysis(JSONObject dto) throws Exception {
    // Every call is tool type "6" with file source "1"; callers add the rest.
    return postJson("/spc/scatterChart/analysis", dto.fluentPut("analysisToolType", "6").fluentPut("sourceType", "1"));
  }

  private JSONObject form(Long id) throws Exception {
    return getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id)).getJSONObject("data");
  }

  private JSONObject result(Long id) throws Exception {
    // The result is stored as a JSON string and parsed again.
    return JSON.parseObject(form(id).getJSONObject("scatterChart").getString("scatterResult"));
  }

  @Test
  void filledTemplateIsFittedByALeastSquaresLine() throws Exception {
    byte[] template = download("/spc/scatterChart/downLoadTemplate");
    // Odd x get +0.5 and even x −0.5 around y = 2x + 1, so the fit is close to slope 2 but not
    // exact.
    Object[][] rows = pairs(32, x -> 2 * x + 1 + (x % 2 == 1 ? 0.5 : -0.5));
    Object[][] named = new Object[33][];
    named[0] = new Object[] {"温度", "硬度"};
    System.arraycopy(rows, 0, named, 1, 32);
    // the template's names row is row 2; the data go from row 3
    byte[] file = fill(template, 1, 0, named);
    Long fileId = upload("/spc/scatterChart/fileImport", file).getLong("data");
    Long id = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w7scatter"))
        .fluentPut("fileId", fileId).fluentPut("regressionType", "1")).getLong("data");
    assertEquals("0", form(id).getString("analysisStatus"));

    // by hand: b = Sxy / Sxx, a = ybar - b * xbar, R² = Sxy² / (Sxx * Syy)
    double n = rows.length, sx = 0, sy = 0, sxx = 0, sxy = 0, syy = 0;
    for (Object[] r : rows) {
      double x = ((Number) r[0]).doubleValue(), y = ((Number) r[1]).doubleValue();
      sx += x; sy += y; sxx += x * x; sxy += x * y; syy += y * y;
    }
    // Centred sums, for example lxx = 11440 − 528² / 32 = 2728 for x = 1..32.
    double lxx = sxx - sx * sx / n, lxy = sxy - sx * sy / n, lyy = syy - sy * sy / n;
    double b = lxy / lxx, a = sy / n - b * sx / n;
    JSONObject result = result(id);
    JSONArray coefficients = result.getJSONArray("coefficients");
    // Coefficients come in ascending power order, constant first.
    assertEquals(a, coefficients.getDoubleValue(0), 1e-6); // 1.0483871
    assertEquals(b, coefficients.getDoubleValue(1), 1e-6); // 1.9970674
    assertEquals(lxy * lxy / (lxx * lyy), result.getDoubleValue("rSq"), 1e-8); // 0.9992674
    assertEquals("温度", result.getString("xAxisName"));
    assertEquals("硬度", result.getString("yAxisName"));
    // lastData keeps all 32 imported values.
    assertEquals(32, result.getJSONObject("lastData").getJSONArray("y").size());
    JSONArray points = result.getJSONArray("regressionPoints");
    assertEquals(101, points.size());
    // The last of the 101 curve points sits at x = 32, the largest imported x.
    assertEquals(a + 32 * b, points.getJSONObject(100).getDoubleValue("y"), 1e-6);

    // calendar years as x: the cubic through the points is found, expanded about x = 0
    Object[][] years = new Object[41][];
    years[0] = new Object[] {"年", "产量"};
    for (int i = 1; i <= 40; i++) {
      // t = i − 10 equals x − 2000 for x = 1990 + i, so expanding the cubic about x = 0 gives the
      // large coefficients below.
      double t = i - 10;
      years[i] = new Object[] {1990 + i, 5 + 0.25 * t - 0.5 * t * t + 0.01 * t * t * t};
    }
    Long cubicId = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w7years")).fluentPut("regressionType", "3")
        .fluentPut("fileId", upload("/spc/scatterChart/fileImport", sheet(years)).getLong("data"))).getLong("data");
    JSONArray cubic = result(cubicId).getJSONArray("coefficients");
    // 5 - 0.25·2000 - 0.5·2000² - 0.01·2000³, 0.25 + 2000 + 0.03·2000², -0.5 - 0.03·2000, 0.01
    assertEquals(List.of(-82000495.0, 122000.25, -60.5, 0.01), cubic.stream()
        .map(v -> Math.round(((Number) v).doubleValue() * 1e6) / 1e6).collect(Collectors.toList()));
    // The data lie exactly on a cubic, so R² is 1.
    assertEquals(1, result(cubicId).getDoubleValue("rSq"), 1e-8);
  }

  @Test
  void headerInFirstRowAndAReanalysisFromTheStoredDataSource() throws Exception {
    // Thirty points, the smallest count the import accepts, lying exactly on x² − 2x + 3.
    Object[][] rows = pairs(30, x -> x * x - 2 * x + 3);
    Object[][] all = new Object[31][];
    all[0] = new Object[] {"长", "宽"};
    System.arraycopy(rows, 0, all, 1, 30);
    Long fileId = upload("/spc/scatterChart/fileImport", sheet(all)).getLong("data");
    Long id = analysis(new JSONObject().fluentPut("analysisInstrumentName", unique("w7scatter2"))
        .fluentPut("fileId", fileId).fluentPut("regressionType", "1")).getLong("data");
    assertEquals("长", result(id).getString("xAxisName"));

    // once the import has left the cache, an edit without a new file reads the stored pairs
    DefaultCacheUtil.put("scatterChartImport" + fileId, "expired");
    // Quadratic fit with fileChange false: the stored pairs give coefficients 3, −2, 1 in
    // ascending order.
    analysis(new JSONObject().fluentPut("analysisInstrumentId", id).fluentPut("analysisInstrumentName", "q")
        .fluentPut("fileId", fileId).fluentPut("fileChange", false).fluentPut("regressionType", "2"));
    JSONObject result = result(id);
    JSONArray c = result.getJSONArray("coefficients");
    assertEquals(3, c.getDoubleValue(0), 1e-4);
    assertEquals(-2, c.getDoubleValue(1), 1e-4);
    assertEquals(1, c.getDoubleValue(2), 1e-6);
    assertEquals(1, result.getDoubleValue("rSq"), 1e-8);
    assertEquals(30, result.getJSONObject("lastData").getJSONArray("x").size());

    // a changed file that is no longer cached cannot be analysed
    String msg = analysis(new JSONObject().fluentPut("analysisInstrumentId", id).fluentPut("fileId", fileId)
        .fluentPut("fileChange", true)).getString("msg");
    // A failed analysis returns the instrument id before "##"; the instrument keeps status "1" and
    // the reason in analysisResult.
    assertEquals(id + "##SPC分析失败", msg);
    assertEquals("1", form(id).getString("analysisStatus"));
    assertTrue(form(id).getString("analysisResult").contains("导入数据为空"));
  }

  @Test
  void badSheetsAndAMissingFileAreRejected() throws Exception {
    // Without a fileId the request lacks a required parameter.
    assertEquals("缺少参数", analysis(new JSONObject().fluentPut("analysisInstrumentName", "x")).getString("msg"));
    // 29 pairs are one short of the 30 required.
    assertEquals("请上传至少30条数据", upload("/spc/scatterChart/fileImport",
        sheet(pairs(29, x -> x))).getString("msg"));

    // A one-cell note row, the X/Y names row and 30 pairs; array index 4 is sheet row 5, the row
    // the messages cite.
    Object[][] rows = new Object[32][];
    rows[0] = new Object[] {"说明"};
    rows[1] = new Object[] {"X", "Y"};
    System.arraycopy(pairs(30, x -> x), 0, rows, 2, 30);
    rows[4] = new Object[] {7, null};
    assertEquals("第5行数据不完整，X变量和Y变量必须成对填写", upload("/spc/scatterChart/fileImport", sheet(rows)).getString("msg"));
    rows[4] = new Object[] {7, "abc"};
    assertEquals("第5行数据格式错误，X变量和Y变量必须是数值", upload("/spc/scatterChart/fileImport", sheet(rows)).getString("msg"));
    rows[4] = new Object[] {7, 7};
    // A third name in the names row breaks the two-column rule.
    rows[1] = new Object[] {"X", "Y", "Z"};
    assertEquals("导入的数据必须是两列", upload("/spc/scatterChart/fileImport", sheet(rows)).getString("msg"));
  }
}
