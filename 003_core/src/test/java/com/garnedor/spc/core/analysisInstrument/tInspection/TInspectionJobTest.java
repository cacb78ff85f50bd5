/*
 * Drives the t-test endpoints end to end and checks the stored results against values worked by
 * hand. Each test builds its input either as a spreadsheet, uploaded to get a file id, or as
 * data-pool rows picked by poolDataId and column. It then posts a DTO through analyse, which runs
 * the analysis, reads the saved instrument back by id and fails unless its status is "0". Expected
 * strings carry four decimals, so a change in the server's rounding breaks them even when the
 * statistics are right. The last test checks the messages returned for sheets the importers
 * refuse.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * T test: one sample against a hypothesised mean and two samples (pooled or Welch), from an
 * imported sheet or from data-pool values, giving t, degrees of freedom, p and the confidence
 * interval.
 */
class TInspectionJobTest extends SpcTestBase {

  /**
   * A sheet whose first row holds the sample names and the next rows the values (null = empty or the
   * template's cell): the template downloaded from templateUrl, or a bare sheet when it is null.
   */
  private byte[] sheet(String templateUrl, Object[]... rows) throws Exception {
    return fill(templateUrl == null ? null : download(templateUrl), 0, 0, rows);
  }

  /** Runs the analysis and answers the stored t-test result (tInspection and tInspectionItemList). */
  private JSONObject analyse(JSONObject dto) throws Exception {
    // fluentPut writes into the caller's DTO and returns it, so the flag stays on that object; the
    // two-sample test relies on reusing one DTO and changing only homoscedasticity between calls.
    JSONObject answer = postJson("/spc/tInspection/analysisTInspection", dto.fluentPut("changeAnalysisDataSource", "1"));
    // The answer carries only the new instrument's id; the figures are read back through
    // formQuery, so the test checks what was stored rather than what the post returned.
    Long id = answer.getJSONObject("data").getLong("analysisInstrumentId");
    JSONObject form = getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(id))
        .getJSONObject("data");
    // On failure the assertion message is the server's analysisResult text, which explains why the
    // run did not end in status "0".
    assertEquals("0", form.getString("analysisStatus"), form.getString("analysisResult"));
    return form.getJSONObject("tInspectionResult");
  }

  @Test
  void oneSampleFromASheetMatchesTheHandComputation() throws Exception {
    // The sum is 81.2 over 8 values, giving the mean 10.15; the squared deviations add to 0.42.
    double[] x = {10.2, 9.8, 10.5, 10.1, 9.9, 10.4, 10.3, 10.0};
    Object[][] rows = new Object[x.length + 2][];
    rows[0] = new Object[] {"直径"};
    for (int i = 0; i < x.length; i++) {
      rows[i + 1] = new Object[] {x[i]};
    }
    rows[x.length + 1] = new Object[] {null};
    Long fileId = upload("/spc/tInspection/oneSampleTInspectionImportExcel",
        sheet("/spc/tInspection/downLoadOneSampleTInspectionTemplate", rows)).getLong("data");
    // analysisToolType "0" picks the one-sample test and sourceType "1" the uploaded sheet;
    // alternativeHypothesis "2" is two-sided, as the doubled tail in the p check below shows.
    JSONObject result = analyse(new JSONObject().fluentPut("analysisInstrumentName", unique("w7t1")).fluentPut("analysisToolType", "0")
        .fluentPut("sourceType", "1").fluentPut("fileId", fileId).fluentPut("hypothesisTesting", "1")
        .fluentPut("hypothesisMean", "10").fluentPut("alternativeHypothesis", "2").fluentPut("confidenceLevel", "95"));

    // by hand: mean 10.15, s² = 0.42 / 7 = 0.06, se = s / √8 = 0.0866025, t = 0.15 / se = 1.7320508, df 7
    double mean = 0, ss = 0;
    for (double v : x) {
      // Adding v / n term by term gives the mean directly: 81.2 / 8 = 10.15.
      mean += v / x.length;
    }
    for (double v : x) {
      ss += (v - mean) * (v - mean);
    }
    // This is the sample standard deviation with n − 1, the same 0.2449 that sdValue must show,
    // divided by √8.
    double se = Math.sqrt(ss / (x.length - 1)) / Math.sqrt(x.length);
    double t = (mean - 10) / se;
    double t975df7 = 2.3646243; // t(0.975, 7) from the table
    JSONObject test = result.getJSONObject("tInspection");
    // The numeric check tolerates rounding; the string check next pins the server's four-decimal
    // formatting.
    assertEquals(t, test.getDoubleValue("tvalue"), 5e-5);
    assertEquals("1.7321", test.getString("tvalue"));
    assertEquals("0.1269", test.getString("pvalue")); // 2 * P(T7 > 1.7321)
    JSONObject item = result.getJSONArray("tInspectionItemList").getJSONObject(0);
    assertEquals("8", item.getString("nValue"));
    assertEquals("10.1500", item.getString("avgValue"));
    assertEquals("0.2449", item.getString("sdValue"));
    // muConfidenceLevel is a JSON array text [lower, upper] inside the item, so it is parsed a
    // second time.
    JSONArray ci = JSON.parseArray(item.getString("muConfidenceLevel"));
    // The half-width is 2.3646 × 0.0866 = 0.2048 on each side of 10.15.
    assertEquals(mean - t975df7 * se, ci.getDoubleValue(0), 5e-5); // 9.9452
    assertEquals(mean + t975df7 * se, ci.getDoubleValue(1), 5e-5); // 10.3548
  }

  @Test
  void twoSamplesFromASheetPooledAndWelch() throws Exception {
    // Column A has a null in its last row, so A gets 5 values and B 6: sums 60.6 and 69.4.
    Object[][] rows = {{"A线", "B线"}, {12.1, 11.5}, {11.8, 11.9}, {12.4, 11.2}, {12.0, 11.6}, {12.3, 11.4}, {null, 11.8}};
    Long fileId = upload("/spc/tInspection/twoSampleTInspectionImportExcel",
        sheet("/spc/tInspection/downLoadTwoSampleTInspectionTemplate", rows)).getLong("data");
    // One DTO serves both runs; analyse and fluentPut mutate it, so the second call reuses the
    // name and the file id.
    JSONObject dto = new JSONObject().fluentPut("analysisInstrumentName", unique("w7t2")).fluentPut("analysisToolType", "1")
        .fluentPut("sourceType", "1").fluentPut("fileId", fileId).fluentPut("hypothesisDiff", "0")
        .fluentPut("alternativeHypothesis", "2").fluentPut("confidenceLevel", "95");

    // pooled: n 5 and 6, means 12.12 and 11.5667, sp = 0.2497, df 9
    JSONObject pooled = analyse(dto.fluentPut("homoscedasticity", "1"));
    JSONObject test = pooled.getJSONObject("tInspection");
    // df = 5 + 6 − 2 = 9 for the pooled variance.
    assertEquals("9", test.getString("dfValue"));
    assertEquals("0.5533", test.getString("difference"));
    // Squared deviations 0.228 (A) and 0.3333 (B) give sp² = 0.5613 / 9 = 0.0624.
    assertEquals("0.2497", test.getString("pstdev"));
    // se = 0.2497 × √(1/5 + 1/6) = 0.1512, so t = 0.5533 / 0.1512 = 3.659.
    assertEquals("3.6590", test.getString("tvalue"));
    assertEquals("0.0052", test.getString("pvalue"));
    // 0.5533 ∓ t(0.975, 9) × 0.1512 ≈ 0.5533 ∓ 0.342; exact Double equality holds because both
    // sides come from the same four-decimal texts.
    assertEquals(List.of(0.2112, 0.8954), JSON.parseArray(test.getString("diffConfidenceLevel"), Double.class));
    JSONArray items = pooled.getJSONArray("tInspectionItemList");
    // Sample names come from the header row in column order.
    assertEquals(List.of("A线", "B线"), List.of(items.getJSONObject(0).getString("sampleName"), items.getJSONObject(1).getString("sampleName")));
    assertEquals("6", items.getJSONObject(1).getString("nValue"));

    // Welch: the Satterthwaite df 8.86 is cut to 8
    test = analyse(dto.fluentPut("homoscedasticity", "0")).getJSONObject("tInspection");
    // A Satterthwaite result of 8.86 is expected as 8, so the df is truncated, not rounded.
    assertEquals("8", test.getString("dfValue"));
    // The unpooled se = √(0.057 / 5 + 0.0667 / 6) = 0.1500, so t = 0.5533 / 0.1500 = 3.688.
    assertEquals("3.6880", test.getString("tvalue"));
    assertEquals("0.0061", test.getString("pvalue"));
  }

  @Test
  void poolValuesAreTestedOneSidedInTheColumnsChosen() throws Exception {
    String name = unique("w7tp");
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)).getString("data");
    JSONArray rows = new JSONArray();
    // Ten values are saved in this order; the first four form one sample and the last six the
    // other.
    for (String v : new String[] {"2", "4", "6", "8", "5", "5", "5", "6", "7", "8"}) {
      rows.add(new JSONObject().fluentPut("controlProjectId", project).fluentPut("sampleValue", v).fluentPut("field1", name));
    }
    assertTrue(postJson("/spc/dataPool/api/saveDataBatch", rows).getBoolean("data"));
    JSONArray pool = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", project)).getJSONArray("data");
    // Sorting by dataSort restores the save order, which the four/six split below depends on.
    pool.sort((a, b) -> ((JSONObject) a).getInteger("dataSort") - ((JSONObject) b).getInteger("dataSort"));
    List<JSONObject> first = new ArrayList<>();
    List<JSONObject> both = new ArrayList<>();
    for (int i = 0; i < pool.size(); i++) {
      // importColumn 1 or 2 says which sample a pool row joins; the same objects go into both
      // lists.
      JSONObject p = new JSONObject().fluentPut("poolDataId", pool.getJSONObject(i).getLong("poolDataId"))
          .fluentPut("importColumn", i < 4 ? 1 : 2);
      both.add(p);
      if (i < 4) {
        first.add(p);
      }
    }
    // one sample 2, 4, 6, 8 against mu 4, alternative "greater": t = 1 / 1.291 = 0.7746, p = 0.2475, lower bound only
    JSONObject one = analyse(new JSONObject().fluentPut("analysisInstrumentName", name).fluentPut("analysisToolType", "0")
        .fluentPut("sourceType", "2").fluentPut("controlProjectId", project).fluentPut("poolDataIdList", first)
        .fluentPut("hypothesisTesting", "1").fluentPut("hypothesisMean", "4").fluentPut("alternativeHypothesis", "3")
        .fluentPut("confidenceLevel", "95"));
    // Mean 5, s² = 20 / 3, se = 2.582 / 2 = 1.291, so t = (5 − 4) / 1.291.
    assertEquals("0.7746", one.getJSONObject("tInspection").getString("tvalue"));
    assertEquals("0.2475", one.getJSONObject("tInspection").getString("pvalue"));
    // alternativeHypothesis "3" gives a one-sided bound, 5 − t(0.95, 3) × 1.291 ≈ 1.9618, with
    // null in place of the upper end.
    assertEquals("[1.9618,null]", one.getJSONArray("tInspectionItemList").getJSONObject(0).getString("muConfidenceLevel"));

    // two samples (2, 4, 6, 8) and (5, 5, 5, 6, 7, 8), pooled, alternative "less": the samples are named after the project
    JSONObject two = analyse(new JSONObject().fluentPut("analysisInstrumentName", name).fluentPut("analysisToolType", "1")
        .fluentPut("sourceType", "2").fluentPut("controlProjectId", project).fluentPut("controlProjectName", name)
        .fluentPut("poolDataIdList", both).fluentPut("homoscedasticity", "1").fluentPut("hypothesisDiff", "0")
        .fluentPut("alternativeHypothesis", "1").fluentPut("confidenceLevel", "90"));
    JSONObject test = two.getJSONObject("tInspection");
    assertEquals("8", test.getString("dfValue"));
    // Pooled sp² = (20 + 8) / 8 = 3.5, se = 1.8708 × √(1/4 + 1/6) = 1.2076, so t = (5 − 6) /
    // 1.2076.
    assertEquals("-0.8281", test.getString("tvalue"));
    assertEquals("0.2158", test.getString("pvalue"));
    // At 90% and "less" only the upper end exists: −1 + t(0.90, 8) × 1.2076 ≈ 0.6868.
    assertEquals("[null,0.6868]", test.getString("diffConfidenceLevel"));
    // With pool data the second sample is named from controlProjectName plus its column number.
    assertEquals(name + "2", two.getJSONArray("tInspectionItemList").getJSONObject(1).getString("sampleName"));
  }

  @Test
  void sheetsWithTooFewValuesOrBadNamesAreRejected() throws Exception {
    // A single value under the header is refused with a message naming the column.
    assertEquals("直径列中没有足够的数据", upload("/spc/tInspection/oneSampleTInspectionImportExcel",
        sheet(null, new Object[] {"直径"}, new Object[] {10.2})).getString("msg"));
    // A text cell is reported by position; the header is row 1, so the text sits in row 2, column
    // 1.
    assertTrue(upload("/spc/tInspection/oneSampleTInspectionImportExcel",
        sheet(null, new Object[] {"直径"}, new Object[] {"abc"}, new Object[] {1})).getString("msg").contains("第2行第1列数据格式错误"));
    String two = "/spc/tInspection/twoSampleTInspectionImportExcel";
    assertEquals("样本名称不能重名", upload(two, sheet(null, new Object[] {"甲", "甲"}, new Object[] {1, 2}, new Object[] {3, 4}))
        .getString("msg"));
    // Two value columns under one header name: the missing name is refused.
    assertEquals("样本名称不能为空", upload(two, sheet(null, new Object[] {"甲"}, new Object[] {1, 2}, new Object[] {3, 4}))
        .getString("msg"));
    // 甲 gets 1 and 3 but 乙 only 2, so 乙 alone is named as short of data.
    assertEquals("乙列中没有足够的数据", upload(two, sheet(null, new Object[] {"甲", "乙"}, new Object[] {1, 2}, new Object[] {3}))
        .getString("msg"));
  }
}
