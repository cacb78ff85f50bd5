/*
 * Drives the data pool through its HTTP api. Each test creates its own uniquely named control
 * project and saves its measurements in one batch. It then reads them back through paging,
 * listing, enum-option and export endpoints. Rows are identified by their sampleValue, joined in
 * the order returned, so each assertion checks both which rows match a filter and the order the
 * endpoint returns them in. The filters covered are a detect-time range, a relative time flag,
 * enum and text field matches, keyword, type path and field-name validation.
 */
package com.garnedor.spc.core.dataPool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * Data pool: measurements saved for a control project through the api, then browsed with time
 * and field filters, their enum options listed and exported as a workbook.
 */
class DataPoolJobTest extends SpcTestBase {

  /**
   * Creates a project with dataType "1" and subgroup size 1, and returns the id given in data,
   * which the rows then use as controlProjectId.
   */
  private String project(String name) throws Exception {
    return postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("dataType", "1").fluentPut("subgroupSize", 1)).getString("data");
  }

  /**
   * field2 and field3 may be null for rows that carry no value in that field.
   */
  private static JSONObject row(String project, String time, String value, String field2, String field3) {
    return new JSONObject().fluentPut("controlProjectId", project).fluentPut("detectTime", time)
        .fluentPut("detectorName", "w2 tester").fluentPut("sampleValue", value).fluentPut("field2", field2)
        .fluentPut("field3", field3);
  }

  /**
   * Requires data to be true, so a failed batch stops the test here rather than at a later count.
   */
  private void save(JSONObject... rows) throws Exception {
    assertEquals(Boolean.TRUE, postJson("/spc/dataPool/api/saveDataBatch", new JSONArray(List.of(rows)))
        .getBoolean("data"));
  }

  /**
   * Joins sampleValue in the returned order, e.g. "9.8,10.1", so one string pins both the matched
   * rows and their sequence.
   */
  private static String values(JSONArray rows) {
    return rows.stream().map(r -> ((JSONObject) r).getString("sampleValue")).collect(Collectors.joining(","));
  }

  @Test
  void savedMeasurementsArePagedFilteredAndExported() throws Exception {
    String name = unique("w2dp");
    String id = project(name);
    // Three rows fall on 1, 2 and 5 March, and field2 splits them into lineA (10.1, 10.4) and
    // lineB (9.8).
    save(row(id, "2024-03-01 08:00:00", "10.1", "lineA", null), row(id, "2024-03-02 09:30:00", "9.8", "lineB", null),
        row(id, "2024-03-05 10:00:00", "10.4", "lineA", null));

    // Flag "6" with start 2024-03-01 and end 2024-03-02 keeps the first two rows, so the 09:30 row
    // on the end day counts as inside the range.
    JSONObject range = new JSONObject().fluentPut("flag", "6").fluentPut("start", "2024-03-01").fluentPut("end", "2024-03-02");
    JSONObject page = postJson("/spc/dataPool/queryPage", new JSONObject().fluentPut("controlProjectId", id)
        .fluentPut("detectTime", range)).getJSONObject("data");
    assertEquals(2, page.getIntValue("total"));
    // The expected string fixes the order as well, so a change to the endpoint's sort fails this
    // line.
    assertEquals("9.8,10.1", values(page.getJSONArray("records")));
    // Each record also carries the project's name, joined in by the query.
    assertEquals(name, page.getJSONArray("records").getJSONObject(0).getString("controlProjectName"));

    // field2 is filtered as an enum (variableType "2") equal to lineA, which matches the 1 and 5
    // March rows.
    JSONArray lineA = postJson("/spc/dataPool/queryList", new JSONObject().fluentPut("controlProjectId", id)
        .fluentPut("fieldList", new JSONArray()).fluentPut("field2",
            new JSONObject().fluentPut("variableType", "2").fluentPut("value", "lineA"))).getJSONArray("data");
    assertEquals("10.1,10.4", values(lineA));

    // The export is read as raw bytes through MockMvc because it answers a workbook, not the JSON
    // that postJson parses. Only the three listed fields are exported, in the order given.
    byte[] xlsx = mvc.perform(post("/spc/dataPool/export").contentType(MediaType.APPLICATION_JSON)
        .content(new JSONObject().fluentPut("controlProjectId", id)
            .fluentPut("exportFieldList", List.of("sampleValue", "controlProjectName", "field2")).toJSONString()))
        .andReturn().getResponse().getContentAsByteArray();
    // headRowNumber(0) makes EasyExcel return the header row as data, so 4 rows means the header
    // plus the three saved measurements, each read as a map from column index to cell text.
    List<Map<Integer, String>> sheet = EasyExcel.read(new ByteArrayInputStream(xlsx)).headRowNumber(0).sheet().doReadSync();
    assertEquals(4, sheet.size());
    // The headers come out as display names, in the order of exportFieldList.
    assertEquals(List.of("样本值", "控制项目", "变量值2"), List.copyOf(sheet.get(0).values()));
    // The last row is the 5 March measurement, and each row repeats the project name.
    assertEquals(List.of("10.4", name, "lineA"), List.copyOf(sheet.get(3).values()));
  }

  @Test
  void keywordTypePathTimeFlagAndEscapedTextFiltersNarrowTheRows() throws Exception {
    String name = unique("w2dpk");
    String id = project(name);
    // Both times are tied to the current date because flag "0" is relative to today.
    String today = LocalDate.now() + " 08:00:00";
    String yesterday = LocalDate.now().minusDays(1) + " 08:00:00";
    save(row(id, today, "1.5", null, "a_1%z"), row(id, yesterday, "2.5", null, "ab1xz"));

    // The keyword matches the unique project name, so only these two rows can come back.
    JSONObject byKeyword = new JSONObject().fluentPut("keyword", name);
    assertEquals("1.5,2.5", values(postJson("/spc/dataPool/queryList", byKeyword).getJSONArray("data")));
    JSONObject todayOnly = new JSONObject().fluentPut("keyword", name)
        .fluentPut("detectTime", new JSONObject().fluentPut("flag", "0"));
    // Flag "0" with no start or end keeps only the row dated today.
    assertEquals("1.5", values(postJson("/spc/dataPool/queryList", todayOnly).getJSONArray("data")));
    // "_" and "%" are literal in a text filter, so "ab1xz" does not match "_1%"
    JSONObject text = new JSONObject().fluentPut("keyword", name).fluentPut("fieldList", new JSONArray())
        .fluentPut("field3", new JSONObject().fluentPut("variableType", "3").fluentPut("value", "_1%"));
    assertEquals("1.5", values(postJson("/spc/dataPool/queryList", text).getJSONArray("data")));
    // a type path that no project lies under gives no rows
    JSONObject noType = new JSONObject().fluentPut("keyword", name).fluentPut("typePath", unique("nope"));
    // queryPage is used so that the empty result can be read as total 0.
    assertEquals(0, postJson("/spc/dataPool/queryPage", noType).getJSONObject("data").getIntValue("total"));
  }

  @Test
  void fieldEnumOptionsPageTheDistinctValuesOfAnEnumField() throws Exception {
    String id = project(unique("w2dpe"));
    // a prefix that sorts before every other value and the newer before older runs
    String prefix = "!w2-" + (9_999_999_999_999L - System.currentTimeMillis());
    // The prefix suffix shrinks as time passes. For example, at millis 1,700,000,000,000 it is
    // 8,299,999,999,999, and one second later it is 8,299,999,998,999, so a later run sorts first.
    // The three rows hold only two distinct field2 values.
    save(row(id, "2024-03-01 08:00:00", "1", prefix + "b", null), row(id, "2024-03-01 09:00:00", "2", prefix + "a", null),
        row(id, "2024-03-01 10:00:00", "3", prefix + "b", null));

    JSONObject first = postJson("/spc/dataPool/fieldEnumOptions", new JSONObject()
        .fluentPut("variableFileName", "FIELD_2").fluentPut("current", 1).fluentPut("size", 2)).getJSONObject("data");
    assertEquals(List.of(prefix + "a", prefix + "b"), first.getJSONArray("records").stream()
        .map(o -> ((JSONObject) o).getString("value")).collect(Collectors.toList()));
    assertTrue(first.getBoolean("hasMore"));
    // Lower-case "field2" with page 2 and size 1 returns the second distinct value, b, and its
    // label equals that text.
    JSONObject second = postJson("/spc/dataPool/fieldEnumOptions", new JSONObject()
        .fluentPut("variableFileName", "field2").fluentPut("current", 2).fluentPut("size", 1)).getJSONObject("data");
    assertEquals(prefix + "b", second.getJSONArray("records").getJSONObject(0).getString("label"));

    for (String field : new String[] {"", "field11", "field3"}) {
      JSONObject fail = postJson("/spc/dataPool/fieldEnumOptions", new JSONObject().fluentPut("variableFileName", field));
      // The field name is passed as the assertion message, so a failure shows which name was
      // accepted.
      assertFalse(fail.getBoolean("success"), field);
    }
  }
}
