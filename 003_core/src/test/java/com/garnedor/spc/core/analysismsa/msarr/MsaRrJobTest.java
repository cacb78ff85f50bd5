/*
 * Tests gage R&R studies end to end. study builds a workbook from a title row, a header row and
 * part|operator|value rows, uploads it and runs either the crossed or the nested analysis. It
 * passes the same fixed settings each time: 6 study variation, alpha 0.25 for pooling the
 * interaction, tolerance 2 and 95 % intervals. It answers either the failed response or the stored
 * msaRr block. row picks one line out of a result table by its source label, and ci reads an
 * interval's two bounds. The tests then recompute the ANOVA, the variance components, %study
 * variation, %tolerance, ndc and their intervals by hand. The last test checks import and method
 * failures, and an ndc interval without an upper bound.
 */
package com.garnedor.spc.core.analysismsa.msarr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Gage R&R: crossed (two-way ANOVA, the interaction pooled when it is not significant) and
 * nested (parts within operators), with variance components, %study variation and ndc.
 */
class MsaRrJobTest extends SpcTestBase {

  /** Imports part|operator|value rows and runs the study; answers the stored R&R result. */
  private JSONObject study(boolean nested, String method, String... rows) throws Exception {
    // The title and header rows are prepended so the generated sheet has the template's layout.
    // The kind selects the crossed or nested import endpoint, and the same choice later picks the
    // analysis endpoint and templateType.
    String kind = nested ? "msaRrNested" : "msaRr";
    List<String> all = new ArrayList<>(List.of("量具R&R研究", "部件|操作员|测量值"));
    all.addAll(List.of(rows));
    JSONObject imported = upload("/spc/msaRr/" + kind + "ImportExcel", fill(null, 0, all.toArray(new String[0])));
    // A failed import or analysis is handed back as is, so the tests can assert its "msg" instead
    // of a result.
    if (!imported.getBooleanValue("success")) {
      return imported;
    }
    Long fileId = imported.getLong("data");
    JSONObject answer = postJson("/spc/msaRr/" + (nested ? "analysisMsaRrNested" : "analysisMsaRr"), new JSONObject()
        .fluentPut("analysisMsaName", unique("w8rr")).fluentPut("analysisType", "1").fluentPut("fileId", fileId)
        .fluentPut("analysisMethod", method).fluentPut("sv", "6").fluentPut("alpha", "0.25").fluentPut("tType", "1")
        .fluentPut("t", "2").fluentPut("isConfidenceInterval", "1").fluentPut("confidenceLevel", "95")
        .fluentPut("confidenceIntervalType", "0").fluentPut("templateType", nested ? "2" : "1")
        .fluentPut("changeAnalysisDataSource", "1"));
    if (!answer.getBooleanValue("success")) {
      return answer;
    }
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", answer.getString("data"))
        .getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    return form.getJSONObject("msaRr");
  }

  /**
   * Result tables are stored as JSON strings, so each one is parsed before filtering. The first
   * entry whose source equals the label is answered, or null when none matches, which is what
   * assertNull relies on for a removed interaction component.
   */
  private static JSONObject row(JSONObject rr, String table, String source) {
    return JSONArray.parseArray(rr.getString(table)).stream().map(o -> (JSONObject) o)
        .filter(o -> source.equals(o.getString("source"))).findFirst().orElse(null);
  }

  /**
   * Intervals are nested JSON strings holding lowerBound and upperBound. fastjson's getDoubleValue
   * gives 0 for a missing key, so a bound that is not a number must be read as a string instead,
   * as the last test does.
   */
  private static double[] ci(JSONObject row, String field) {
    JSONObject ci = JSONObject.parseObject(row.getString(field));
    return new double[] {ci.getDoubleValue("lowerBound"), ci.getDoubleValue("upperBound")};
  }

