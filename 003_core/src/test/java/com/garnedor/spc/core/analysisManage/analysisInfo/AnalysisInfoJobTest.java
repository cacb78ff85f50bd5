/*
 * Exercises the analysis-definition routes: save, update, paging, deletion, concurrent saves,
 * charge-person change, style, copy and filter fields. analysis builds a DTO with spec limits 8 to
 * 12, rows numbered in groups of three and one rule group of two rules, and values supplies fixed
 * data between 9.5 and 10.5. form reads an analysis back by id and list finds analyses by keyword;
 * each test uses them both to check saves and to confirm deletion. Names in a test share one
 * unique prefix, so a keyword search returns that test's analyses.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Defining and managing control-chart analyses (/spc/analysisInfo).
 */
class AnalysisInfoJobTest extends SpcTestBase {

  private static final String URL = "/spc/analysisInfo";

  /**
   * A fresh control project per call, so each test's analyses hang off their own project.
   */
  private String controlProject() throws Exception {
    JSONObject body = new JSONObject();
    body.put("controlProjectName", unique("w3cp"));
    return postJson("/spc/controlProject/save", body).getString("data");
  }

  /** An Xbar-R analysis of the given values with one rule group, keyed by field1 = L1. */
  private JSONObject analysis(String name, String controlProjectId, String type, int size, double... values) {
    JSONObject dto = new JSONObject();
    dto.put("analysisName", name);
    dto.put("controlProjectId", controlProjectId);
    dto.put("analysisStage", "1");
    dto.put("analysisType", type);
    dto.put("dataType", "0");
    dto.put("sourceType", "1");
    dto.put("usl", "12");
    dto.put("sl", "10");
    dto.put("lsl", "8");
    dto.put("subgroupSize", size);
    dto.put("subgroupSizeType", "1");
    dto.put("field1", "L1");
    List<JSONObject> rows = new ArrayList<>();
    // groupNum counts in threes (rows 1 to 3 are group 1) whatever the subgroup size, so
    // group-number subgrouping of 10 rows gives 4 groups.
    for (int i = 0; i < values.length; i++) {
      rows.add(new JSONObject().fluentPut("sampleValue", String.valueOf(values[i])).fluentPut("dataSort", i + 1)
          .fluentPut("groupNum", String.valueOf(1 + i / 3)));
    }
    dto.put("analysisDataSourceList", rows);
    // chartType is left empty; rule 1 warns and rule 2 does not.
    dto.put("relationRuleGroupList", JSON.parseArray("[{\"groupName\":\"g\",\"chartType\":\"\",\"relationRuleEntityList\":["
        + "{\"ruleDictId\":1,\"judgmentRuleNum\":1,\"kValue\":\"3\",\"isWarning\":\"1\"},"
        + "{\"ruleDictId\":2,\"judgmentRuleNum\":2,\"kValue\":\"9\",\"isWarning\":\"0\"}]}]"));
    return dto;
  }

  private static double[] values(int n) {
    double[] v = new double[n];
    for (int i = 0; i < n; i++) {
      // (i * 7) % 11 takes each of 0 to 10 once over 11 steps, so values lie between 9.5 and 10.5:
      // i = 0 gives 9.5, i = 1 gives 10.2, i = 2 gives 9.8.
      v[i] = 10 + ((i * 7) % 11 - 5) / 10.0;
    }
    return v;
  }

  private JSONObject form(String id) throws Exception {
    return getParams(URL + "/formQuery", "analysisId", id, "historyAnalysisId", "").getJSONObject("data");
  }

  private JSONArray list(String keyword) throws Exception {
    return postJson(URL + "/queryList", new JSONObject().fluentPut("keyword", keyword)).getJSONArray("data");
  }

