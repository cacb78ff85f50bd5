/*
 * Runs one individuals and moving-range analysis whose last point is far off, then checks what the
 * server makes of the rule hit. It expects abnormal records per chart, a message to user 2001 read
 * straight from SYS_MESSAGE, a stored snapshot and the handling flow. analysis builds a fresh type
 * tree and project on each call and records the type path in typePath, which the first test then
 * filters by. The second test turns the rule's warning off and expects the record to exist but
 * stay out of listings and messages.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Abnormal data: an I-MR analysis whose last point breaks judgment rule 1 (a point beyond
 * three sigma) records abnormal data with a MongoDB snapshot, and warns user 2001 (admin) by a message.
 */
class AbnormalDataJobTest extends SpcTestBase {

  private static final String URL = "/spc/abnormalData";

  /**
   * Used only to read SYS_MESSAGE, which no route called here returns.
   */
  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** 19 points alternating 10.0 / 10.2, then 16; the rule warns when isWarning is "1". */
  /** Path of the type under which the last analysis's project was saved: "root/child". */
  private String typePath;

  private String analysis(String projectName, String isWarning) throws Exception {
    String root = postJson("/spc/controlProjectType/save", new JSONObject().fluentPut("typeName", unique("w4root")))
        .getString("data");
    String type = postJson("/spc/controlProjectType/save", new JSONObject().fluentPut("typeName", unique("w4type"))
        .fluentPut("parentId", root)).getString("data");
    // Overwritten on every call, so it names the type of the latest analysis; a query by it must
    // come after that call.
    typePath = root + "/" + type;
    String cp = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", projectName)
        .fluentPut("typeId", type)).getString("data");
    List<JSONObject> rows = new ArrayList<>();
    // The 19 alternating points sum to 191.8; with 16 the mean is 207.8 / 20 = 10.39. Point 19 is
    // 10.0 (i = 18 is even), so the last moving range is 6.
    for (int i = 0; i < 20; i++) {
      rows.add(new JSONObject().fluentPut("groupNum", String.valueOf(i + 1))
          .fluentPut("sampleValue", i == 19 ? "16" : i % 2 == 0 ? "10.0" : "10.2"));
    }
    // Rule 1 with K = 3; the ${K} in the explanation is replaced by kValue in the warning text
    // checked later.
    JSONObject rule = new JSONObject().fluentPut("ruleDictId", 1).fluentPut("judgmentRuleNum", 1).fluentPut("kValue", "3")
        .fluentPut("isWarning", isWarning).fluentPut("judgmentRuleExplain", "1个点，距离中心线大于${K}个标准差");
    // The rule group is attached to chart type "3", and the warn list names the one user,
    // businessId 2001, that messages() looks for.
    JSONObject dto = new JSONObject().fluentPut("analysisName", unique("w4abn")).fluentPut("controlProjectId", cp)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", "xmr").fluentPut("dataType", "0")
        .fluentPut("sourceType", "1").fluentPut("usl", "20").fluentPut("lsl", "0").fluentPut("subgroupSize", 1)
        .fluentPut("judgmentMode", "1").fluentPut("analysisDataSourceList", rows)
        .fluentPut("relationRuleGroupList", List.of(new JSONObject().fluentPut("chartType", "3")
            .fluentPut("relationRuleEntityList", List.of(rule))))
        .fluentPut("relationWarnObjectEntityList", List.of(new JSONObject().fluentPut("objectType", "0")
            .fluentPut("businessId", 2001)));
    return postJson("/spc/analysisInfo/saveAndAnalysis", dto).getString("data");
  }

  /**
   * Keyed by chartType; Collectors.toMap throws on a duplicate key, so each page must hold at most
   * one record per chart type.
   */
  private Map<String, JSONObject> byChart(JSONObject page) {
    return page.getJSONObject("data").getJSONArray("records").stream().map(JSONObject.class::cast)
        .collect(Collectors.toMap(r -> r.getString("chartType"), r -> r));
  }

  /** The warning is sent on another thread, so this waits up to five seconds for it. */
  private List<String> messages(String analysisId) throws InterruptedException {
    List<String> messages = List.of();
    // Polls every 100 ms, 50 times at most; the sleep sits in the update clause, so it also
    // follows the query that finds a message, and an empty result costs the full five seconds.
    for (int tries = 0; tries < 50 && messages.isEmpty(); tries++, Thread.sleep(100)) {
      // The trailing & in the pattern stops an id from matching a longer id that begins with the
      // same digits.
      messages = jdbcTemplate.queryForList("SELECT MESSAGE_CONTENT FROM SYS_MESSAGE WHERE USER_ID = 2001 AND BUSINESS_ADDRESS LIKE ?",
          String.class, "%analysisId=" + analysisId + "&%");
    }
    return messages;
  }

  @Test
  void aPointBeyondThreeSigmaIsRecordedWarnedSnapshotAndHandled() throws Exception {
    String project = unique("w4abn");
    String id = analysis(project, "1");
    Map<String, JSONObject> abnormal = byChart(postJson(URL + "/queryPageByAnalysisId",
        new JSONObject().fluentPut("analysisId", id)));
    JSONObject point = abnormal.get("3");
    // abnormalSort is 1-based: the 20th point.
    assertEquals(20, point.getIntValue("abnormalSort"));
    assertEquals(16, point.getDoubleValue("abnormalNum"), 1e-9);
    // mean 207.8 / 20 and moving ranges (18 x 0.2 + 6) / 19, sigma = MRbar / 1.128
    double mrBar = 9.6 / 19;
    assertEquals(10.39, point.getDoubleValue("cl"), 1e-4);
    // MRbar = 0.5053 gives sigma = 0.4479 and UCL ≈ 11.734, well below 16.
    assertEquals(10.39 + 3 * mrBar / 1.128, point.getDoubleValue("ucl"), 2e-4);
    // Chart "4" records the moving range |16 − 10.0| = 6.
    assertEquals(6.0, abnormal.get("4").getDoubleValue("abnormalNum"), 1e-9);

    List<String> messages = messages(id);
    // The warning text holds the rule's explanation with K filled in and the point number after
    // the colon; the message list is printed on failure.
    assertTrue(!messages.isEmpty() && messages.get(0).contains("1个点，距离中心线大于3个标准差：20")
        && messages.get(0).contains(project), String.valueOf(messages));

    String abnormalId = point.getString("abnormalDataId");
    JSONObject snapshot = getParams(URL + "/getSnapshot", "abnormalDataId", abnormalId).getJSONObject("data");
    assertEquals("3", snapshot.getString("chartType"));
    JSONArray points = JSON.parseArray(snapshot.getString("analysisResult"));
    assertEquals(20, points.size());
    // Only the last point is flagged in the snapshot; the point before it is checked as not
    // abnormal.
    assertEquals("1", points.getJSONObject(19).getString("isAbnormal"));
    assertEquals("0", points.getJSONObject(18).getString("isAbnormal"));
    JSONObject detail = getParams(URL + "/getAbnormalDataDetailById", "abnormalDataId", abnormalId).getJSONObject("data");
    assertEquals(20, detail.getJSONArray("analysisDataSourcesList").size());

    JSONObject handle = new JSONObject().fluentPut("abnormalDataIdList", List.of(abnormalId))
        .fluentPut("handleMeasure", "recalibrated").fluentPut("abnormalReason", "tool wear");
    assertEquals("处理成功", postJson(URL + "/handle", handle).getString("data"));
    JSONObject query = new JSONObject().fluentPut("keyword", project).fluentPut("abnormalScenes", "2");
    // abnormalScenes "2" lists handled records and "1" open ones, as the next queries show.
    JSONObject handled = byChart(postJson(URL + "/queryPage", query)).get("3");
    assertEquals("recalibrated", handled.getString("handleMeasure"));
    // The handler is the requesting user, expected here to be admin.
    assertEquals("admin", handled.getString("handlerName"));
    Map<String, JSONObject> open = byChart(postJson(URL + "/queryPage", query.fluentPut("abnormalScenes", "1")));
    // Handling removed chart 3's record from the open list while chart 4's stays.
    assertTrue(open.containsKey("4") && !open.containsKey("3"));
    JSONObject byType = new JSONObject().fluentPut("typePath", typePath).fluentPut("abnormalScenes", "1");
    // Filtering by the type path finds the same open records as the keyword.
    assertEquals(open.keySet(), byChart(postJson(URL + "/queryPage", byType)).keySet());
  }

  @Test
  void aRuleWithoutWarningRecordsButNeitherListsNorWarns() throws Exception {
    String project = unique("w4quiet");
    String id = analysis(project, "0");
    JSONObject point = byChart(postJson(URL + "/queryPageByAnalysisId", new JSONObject().fluentPut("analysisId", id)))
        .get("3");
    // The record is kept, with isWarning shown as text.
    assertEquals("否", point.getString("isWarning"));
    // The listing leaves out records of rules that do not warn, so this project yields none.
    assertEquals(0, postJson(URL + "/queryPage", new JSONObject().fluentPut("keyword", project))
        .getJSONObject("data").getLongValue("total"));
    // This waits the full five seconds, since no message is expected.
    assertTrue(messages(id).isEmpty());

    // An id with no record answers null data rather than an error; the check relies on no record
    // having id 1.
    assertNull(getParams(URL + "/getSnapshot", "abnormalDataId", "1").get("data"));
    assertNull(getParams(URL + "/getAbnormalDataDetailById", "abnormalDataId", "1").get("data"));
  }
}