  @Test
  void crossedStudyPoolsAnInsignificantInteraction() throws Exception {
    JSONObject rr = study(false, "0", "P1|A|1.05", "P1|A|0.95", "P2|A|2.05", "P2|A|1.95", "P3|A|3.05", "P3|A|2.95",
        "P1|B|1.15", "P1|B|1.05", "P2|B|2.15", "P2|B|2.05", "P3|B|3.17", "P3|B|3.05");
    assertEquals("0.9938", row(rr, "twoWayAnova", "部件*操作员").getString("p"));
    // p 0.99 >= alpha 0.25: interaction SS 0.0001 and repeatability SS 0.0322 pool to MS 0.0323 / 8 = 0.00403
    JSONObject pooled = row(rr, "excludeTwoWayAnova", "spc.repeatability");
    assertEquals(8, pooled.getIntValue("df"));
    assertEquals("0.0040", row(rr, "varianceComponent", "spc.repeatability").getString("vc"));
    // operator: (MS 0.0320 - 0.00403) / (3 parts * 2 trials) = 0.00466; part: (4.0200 - 0.00403) / (2 * 2) = 1.0040
    assertEquals(0.00466, row(rr, "varianceComponent", "操作员").getDoubleValue("vc"), 0.00005);
    assertEquals("1.0040", row(rr, "varianceComponent", "spc.partToPart").getString("vc"));
    assertNull(row(rr, "varianceComponent", "操作员*部件"));
    // gage sd sqrt(0.0087) = 0.0933 of total 1.0063 -> 9.27 %SV, 6 * 0.0933 / 2 = 27.98 % of tolerance
    JSONObject gage = row(rr, "meaToolEvaluation", "spc.totalGageR&R");
    assertEquals("9.27", gage.getString("svPercent"));
    assertEquals("27.98", gage.getString("svt"));
    // ndc = 1.41 * 1.0020 / 0.0933
    assertEquals("15", rr.getString("ndc"));
    // every interval holds its estimate
    JSONObject part = row(rr, "varianceComponent", "spc.partToPart");
    double[] partCr = ci(part, "vcContributionRateConfidenceInterval");
    // Part share of the variance is 1.0040 / 1.0127 = 99.14 %, and the gage share is the remaining
    // 0.86 % checked next.
    assertTrue(partCr[0] < 99.14 && 99.14 < partCr[1], part.toJSONString());
    double[] gageCr = ci(row(rr, "varianceComponent", "spc.totalGageR&R"), "vcContributionRateConfidenceInterval");
    assertTrue(gageCr[0] < 0.86 && 0.86 < gageCr[1]);
    double[] ndc = ci(rr, "ndcConfidenceInterval");
    assertTrue(ndc[0] < 15 && 15 < ndc[1]);
  }

  @Test
  void aSignificantInteractionIsKeptAndNestedStudiesSplitPartsWithinOperators() throws Exception {
    JSONObject rr = study(false, "0", "P1|A|1.05", "P1|A|0.95", "P2|A|2.05", "P2|A|1.95", "P3|A|3.05", "P3|A|2.95",
        "P1|B|1.15", "P1|B|1.05", "P2|B|2.15", "P2|B|2.05", "P3|B|3.45", "P3|B|3.35");
    // F = 0.03 / 0.005 = 6 on (2, 6) df, p 0.037 < 0.25
    assertEquals("6.0000", row(rr, "twoWayAnova", "部件*操作员").getString("f"));
    // When the interaction is significant, the pooled table is absent, not empty.
    assertNull(rr.getString("excludeTwoWayAnova"));
    // interaction (0.03 - 0.005) / 2 trials; operator (0.12 - 0.03) / (3 * 2); part (4.63 - 0.03) / (2 * 2)
    assertEquals("0.0125", row(rr, "varianceComponent", "操作员*部件").getString("vc"));
    assertEquals("0.0150", row(rr, "varianceComponent", "操作员").getString("vc"));
    JSONObject part = row(rr, "varianceComponent", "spc.partToPart");
    assertEquals("1.1500", part.getString("vc"));
    double[] partCr = ci(part, "vcContributionRateConfidenceInterval");
    // Total variance is 1.15 + 0.015 + 0.0125 + 0.005 = 1.1825, so the part share is 1.15 / 1.1825
    // = 97.25 %.
    assertTrue(partCr[0] < 97.25 && 97.25 < partCr[1], part.toJSONString());
    // and four parts close together, operator B reading high: each contribution interval holds its estimate
    String[] values = ("8.84 9.02 10.94 10.42 8.58 8.42 8.27 8.0 10.37 10.27 7.96 8.07 8.14 8.51 9.61 10.18 8.07 8.43 "
        + "8.46 8.41 9.49 9.78 8.33 8.43").split(" ");
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < values.length; i++) {
      // Every six values form one part and every two form one operator's trials. For example, i =
      // 7 gives P2 and "ABC".charAt(3 % 3), which is A. So four parts each get two trials from
      // each of A, B and C.
      rows.add("P" + (i / 6 + 1) + "|" + "ABC".charAt(i / 2 % 3) + "|" + values[i]);
    }
    // The same containment check runs on the study above and on the generated four-part study, for
    // both the part and the interaction components.
    for (JSONObject kept : List.of(rr, study(false, "0", rows.toArray(new String[0])))) {
      for (String source : List.of("spc.partToPart", "操作员*部件")) {
        JSONObject component = row(kept, "varianceComponent", source);
        double[] cr = ci(component, "vcContributionRateConfidenceInterval");
        double rate = component.getDoubleValue("vcContributionRate");
        assertTrue(cr[0] <= rate && rate <= cr[1], component.toJSONString());
      }
    }