  @Test
  void savesUpdatesListsAndDeletesAnAnalysis() throws Exception {
    String cp = controlProject();
    String name = unique("w3an");
    String id = postJson(URL + "/save", analysis(name, cp, "xr", 5, values(22))).getString("data");

    JSONObject saved = form(id);
    assertEquals(name, saved.getString("analysisName"));
    // The code must begin with the current date in yyyy-MM-dd form, read here from the test
    // machine's clock.
    assertTrue(saved.getString("analysisCode").startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))));
    // 22 rows in subgroups of 5 give 4 whole subgroups; the saved rows mark the analysis as having data.
    assertEquals(4, saved.getIntValue("subgroupNumber"));
    assertEquals("1", saved.getString("dataStatus"));
    assertEquals("1", saved.getString("analysisStatus"));
    assertEquals("L1", saved.getString("field1"));
    // The type xr is shown with the label Xbar-R.
    assertEquals("Xbar-R", saved.getString("analysisTypeLabel"));
    JSONArray rules = saved.getJSONArray("relationRuleGroupList").getJSONObject(0).getJSONArray("relationRuleEntityList");
    assertEquals(2, rules.size());

    // analyses saved at nearly the same time get codes of their own
    ExecutorService savers = Executors.newFixedThreadPool(8);
    List<Future<String>> saves = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      saves.add(savers.submit(() -> postJson(URL + "/save", analysis(unique("w3par"), cp, "xr", 5, values(10))).getString("data")));
    }
    Set<String> codes = new HashSet<>();
    for (Future<String> save : saves) {
      // get rethrows a failed save as ExecutionException, which fails the test.
      codes.add(form(save.get()).getString("analysisCode"));
    }
    savers.shutdown();
    assertEquals(8, codes.size(), codes.toString());

    // The update starts from the form as read, so the stored fields go back unchanged except the
    // three set here.
    JSONObject update = form(id);
    update.put("analysisName", name + "u");
    update.put("usl", "11.5");
    update.put("relationRuleGroupList", JSON.parseArray("[{\"groupName\":\"g2\",\"relationRuleEntityList\":"
        + "[{\"ruleDictId\":3,\"judgmentRuleNum\":3,\"kValue\":\"6\"}]}]"));
    // The rule groups are replaced, not merged: one group g2 with rule 3 remains.
    assertTrue(postJson(URL + "/update", update).getBooleanValue("data"));
    JSONObject updated = form(id);
    assertEquals("11.5", updated.getString("usl"));
    JSONArray groups = updated.getJSONArray("relationRuleGroupList");
    assertEquals(1, groups.size());
    assertEquals("g2", groups.getJSONObject(0).getString("groupName"));
    assertEquals(3L, groups.getJSONObject(0).getJSONArray("relationRuleEntityList").getJSONObject(0).getLongValue("ruleDictId"));

    // chartTypeList filters by the analysis type code, while the records show the label.
    JSONObject query = new JSONObject().fluentPut("current", 1).fluentPut("size", 10).fluentPut("keyword", name)
        .fluentPut("chartTypeList", Arrays.asList("xr")).fluentPut("fieldList", new ArrayList<>());
    JSONObject page = postJson(URL + "/queryPage", query).getJSONObject("data");
    assertEquals(1, page.getIntValue("total"));
    assertEquals("Xbar-R", page.getJSONArray("records").getJSONObject(0).getString("chartType"));
    query.put("chartTypeList", Arrays.asList("p"));
    assertEquals(0, postJson(URL + "/queryPage", query).getJSONObject("data").getIntValue("total"));

    // delete takes a bare JSON array of ids.
    assertTrue(postJson(URL + "/delete", Arrays.asList(id)).getBooleanValue("data"));
    assertTrue(list(name).isEmpty());
  }

  @Test
  void managementRoutesFollowTheirRules() throws Exception {
    String cp = controlProject();
    String name = unique("w3mg");
    // A DTO that already carries an id is an existing chart and is refused.
    JSONObject existing = analysis(name, cp, "xr", 5, values(10)).fluentPut("analysisId", 1);
    JSONObject refused = postJson(URL + "/save", existing);
    assertFalse(refused.getBooleanValue("success"));
    assertEquals("当前分析图已存在", refused.getString("msg"));

    // Only xr and xs keep a group-number subgroup type; they then count distinct group numbers.
    JSONObject byGroup = analysis(name + "g", cp, "xr", 5, values(10)).fluentPut("subgroupSizeType", "2");
    String byGroupId = postJson(URL + "/save", byGroup).getString("data");
    // values(10) numbered in threes gives groups 1 to 4, so 4 subgroups even though the size is 5.
    assertEquals(4, form(byGroupId).getIntValue("subgroupNumber"));
    JSONObject single = analysis(name + "i", cp, "xmr", 1, values(7)).fluentPut("subgroupSizeType", "2");
    String singleId = postJson(URL + "/save", single).getString("data");
    JSONObject singleForm = form(singleId);
    // For xmr the group-number type is reset to "1", one subgroup per row: 7 rows, 7 subgroups.
    assertEquals("1", singleForm.getString("subgroupSizeType"));
    assertEquals(7, singleForm.getIntValue("subgroupNumber"));
    // xmr takes its boxplot group size from the base config, the others from the subgroup size.
    assertEquals(5, singleForm.getIntValue("virtualSubgroupSize"));
    // Counts of a chart that was never run: no abnormal data or change records, one operate log (the save).
    JSONObject count = getParams(URL + "/getAnalysisInfoCount", "analysisId", singleId, "historyAnalysisId", "")
        .getJSONObject("data");
    assertEquals(0, count.getIntValue("abnormalDataCount"));
    assertEquals(0, count.getIntValue("changeAnalysisRecordCount"));
    assertEquals(1, count.getIntValue("operateLogCount"));
    // No data rows: no data.
    JSONObject empty = analysis(name + "e", cp, "xs", 4, new double[0]);
    // xs with no rows is saved with dataStatus "0".
    assertEquals("0", form(postJson(URL + "/save", empty).getString("data")).getString("dataStatus"));

    List<String> ids = list(name).stream().map(o -> ((JSONObject) o).getString("analysisId")).collect(Collectors.toList());
    // The refused save stored nothing, leaving the g, i and e analyses.
    assertEquals(3, ids.size());
    // The key anlysisIdList is spelt as the route reads it; user 2001 becomes the charge person of
    // all three.
    JSONObject charge = new JSONObject().fluentPut("anlysisIdList", ids).fluentPut("chargePersonId", 2001)
        .fluentPut("chargePersonName", "w3charge");
    assertEquals("变更成功", postJson(URL + "/updateChargePerson", charge).getString("data"));
    assertTrue(list(name).stream().allMatch(o -> "w3charge".equals(((JSONObject) o).getString("chargePersonName"))));
    // An empty id list is refused.
    assertFalse(postJson(URL + "/updateChargePerson", new JSONObject().fluentPut("anlysisIdList", new ArrayList<>()))
        .getBooleanValue("success"));

    assertTrue(postJson(URL + "/updateStyleJson", new JSONObject().fluentPut("analysisId", singleId)
        .fluentPut("styleJson", "{\"color\":\"red\"}")).getBooleanValue("data"));
    // formQueryShort returns the same style text that was stored.
    assertEquals("{\"color\":\"red\"}", getParams(URL + "/formQueryShort", "analysisId", singleId,
        "historyAnalysisId", "").getJSONObject("data").getString("styleJson"));

    // The copy keeps the rules but drops their ids and the analysis they belonged to.
    JSONObject copy = getParams(URL + "/formQueryCopy", "analysisId", singleId).getJSONObject("data");
    JSONArray copiedRules = copy.getJSONArray("relationRuleGroupList").getJSONObject(0)
        .getJSONArray("relationRuleEntityList");
    assertEquals(2, copiedRules.size());
    // Neither relationRuleId nor analysisId survives the copy.
    assertTrue(copiedRules.stream().allMatch(r -> ((JSONObject) r).get("relationRuleId") == null
        && ((JSONObject) r).get("analysisId") == null));
    // The kValues are compared as sorted strings: 3 and 9 from the two rules.
    assertEquals(Arrays.asList("3", "9"), copiedRules.stream().map(r -> ((JSONObject) r).getString("kValue"))
        .sorted().collect(Collectors.toList()));
    // Saved as a new analysis, the copy gets rule groups and rules of its own; the source keeps its own.
    copy.remove("analysisId");
    copy.remove("analysisCode");
    copy.remove("historyAnalysisId");
    String copyId = postJson(URL + "/save", copy.fluentPut("analysisName", name + "c")).getString("data");
    // Added to ids so the final delete removes the copy too.
    ids.add(copyId);
    JSONObject sourceGroup = form(singleId).getJSONArray("relationRuleGroupList").getJSONObject(0);
    JSONObject copyGroup = form(copyId).getJSONArray("relationRuleGroupList").getJSONObject(0);
    // Distinct group ids show the copy's rules were stored anew rather than moved from the source.
    assertNotEquals(sourceGroup.getString("ruleGroupId"), copyGroup.getString("ruleGroupId"));
    assertEquals(2, sourceGroup.getJSONArray("relationRuleEntityList").size());
    assertEquals(2, copyGroup.getJSONArray("relationRuleEntityList").size());

    // Filter fields: the fixed pool fields, then the process variables shown for the project.
    JSONArray fields = getParams(URL + "/getFilterFieldList", "controlProjectId", cp).getJSONArray("data");
    List<String> names = fields.stream().map(o -> ((JSONObject) o).getString("filterFieldName")).collect(Collectors.toList());
    // The fixed fields come first, in this order.
    assertEquals(Arrays.asList("keyword", "detectTime", "detectorName"), names.subList(0, 3));
    // field1 appears among the project's process variables with fieldType "2" and at least one
    // comparison.
    JSONObject field1 = fields.getJSONObject(names.indexOf("field1"));
    assertEquals("2", field1.getString("fieldType"));
    assertFalse(field1.getJSONArray("compareTypeList").isEmpty());

    // Deleting an empty list still answers true.
    assertTrue(postJson(URL + "/delete", new ArrayList<>()).getBooleanValue("data"));
    assertTrue(postJson(URL + "/delete", ids).getBooleanValue("data"));
    // All four, including the copy, are gone.
    assertTrue(list(name).isEmpty());
  }
}
