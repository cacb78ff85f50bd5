/*
 * Tests the type 1 gage study. importValues uploads one column of values through the template and
 * returns the file id. analysis posts a study against a reference of 9.95, with tolerance 2, an
 * upper limit of 10.5 and a 20 % factor. Its analysisMsaId is null for a new study or the id of
 * one being edited. result reads the stored msaType1 block after checking status "0". The tests
 * trace mean, sd, bias, the t test, Cg and Cgk, then cover a one-sided tolerance, an edit, and
 * rejected input that still stores a failed study.
 */
package com.garnedor.spc.core.analysismsa.msatype1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import org.junit.jupiter.api.Test;

/**
 * Type 1 gage study: one column of repeated measurements of a reference part, imported from
 * the template; bias, its t test, Cg and Cgk.
 */
class MsaType1JobTest extends SpcTestBase {

  /**
   * Unlike the other helpers, this one answers only the file id, so an import rejection cannot be
   * read through it.
   */
  private Long importValues(String... values) throws Exception {
    byte[] template = download("/spc/msaType1/downLoadTemplate");
    return upload("/spc/msaType1/fileImport", fill(template, 1, values)).getLong("data");
  }

  /**
   * Answers the raw response. Its "data" is the study id on success, and its "msg" begins with the
   * id followed by "##" on failure.
   */
  private JSONObject analysis(Long id, Long fileId, String tolType) throws Exception {
    return postJson("/spc/msaType1/analysis", new JSONObject().fluentPut("analysisMsaId", id)
        .fluentPut("analysisMsaName", unique("w8type1")).fluentPut("analysisType", "3").fluentPut("sourceType", "1")
        .fluentPut("fileId", fileId).fluentPut("referenceValue", 9.95).fluentPut("tolType", tolType)
        .fluentPut("tolerance", 2).fluentPut("tolUpper", 10.5).fluentPut("tolPercent", 20).fluentPut("biasVerifyFlag", "1"));
  }

  /**
   * Status "0" is required here. The failed study at the end of this file is stored with "1".
   */
  private JSONObject result(Long id) throws Exception {
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(id)).getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    return form.getJSONObject("msaType1");
  }

  @Test
  void biasCgAndCgkComeFromTheImportedMeasurements() throws Exception {
    // ten values and a blank row, which is kept in the chart but not counted
    Long fileId = importValues("10.1", "9.9", "10.0", "", "10.2", "9.8", "10.0", "10.1", "9.9", "10.0", "10.0");
    JSONObject type1 = result(analysis(null, fileId, "1").getLong("data"));
    // mean 100/10 = 10; squared deviations 0.12 / 9 -> s = 0.11547; 6s = 0.6928
    assertEquals("10.0000", type1.getString("mean"));
    assertEquals("0.1155", type1.getString("standardDev"));
    assertEquals("0.6928", type1.getString("variationStdDev"));
    // bias 10 - 9.95; t = 0.05 / (0.11547 / sqrt 10) = 1.3693 on 9 df
    assertEquals("0.0500", type1.getString("bias"));
    assertEquals("1.3693", type1.getString("t"));
    assertEquals("0.2041", type1.getString("pvalue"));
    // Cg = 0.2 * 2 / 0.6928 = 0.5774; Cgk = (0.1 * 2 - 0.05) / (3 * 0.11547) = 0.4330
    assertEquals("0.5774", type1.getString("cg"));
    assertEquals("0.4330", type1.getString("cgk"));
    // Both percentages equal the 20 % factor divided by the index: 20 / 0.5774 = 34.64 and 20 /
    // 0.4330 = 46.19.
    assertEquals("34.64", type1.getString("pctVariationRep"));
    assertEquals("46.19", type1.getString("pctVariationRepBias"));
    // The blank row stays in the chart as null, between 10 and 10.2, so positions match the sheet
    // rows.
    assertTrue(type1.getString("chartData").contains("\"yValues\":[10.1,9.9,10,null,10.2,"));
  }

  @Test
  void oneSidedToleranceEditsAndRejectedInputs() throws Exception {
    Long fileId = importValues("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
    // Tolerance type "3" uses only the upper limit, so the stored tolUpper is 10.5 and Cg is left
    // null.
    Long id = analysis(null, fileId, "3").getLong("data");
    JSONObject oneSided = result(id);
    assertEquals("10.5", oneSided.getString("tolUpper"));
    assertNull(oneSided.getString("cg"));
    // The mean of 1 to 10 is 5.5, so the bias is 5.5 - 9.95 = -4.45.
    assertEquals("-4.4500", oneSided.getString("bias"));
    // an edit whose file is no longer cached reads the stored data source
    analysis(id, 1L, "1");
    assertEquals("5.5000", result(id).getString("mean"));

    // Only three values remain once the header and the blank are removed, which is below ten.
    assertEquals("测量值数小于10，该研究至少需要25个测量值", upload("/spc/msaType1/fileImport",
        fill(null, 0, "测量值", "1", "", "2", "3")).getString("msg"));
    assertEquals("缺少参数", postJson("/spc/msaType1/analysis", new JSONObject().fluentPut("fileId", fileId)
        .fluentPut("tolType", "1")).getString("msg"));
    // File id 1 with no existing study cannot be analysed, yet a study record is still created.
    // Its id is the part of the message before "##", and it is stored with status "1".
    String msg = analysis(null, 1L, "1").getString("msg");
    Long failed = Long.valueOf(msg.substring(0, msg.indexOf("##")));
    assertEquals("1", getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(failed))
        .getJSONObject("data").getString("analysisStatus"));
  }
}
