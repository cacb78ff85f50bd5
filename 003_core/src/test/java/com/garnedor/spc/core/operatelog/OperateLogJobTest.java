/*
 * Creates a control project and two xmr analyses under it, reassigns both analyses in one call,
 * then reads the log of the first one only. The log for that id must hold exactly two entries,
 * with the charger change ahead of the creation. The charger entry records the person as a
 * before/after item, and the creation entry has no items. Paging by one puts the creation on page
 * 2, and a query without businessType fails with a message.
 */
package com.garnedor.spc.core.operatelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Operation log: the analysis service logs its edits, /log/query answers them newest first.
 */
class OperateLogJobTest extends SpcTestBase {

  /**
   * Saves an xmr analysis with dataType "1" and sourceType "1" under the given project, and
   * returns the new id from data.
   */
  private String analysis(String name, String project) throws Exception {
    return postJson("/spc/analysisInfo/save", new JSONObject().fluentPut("analysisName", name)
        .fluentPut("analysisType", "xmr").fluentPut("dataType", "1").fluentPut("controlProjectId", project)
        .fluentPut("sourceType", "1")).getString("data");
  }

  @Test
  void creatingAndReassigningAnAnalysisIsLoggedWithItsChange() throws Exception {
    String name = unique("w2log");
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("dataType", "1").fluentPut("subgroupSize", 1)).getString("data");
    String id = analysis(name, project);
    // The second analysis takes part in the reassignment, so the query below must keep to
    // businessId and not count that analysis's entries.
    String other = analysis(name + "b", project);
    // Both ids go in one request under the key anlysisIdList; the new charge person is 2002, named
    // 检验员.
    postJson("/spc/analysisInfo/updateChargePerson", new JSONObject().fluentPut("anlysisIdList", new JSONArray(List.of(id, other)))
        .fluentPut("chargePersonId", 2002).fluentPut("chargePersonName", "检验员"));

    JSONObject page = postJson("/log/query", new JSONObject().fluentPut("businessType", "1").fluentPut("businessId", id))
        .getJSONObject("data");
    // Total 2 is one analysis_add plus one analysis_update_charger for this id.
    assertEquals(2, page.getIntValue("total"));
    JSONArray logs = page.getJSONArray("records");
    JSONObject charger = logs.getJSONObject(0);
    assertEquals("analysis_update_charger", charger.getString("operateType"));
    // The operator is admin, who is also the charge person before the change, which gives
    // "admin>检验员" below.
    assertEquals("admin", charger.getString("operatorName"));
    JSONObject item = charger.getJSONArray("contentItems").getJSONObject(0);
    assertEquals("负责人", item.getString("itemKey"));
    assertEquals("admin>检验员", item.getJSONObject("itemValue").getString("beforeValue") + ">"
        + item.getJSONObject("itemValue").getString("afterValue"));
    assertEquals("analysis_add", logs.getJSONObject(1).getString("operateType"));
    assertEquals(0, logs.getJSONObject(1).getJSONArray("contentItems").size());

    JSONObject second = postJson("/log/query", new JSONObject().fluentPut("businessType", "1")
        .fluentPut("businessId", id).fluentPut("current", 2).fluentPut("size", 1)).getJSONObject("data");
    assertEquals("analysis_add", second.getJSONArray("records").getJSONObject(0).getString("operateType"));
    // Without businessType the call fails with msg 业务类型为空 instead of listing all entries.
    JSONObject noType = postJson("/log/query", new JSONObject().fluentPut("businessId", id));
    assertFalse(noType.getBoolean("success"));
    assertEquals("业务类型为空", noType.getString("msg"));
  }
}
