package com.garnedor.spc.core.analysismsa.msaattributeagreement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Attribute agreement: appraisers rate samples twice against a standard; agreement within
 * each appraiser, against the standard and between appraisers, with exact intervals and kappa.
 */
class MsaAttributeAgreementJobTest extends SpcTestBase {

  private static final String[] STANDARD = {"G", "NG", "G", "NG", "G", "G"};
  /** Trial 1 and trial 2 ratings of samples S1..S6: A wavers on S3, B on S2 and B calls S6 NG, C wavers on S5. */
  private static final String[][] RATINGS = {
      {"G,NG,G,NG,G,G", "G,NG,NG,NG,G,G"}, {"G,NG,G,NG,G,NG", "G,G,G,NG,G,NG"}, {"G,NG,G,NG,NG,G", "G,NG,G,NG,G,G"}};

  private JSONObject importRows(List<String> rows) throws Exception {
    byte[] template = download("/spc/msaAttributeAgreement/downLoadMsaAttributeAgreementTemplate");
    return upload("/spc/msaAttributeAgreement/msaAttributeAgreementImportExcel",
        fill(template, 2, rows.toArray(new String[0])));
  }

  private JSONObject analyse(Long fileId) throws Exception {
    return postJson("/spc/msaAttributeAgreement/analysis", new JSONObject().fluentPut("analysisMsaName", unique("w8attr"))
        .fluentPut("analysisType", "6").fluentPut("sourceType", "1").fluentPut("fileId", fileId)
        .fluentPut("changeAnalysisDataSource", "1").fluentPut("standardAttribute", "1").fluentPut("attributeDataCategory", "1")
        .fluentPut("confidenceLevel", "95").fluentPut("cohenKappa", "1").fluentPut("assessmentDisagreement", "1")
        .fluentPut("comparisonResultsShow", "1"));
  }

  private static List<String> rows(boolean withStandard) {
    List<String> rows = new ArrayList<>();
    for (int t = 0; t < 2; t++) {
      for (int a = 0; a < 3; a++) {
        String[] ratings = RATINGS[a][t].split(",");
        for (int s = 0; s < 6; s++) {
          rows.add("ABC".charAt(a) + "|S" + (s + 1) + "|" + ratings[s] + "|" + (withStandard ? STANDARD[s] : ""));
        }
      }
    }
    return rows;
  }

  private static List<String> column(JSONObject result, String table, String field) {
    return JSONArray.parseArray(result.getString(table)).stream().map(o -> ((JSONObject) o).getString(field)).toList();
  }

  @Test
  void agreementIsMeasuredWithinAgainstTheStandardAndBetweenAppraisers() throws Exception {
    Long id = analyse(importRows(rows(true)).getLong("data")).getLong("data");
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(id)).getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    JSONObject result = form.getJSONObject("msaAttributeAgreement");
    assertEquals("2", result.getString("testSize"));
    // each appraiser repeats 5 of 6 samples; against the standard B also misses S6
    assertEquals(List.of("83.33", "83.33", "83.33"), column(result, "withinConsistency", "percent"));
    assertEquals(List.of("83.33", "66.67", "83.33"), column(result, "eachStdConsistency", "percent"));
    // exact (Clopper-Pearson) 95 % interval for 5 of 6: Beta(0.025; 5, 2) .. 0.975^(1/6)
    JSONObject ci = JSONArray.parseArray(result.getString("withinConsistency")).getJSONObject(0).getJSONObject("ci");
    assertEquals(35.8765, ci.getDoubleValue("lowerBound"), 1e-4);
    assertEquals(99.5789, ci.getDoubleValue("upperBound"), 1e-4);
    // all six ratings agree on S1 and S4 only
    assertEquals(List.of("33.33"), column(result, "betweenConsistency", "percent"));
    assertEquals(List.of("33.33"), column(result, "allStdConsistency", "percent"));
    // Fleiss within A: P = 5/6, Pe = (7/12)^2 + (5/12)^2 -> (0.8333 - 0.5139) / 0.4861
    assertEquals("0.6571", column(result, "withinFleiss", "kappa").get(0));
    // Cohen within A, trial 1 against trial 2: Po 5/6, Pe 4/6 * 3/6 + 2/6 * 3/6 = 0.5
    assertEquals("0.6667", column(result, "withinCohen", "kappa").get(0));
    // A against the standard: trial kappas 1 and 0.6571 average 0.8286
    assertEquals("0.8286", column(result, "eachStdFleiss", "kappa").get(0));
    // between: G counts per sample 6 1 5 0 5 4 of 6 -> P 0.7444, Pe 0.5139
    assertEquals(List.of("0.4743", "0.4743"), column(result, "betweenFleiss", "kappa"));
    // B called the G-standard S6 NG both times: 1 of the 4 G-standard samples
    JSONObject disagreementB = JSONArray.parseArray(result.getString("eachStdDisagreement")).getJSONObject(1);
    assertEquals("25.00", disagreementB.getJSONArray("items").getJSONObject(0).getString("percent"));
  }

  @Test
  void unevenTrialsAndMissingStandardsAreRejected() throws Exception {
    List<String> uneven = rows(true).subList(0, 17);
    assertEquals("必须由相等的检验员数和相等的检验员试验数评估每个样本", importRows(uneven).getString("msg"));
    String msg = analyse(importRows(rows(false)).getLong("data")).getString("msg");
    assertTrue(msg.endsWith("##标准列缺失数据。"), msg);
  }
}