    JSONObject nested = study(true, "0", "N1|A|10.0", "N1|A|10.2", "N2|A|11.0", "N2|A|11.2", "N3|B|13.0", "N3|B|13.2",
        "N4|B|14.0", "N4|B|14.2");
    // operator means 10.6 / 13.6: SS 18 on 1 df; parts within operators SS 2.0 on 2 df; error 0.08 on 4 df
    assertEquals("18.0000", row(nested, "singleWayAnova", "操作员").getString("f"));
    assertEquals("50.0000", row(nested, "singleWayAnova", "部件(操作员)").getString("f"));
    // operator (18 - 1) / (2 parts * 2 trials); part (1 - 0.02) / 2
    assertEquals("4.2500", row(nested, "varianceComponent", "spc.reproducibility").getString("vc"));
    assertEquals("0.4900", row(nested, "varianceComponent", "spc.partToPart").getString("vc"));
    assertEquals("0.0200", row(nested, "varianceComponent", "spc.repeatability").getString("vc"));
  }

  @Test
  void importChecksMethodsAndAnUnboundedNdcInterval() throws Exception {
    assertEquals("设计不平衡，请检查模板数据！", study(false, "0", "P1|A|1", "P1|A|1.1", "P1|B|1").getString("msg"));
    assertEquals("没有任何重复，请检查模板数据！", study(true, "0", "N1|A|1", "N2|B|2").getString("msg"));
    // without operators the ANOVA is one-way; Xbar-R needs operators
    String[] noOperator = {"P1||1.0", "P1||1.2", "P2||2.0", "P2||2.1", "P3||3.0", "P3||3.3"};
    // Repeatability MS pools the within-part squared deviations: 0.02 + 0.005 + 0.045 = 0.07 on 3
    // df, which is 0.0233.
    assertEquals("0.0233", row(study(false, "0", noOperator), "singleWayAnova", "spc.repeatability").getString("ms"));
    assertTrue(study(false, "1", noOperator).getString("msg").endsWith("##SPC分析失败"));

    // six parts about 2 units apart, measured three times by A, B and C within a few thousandths: the
    // part share's upper bound is 100 %, so the gage share's lower bound is 0 and ndc has no upper bound
    String[] values = ("5.0002 5.0025 4.9981 5.002 4.9995 4.9995 5.0038 5.0003 4.9999 7.0015 7.0023 6.9999 7.0012 "
        + "6.9981 6.9993 6.9991 6.9973 6.997 8.9967 8.9995 8.9997 8.9994 9.0001 8.9973 8.9998 9.0005 9.0015 10.9983 "
        + "10.9992 10.996 10.999 10.9956 10.9972 11.0022 10.9956 11.0016 13.0007 12.9994 13.0009 13.0011 13.0021 "
        + "12.9995 12.9988 12.9988 12.998 5.9999 5.9984 6.0021 5.9963 5.9978 5.9981 5.9958 6.0038 5.9952").split(" ");
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < values.length; i++) {
      // Parts are numbered from P0, every nine values form one part, and every three form one
      // operator's trials. For example, i = 10 gives P1 and operator A.
      rows.add("P" + (i / 9) + "|" + "ABC".charAt(i / 3 % 3) + "|" + values[i]);
    }
    JSONObject sharp = study(false, "0", rows.toArray(new String[0]));
    // The missing bound comes back as the string "*", which is why it is read with getString
    // rather than through ci.
    assertEquals("*", JSONObject.parseObject(sharp.getString("ndcConfidenceInterval")).getString("upperBound"));
  }
}
