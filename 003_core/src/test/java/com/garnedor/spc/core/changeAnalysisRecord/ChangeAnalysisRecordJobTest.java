/*
 * Checks the change-analysis records that saving and analysing writes. The first run leaves one
 * record, each updateAndAnalysis adds another holding the stage and limits then in effect, and a
 * plain update adds none. analyse builds a project and an Xbar-R analysis and returns its id. form
 * reads the stored form so a test can edit it and post it back. records pages one analysis's
 * records, newest first.
 */
package com.garnedor.spc.core.changeAnalysisRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Change-analysis records: every analysis that starts a new history (first run, edit) leaves a
 * record of the analysis as it then stood.
 */
class ChangeAnalysisRecordJobTest extends SpcTestBase {

  /** Saves a control project and runs an Xbar-R analysis (subgroups of 3) on the values. */
  private String analyse(String name, double... values) throws Exception {
    // Uses subgroups of three (groupNum i/3+1) with usl 12, sl 10 and lsl 8, and answers the new
    // analysis id from data.
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("dataType", "0").fluentPut("chartType", "xr").fluentPut("subgroupSize", 3)).getString("data");
    JSONArray data = new JSONArray();
    for (int i = 0; i < values.length; i++) {
      data.add(new JSONObject().fluentPut("sampleValue", String.valueOf(values[i])).fluentPut("dataSort", i + 1)
          .fluentPut("groupNum", String.valueOf(i / 3 + 1)));
    }
    return postJson("/spc/analysisInfo/saveAndAnalysis", new JSONObject().fluentPut("analysisName", name)
        .fluentPut("controlProjectId", project).fluentPut("analysisStage", "1").fluentPut("analysisType", "xr")
        .fluentPut("dataType", "0").fluentPut("sourceType", "1").fluentPut("usl", "12").fluentPut("sl", "10")
        .fluentPut("lsl", "8").fluentPut("subgroupSize", 3).fluentPut("subgroupSizeType", "1")
        .fluentPut("analysisDataSourceList", data)).getString("data");
  }

  /**
   * Tests change a few fields of this form and post the whole object back, so the unchanged fields
   * go with it.
   */
  private JSONObject form(String analysisId) throws Exception {
    return getParams("/spc/analysisInfo/formQuery", "analysisId", analysisId, "historyAnalysisId", "")
        .getJSONObject("data");
  }

  /**
   * Reads page 1 with the given page size; total counts all records whatever the size.
   */
  private JSONObject records(String analysisId, int size) throws Exception {
    return postJson("/spc/changeAnalysisRecord/queryPage", new JSONObject().fluentPut("analysisId", analysisId)
        .fluentPut("current", 1).fluentPut("size", size)).getJSONObject("data");
  }

  @Test
  void updateAndAnalysisWithOtherLimitsAddsARecordBesideTheFirstOne() throws Exception {
    String id = analyse(unique("w5car"), 10.1, 9.8, 10.3, 10.0, 9.7, 10.2, 10.4, 9.9, 10.1);
    // Moves the analysis to stage 2 with new specification limits and control limits of ucl 10.6,
    // cl 10.0 and lcl 9.4.
    JSONObject edited = form(id).fluentPut("analysisStage", "2").fluentPut("usl", "11.5").fluentPut("lsl", "8.5")
        .fluentPut("ucl", "10.6").fluentPut("cl", "10.0").fluentPut("lcl", "9.4");
    assertEquals(Boolean.TRUE, postJson("/spc/analysisInfo/updateAndAnalysis", edited).getBoolean("data"));

    // Two records exist: the edit at index 0 and the first run at index 1.
    JSONArray rows = records(id, 10).getJSONArray("records");
    assertEquals(2, rows.size());
    JSONObject edit = rows.getJSONObject(0);
    JSONObject first = rows.getJSONObject(1);
    // The page answers labels rather than codes for record type, stage and source, and the five
    // limits come back as sent.
    assertEquals("编辑", edit.getString("recordType"));
    assertEquals("过程控制", edit.getString("analysisStage"));
    assertEquals("手工录入", edit.getString("sourceType"));
    assertEquals("11.5|8.5|10.6|10.0|9.4", String.join("|", edit.getString("usl"), edit.getString("lsl"),
        edit.getString("ucl"), edit.getString("cl"), edit.getString("lcl")));
    // The edit record carries the history id that the form now holds.
    assertEquals(form(id).getString("historyAnalysisId"), edit.getString("historyAnalysisId"));
    // The first record keeps the original 12 and 8 and has no ucl, since none was sent then.
    assertEquals("新增", first.getString("recordType"));
    assertEquals("初始研究", first.getString("analysisStage"));
    assertEquals("12|8", first.getString("usl") + "|" + first.getString("lsl"));
    assertNull(first.get("ucl"));

    // detail answers codes rather than labels, so the edit's record type and stage are both "2".
    JSONObject detail = getParams("/spc/changeAnalysisRecord/detail", "recordId", edit.getString("recordId"))
        .getJSONObject("data");
    assertEquals("2|2|10.6", detail.getString("recordType") + "|" + detail.getString("analysisStage") + "|"
        + detail.getString("ucl"));
    // The record also names the analysis it belongs to.
    assertEquals(id, detail.getString("analysisId"));
  }

  @Test
  void onlyAnalysesLeaveRecordsAndPagingAndMissingIdsAreAnswered() throws Exception {
    String id = analyse(unique("w5car"), 5.0, 5.2, 4.9, 5.1, 5.3, 4.8);
    // A plain update changes usl to 13 but leaves the record total at 1.
    assertEquals(Boolean.TRUE, postJson("/spc/analysisInfo/update", form(id).fluentPut("usl", "13")).getBoolean("data"));
    assertEquals(1, records(id, 10).getIntValue("total"));

    // The form is read again, so this run carries usl 13 with lsl 7. With a page size of 1 only
    // the newest record is returned, while total still counts both.
    assertEquals(Boolean.TRUE, postJson("/spc/analysisInfo/updateAndAnalysis", form(id).fluentPut("lsl", "7"))
        .getBoolean("data"));
    JSONObject page = records(id, 1);
    assertEquals(2, page.getIntValue("total"));
    assertEquals(1, page.getJSONArray("records").size());
    assertEquals("13|7", page.getJSONArray("records").getJSONObject(0).getString("usl") + "|"
        + page.getJSONArray("records").getJSONObject(0).getString("lsl"));

    // For the id "1" the test expects no records and null detail data; a detail request without
    // recordId is answered with HTTP status 400.
    assertEquals(0, records("1", 10).getIntValue("total"));
    assertNull(getParams("/spc/changeAnalysisRecord/detail", "recordId", "1").get("data"));
    assertEquals(400, mvc.perform(MockMvcRequestBuilders.get("/spc/changeAnalysisRecord/detail"))
        .andReturn().getResponse().getStatus());
  }
}
