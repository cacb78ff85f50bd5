/*
 * Tests the seeded configuration for process variable fields and project labels. The field helper
 * reduces any returned row list to its variableFileName values, so lists from different endpoints
 * can be compared in order. The tests check the flags that each field list filters on, the label
 * names and keys, and how the field query API matches a name.
 */
package com.garnedor.spc.core.baseManage.baseConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Process variable fields and the project labels, read from the seeded configuration.
 */
class BaseConfigJobTest extends SpcTestBase {

  /**
   * Keeps the order of the rows, so the equality assertions below also compare order.
   */
  private static List<String> fields(JSONArray rows) {
    return rows.stream().map(r -> ((JSONObject) r).getString("variableFileName")).collect(Collectors.toList());
  }

  @Test
  void theFieldListsKeepTheVariablesFlaggedForThem() throws Exception {
    JSONArray shown = getParams("/spc/baseConfig/filedShortList").getJSONArray("data");
    assertTrue(fields(shown).containsAll(List.of("field1", "field5")));
    assertTrue(shown.stream().allMatch(r -> "1".equals(((JSONObject) r).getString("isShow"))));
    // The short list and the full field list hold the same fields in the same order.
    assertEquals(fields(shown), fields(postJson("/spc/baseConfig/filedList", "{}").getJSONArray("data")));
    JSONArray control = postJson("/spc/baseConfig/analysisInfoFiledList", "{}").getJSONArray("data");
    assertTrue(control.stream().allMatch(r -> "1".equals(((JSONObject) r).getString("isControlShow"))));
    // The control list is filtered by its own flag, so field6 is missing there even if it is shown
    // elsewhere.
    assertTrue(!fields(control).contains("field6"));

    JSONObject labels = getParams("/spc/baseConfig/getProjectLabelConfig").getJSONObject("data");
    assertEquals("项目分类", labels.getString("projectTypeName"));
    assertEquals("spc.controlProjectName", labels.getString("controlProjectNameKey"));
  }

  @Test
  void theFieldApiSearchesVariablesByName() throws Exception {
    String url = "/spc/processVariableField/api/queryProcessVariableFieldList";
    JSONArray found = getParams(url, "fieldName", "变量值1").getJSONArray("data");
    // The name is matched as a containment, so "变量值1" also finds field10. Results come back in
    // field order.
    assertEquals(List.of("field1", "field10"), fields(found));
    assertEquals("4", getParams(url, "fieldName", "变量值4").getJSONArray("data").getJSONObject(0).getString("variableType"));
    // With no name given, the query answers all variables, at least ten.
    assertTrue(getParams(url).getJSONArray("data").size() >= 10);
    assertEquals(0, getParams(url, "fieldName", unique("none")).getJSONArray("data").size());
  }
}
