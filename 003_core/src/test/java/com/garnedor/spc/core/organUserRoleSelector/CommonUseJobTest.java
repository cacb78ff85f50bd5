/*
 * Exercises the common-use list of organisations, users and roles through its list and add
 * endpoints. Each test reads use counts first, posts entries, then reads the counts again. Counts
 * are checked against the value read before, so the test still holds after earlier runs have added
 * the same entries. Entries are matched by their type code ("1", "2" or "3") together with
 * businessId.
 */
package com.garnedor.spc.core.organUserRoleSelector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import org.junit.jupiter.api.Test;

/**
 * Common-use selector: the signed-in user's organisations, users and roles, counted per use.
 */
class CommonUseJobTest extends SpcTestBase {

  private static final String URL = "/selector/commonUse/";

  /**
   * Passes types as name/value pairs (e.g. "types", "organ") and returns the first entry with this
   * type and businessId, or null when none matches.
   */
  private JSONObject entry(String type, long businessId, String... types) throws Exception {
    JSONArray list = getParams(URL + "listCommonUseAndOrganAndRole", types).getJSONArray("data");
    return list.stream().map(JSONObject.class::cast)
        .filter(e -> type.equals(e.getString("type")) && businessId == e.getLongValue("businessId"))
        .findFirst().orElse(null);
  }

  /**
   * Asks for all three kinds at once. A missing entry counts as 0, so the first add ever still
   * gives before + 1.
   */
  private int count(String type, long businessId) throws Exception {
    JSONObject entry = entry(type, businessId, "types", "organ", "types", "user", "types", "role");
    return entry == null ? 0 : entry.getIntValue("count");
  }

  @Test
  void addedOrganisationAndUserAreListedWithTheirUseCounts() throws Exception {
    int organBefore = count("1", 1002);
    int userBefore = count("2", 2001);
    int roleBefore = count("3", 4002);
    JSONArray add = new JSONArray();
    // The name sent here is "old name", yet the listing below shows 质量部 for 1002, so the listed
    // name is not the one posted.
    add.add(new JSONObject().fluentPut("type", "1").fluentPut("businessId", 1002).fluentPut("businessName", "old name"));
    add.add(new JSONObject().fluentPut("type", "2").fluentPut("businessId", 2001).fluentPut("businessName", "admin"));
    add.add(new JSONObject().fluentPut("type", "3").fluentPut("businessId", 4002).fluentPut("businessName", "质检员"));
    assertEquals("新增成功", postJson(URL + "addCommonUse", add).getString("data"));
    // subList(1, 2) resends only the user entry, so the user count rises by 2 while the others
    // rise by 1.
    assertEquals("新增成功", postJson(URL + "addCommonUse", new JSONArray(add.subList(1, 2))).getString("data"));

    assertEquals(organBefore + 1, count("1", 1002));
    assertEquals(userBefore + 2, count("2", 2001));
    assertEquals(roleBefore + 1, count("3", 4002));
    JSONObject organ = entry("1", 1002, "types", "organ");
    assertEquals("质量部", organ.getString("businessName"));
    // departmentName is 默认组织 both for organisation 1002 and for user 2001.
    assertEquals("默认组织", organ.getString("departmentName"));
    assertEquals("默认组织", entry("2", 2001, "types", "user").getString("departmentName"));
  }

  @Test
  void listKeepsToTheTypesAskedAndAnEmptyAddFails() throws Exception {
    JSONArray organs = getParams(URL + "listCommonUseAndOrganAndRole", "types", "organ").getJSONArray("data");
    assertTrue(organs.stream().allMatch(e -> "1".equals(((JSONObject) e).getString("type"))));
    // An unknown type gives an empty list, not an error.
    assertEquals(0, getParams(URL + "listCommonUseAndOrganAndRole", "types", "other").getJSONArray("data").size());
    // An empty array fails with msg 缺少必填参数 rather than adding nothing.
    JSONObject fail = postJson(URL + "addCommonUse", new JSONArray());
    assertFalse(fail.getBoolean("success"));
    assertEquals("缺少必填参数", fail.getString("msg"));
  }
}
