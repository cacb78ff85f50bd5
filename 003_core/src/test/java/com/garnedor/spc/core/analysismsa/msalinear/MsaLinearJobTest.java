/*
 * Tests the gage linearity and bias study through its web endpoints. importRows fills the
 * downloaded template with pipe-separated part, measurement and reference rows and uploads it.
 * analyse posts the analysis for the uploaded file id and reads the stored form back. The form
 * must report status "0" and the three data headers before its msaLinear block is returned. One
 * test traces the regression, linearity and per-reference t test for three reference values. The
 * other covers two parts, which skips the regression, and import rows that are rejected.
 */
package com.garnedor.spc.core.analysismsa.msalinear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Gage linearity and bias: parts with reference values measured repeatedly; the bias is
 * regressed on the reference, and each reference gets its mean bias and t test.
 */
class MsaLinearJobTest extends SpcTestBase {

  /**
   * Answers the raw upload response, so callers can read either the new file id from "data" or a
   * rejection from "msg".
   */
  private JSONObject importRows(String... rows) throws Exception {
    byte[] template = download("/spc/msaLinear/downLoadMsaLinearTemplate");
    return upload("/spc/msaLinear/msaLinearImportExcel", fill(template, 2, rows));
  }

  /**
   * Runs the import itself, so every analysis works on a freshly uploaded file, and the process
   * variation of 6 here is the base for every percentage asserted below.
   */
  private JSONObject analyse(String estimateMethod, String... rows) throws Exception {
    Long id = postJson("/spc/msaLinear/analysis", new JSONObject().fluentPut("analysisMsaName", unique("w8lin"))
        .fluentPut("analysisType", "2").fluentPut("sourceType", "1").fluentPut("fileId", importRows(rows).getLong("data"))
        .fluentPut("estimateMethod", estimateMethod).fluentPut("processVariation", "6")
        .fluentPut("changeAnalysisDataSource", "1")).getLong("data");
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(id)).getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    assertEquals(List.of("部件", "测量值", "参考值"), form.getJSONArray("msaDataHeaders"));
    return form.getJSONObject("msaLinear");
  }

  @Test
  void biasIsRegressedOnTheReferenceValues() throws Exception {
    JSONObject linear = analyse("1", "P1|2.1|2", "P1|2.3|2", "P2|6.3|6", "P2|6.5|6", "P3|10.5|10", "P3|10.7|10");
    // biases 0.1 0.3 | 0.3 0.5 | 0.5 0.7: means 0.2, 0.4, 0.6 on x 2, 6, 10 -> slope 0.05, constant 0.1
    JSONArray fit = JSONArray.parseArray(linear.getString("lineMeasuring"));
    assertEquals("0.1000", fit.getJSONObject(0).getString("coefficient"));
    assertEquals("0.0500", fit.getJSONObject(1).getString("coefficient"));
    // residuals +-0.1: S = sqrt(0.06 / 4); Sxx = 64 -> se(slope) = S / 8; R^2 = 1 - 0.06 / 0.22
    assertEquals("0.1225", linear.getString("sValue"));
    assertEquals("0.0153", fit.getJSONObject(1).getString("coefficientStandardError"));
    // R squared is given as a percentage: 1 - 0.06 / 0.22 = 0.7273, shown as 72.73.
    assertEquals("72.73", linear.getString("rsqValue"));
    // linearity = |slope| * process variation 6
    assertEquals("0.3000", linear.getString("line"));
    // Percentages are relative to the process variation of 6: 0.3 / 6 = 5.00 %, and the average
    // bias 0.4 / 6 = 6.6667 % asserted below.
    assertEquals("5.00", linear.getString("linePercentage"));
    // rows by numeric reference after the average; reference 2: t = 0.2 / (0.1414 / sqrt 2) = 2 on 1 df
    JSONArray bias = JSONArray.parseArray(linear.getString("measuringBias"));
    assertEquals(List.of("平均", "2", "6", "10"), bias.stream().map(b -> ((JSONObject) b).getString("referenceValue")).toList());
    assertEquals("0.4000", bias.getJSONObject(0).getString("biasLine"));
    assertEquals("6.6667", bias.getJSONObject(0).getString("biasPercentage"));
    // Two-sided p for t = 2 on 1 df is 1 - (2 / pi) * atan 2 = 0.2952.
    assertEquals("0.2952", bias.getJSONObject(1).getString("pValue"));
  }

  @Test
  void fewPartsSkipTheRegressionAndReferencesMustAgree() throws Exception {
    JSONObject twoParts = analyse("0", "P1|2.1|2", "P1|2.3|2", "P2|6.3|6", "P2|6.5|6");
    // With only two parts, measuringBias still holds the average row plus one row per reference, 3
    // in all.
    assertEquals("1", twoParts.getString("isMissPart"));
    assertNull(twoParts.getString("lineMeasuring"));
    assertEquals(3, JSONArray.parseArray(twoParts.getString("measuringBias")).size());

    // The third data row is reported as row 5, consistent with data starting at the third sheet
    // row. The reference 3 given there for P1 clashes with the reference 2 on its first row.
    String msg = importRows("P1|2.1|2", "P2|6.3|6", "P1|2.2|3").getString("msg");
    assertTrue(msg.startsWith("特定部件的参考值必须相同") && msg.contains("第5行：部件号P1的参考值不一致"), msg);
    assertEquals("无有效分析数据，请重新检查数据", importRows("P1||2").getString("msg"));
  }
}
