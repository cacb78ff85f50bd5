/*
 * Builds Pareto analyses through the template, import and analysis routes, then checks the
 * analysis-instrument list routes: paging by keyword with the newest first, the form with its
 * chart and file, deletion, and the literal keyword and list filters.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Analysis-instrument list: the instruments saved by the chart analyses are paged, filtered,
 * read back with their chart and file, and soft-deleted.
 */
class AnalysisInstrumentJobTest extends SpcTestBase {

  /** Saves a Pareto analysis (tool type 2) of one defect under the given name; answers its id. */
  private Long pareto(String name) throws Exception {
    // Writes one defect with count 4 at row index 1, column A of the template, so that single
    // defect reaches an accumulated 100.00 percent.
    byte[] xlsx = fill(download("/spc/paretoChart/downLoadTemplate?paretoType=0"), 1, 0, new Object[] {"划痕", 4});
    // The import answers the file id that the analysis then reads.
    Long fileId = upload("/spc/paretoChart/fileImport", xlsx, "paretoType", "0").getLong("data");
    return postJson("/spc/paretoChart/analysis", new JSONObject().fluentPut("analysisInstrumentName", name)
        .fluentPut("analysisToolType", "2").fluentPut("sourceType", "1").fluentPut("paretoType", "0")
        .fluentPut("fileId", fileId)).getLong("data");
  }

  private JSONObject page(JSONObject query) throws Exception {
    return postJson("/spc/analysisInstrument/queryPage", query.fluentPut("current", 1).fluentPut("size", 10))
        .getJSONObject("data");
  }

  private static List<String> names(JSONObject page) {
    return page.getJSONArray("records").stream().map(o -> ((JSONObject) o).getString("analysisInstrumentName"))
        .collect(Collectors.toList());
  }

  @Test
  void savedInstrumentsArePagedReadAndDeleted() throws Exception {
    String prefix = unique("w6ai");
    Long first = pareto(prefix + "-a");
    Long second = pareto(prefix + "-b");

    // With page size 1 over the two instruments sharing the prefix, total still counts both, and
    // the one record shown is the one saved later.
    JSONObject page = postJson("/spc/analysisInstrument/queryPage", new JSONObject().fluentPut("keyword", prefix)
        .fluentPut("current", 1).fluentPut("size", 1)).getJSONObject("data");
    assertEquals(2, page.getIntValue("total"));
    JSONObject newest = page.getJSONArray("records").getJSONObject(0);
    assertEquals(prefix + "-b", newest.getString("analysisInstrumentName"));
    assertEquals("排列图", newest.getString("analysisToolTypeLabel"));
    // The creator is the user the tests run as.
    assertEquals("admin", newest.getString("creatorName"));

    JSONObject form = getParams("/spc/analysisInstrument/formQuery", "analysisInstrumentId", String.valueOf(first))
        .getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    // upload names every file data.xlsx.
    assertEquals("data.xlsx", form.getString("fileName"));
    assertEquals(first, form.getJSONObject("paretoChart").getLong("analysisInstrumentId"));
    assertTrue(form.getJSONObject("paretoChart").getString("paretoResult").contains("\"accumulate\":\"100.00\""));

    assertTrue(postJson("/spc/analysisInstrument/delete", List.of(String.valueOf(second))).getBoolean("data"));
    // After deletion, the keyword query finds only the first instrument.
    assertEquals(List.of(prefix + "-a"), names(page(new JSONObject().fluentPut("keyword", prefix))));
  }

  @Test
  void keywordIsLiteralAndListFiltersNarrowThePage() throws Exception {
    String prefix = unique("w6aif");
    pareto(prefix + "_x%");
    pareto(prefix + "-yz");
    // "_" and "%" are matched literally, not as wildcards
    assertEquals(List.of(prefix + "_x%"), names(page(new JSONObject().fluentPut("keyword", prefix + "_x%"))));
    // If _ were a wildcard, "_y" would match the "-yz" name; zero hits shows it is matched
    // literally.
    assertEquals(0, page(new JSONObject().fluentPut("keyword", prefix + "_y")).getIntValue("total"));
    // Both instruments have tool type 2, so filtering by 3 and 7 finds none while 2 finds both.
    assertEquals(0, page(new JSONObject().fluentPut("keyword", prefix)
        .fluentPut("analysisToolTypeList", List.of("3", "7"))).getIntValue("total"));
    assertEquals(2, page(new JSONObject().fluentPut("keyword", prefix)
        .fluentPut("analysisToolTypeList", List.of("2"))).getIntValue("total"));
    // A project id that no instrument has removes every hit.
    assertEquals(0, page(new JSONObject().fluentPut("keyword", prefix)
        .fluentPut("controlProjectIdList", List.of(unique("none")))).getIntValue("total"));
    // deleting an unknown id changes nothing
    assertEquals(Boolean.FALSE, postJson("/spc/analysisInstrument/delete", new JSONArray(List.of("1")))
        .getBoolean("data"));
  }
}
