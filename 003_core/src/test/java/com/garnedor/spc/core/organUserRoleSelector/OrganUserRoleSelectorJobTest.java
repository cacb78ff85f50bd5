/*
 * Browses the selector's lazy organisation, user and role trees and its keyword search over the
 * seeded data. Nodes are found by their text or label instead of by position wherever other nodes
 * may also appear, so extra seed rows do not break those checks. One helper projects a single
 * field of every node in the returned order, and the other builds search parameters as a flat
 * name/value array for getParams.
 */
package com.garnedor.spc.core.organUserRoleSelector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Organisation / user / role selector over the seeded organisation (默认组织, id 1001) with its
 * department (质量部, id 1002), their users (admin, 检验员) and the roles of 默认角色组 (管理员, 质检员).
 */
class OrganUserRoleSelectorJobTest extends SpcTestBase {

  private static final String URL = "/selector/organAndUserAndRole/";

  /**
   * A node that lacks the field contributes null to the list.
   */
  private static List<String> names(JSONArray nodes, String field) {
    return nodes.stream().map(n -> ((JSONObject) n).getString(field)).collect(Collectors.toList());
  }

  /**
   * Lays out keyword, struFid, then one "types" pair per type. With two types the array holds 8
   * entries, with the types at positions 5 and 7.
   */
  private JSONArray search(String keyword, String struFid, String... types) throws Exception {
    String[] params = new String[4 + 2 * types.length];
    params[0] = "keyword";
    params[1] = keyword;
    params[2] = "struFid";
    params[3] = struFid;
    for (int i = 0; i < types.length; i++) {
      params[4 + 2 * i] = "types";
      params[5 + 2 * i] = types[i];
    }
    return getParams(URL + "searchOrganAndUserAndRole", params).getJSONArray("data");
  }

  @Test
  void treesOpenOrganisationsUsersAndRoleGroupsLevelByLevel() throws Exception {
    // Only organisations are listed under 1001. 质量部 is a leaf here even though the 1002 query
    // below shows the user 检验员 inside it.
    JSONArray organs = getParams(URL + "lazyOrganUserTree", "departmentId", "1001").getJSONArray("data");
    JSONObject quality = organs.getJSONObject(names(organs, "text").indexOf("质量部"));
    assertEquals("organ", quality.getString("types"));
    assertTrue(quality.getBoolean("isLeaf"));
    assertTrue(names(organs, "types").stream().allMatch("organ"::equals));

    // This call mixes the child organisation 质量部 with admin, a user of 1001 itself.
    JSONArray withUsers = getParams(URL + "getUsersByOrganUser", "departmentId", "1001").getJSONArray("data");
    assertContains(names(withUsers, "text"), "质量部", "admin");
    JSONObject admin = withUsers.getJSONObject(names(withUsers, "text").indexOf("admin"));
    // The account status comes back already turned into its display name.
    assertEquals("正常", admin.getString("transAccoutStatusName"));
    JSONArray department = getParams(URL + "getUsersByOrganUser", "departmentId", "1002").getJSONArray("data");
    assertEquals("检验员", department.getJSONObject(0).getString("text"));
    assertEquals("user", department.getJSONObject(0).getString("types"));

    // Without an id the call lists the groups; the group's id then opens its roles.
    JSONArray groups = getParams(URL + "lazyRoleTree").getJSONArray("data");
    JSONObject group = groups.getJSONObject(names(groups, "label").indexOf("默认角色组"));
    assertTrue(group.getBoolean("hasChildren"));
    JSONArray roles = getParams(URL + "lazyRoleTree", "id", group.getString("id")).getJSONArray("data");
    assertContains(names(roles, "label"), "管理员", "质检员");
  }

  private static void assertContains(List<String> list, String... items) {
    assertTrue(list.containsAll(List.of(items)), list.toString());
  }

  @Test
  void searchFindsByKeywordWithinTheTypesAndTheScopeAsked() throws Exception {
    // The keyword 质 over all three types yields exactly one organisation and one role, in that
    // order. departmentName gives each node's parent: the organisation for 质量部 and the role group
    // for 质检员.
    JSONArray all = search("质", "", "organ", "user", "role");
    assertEquals(List.of("质量部", "质检员"), names(all, "name"));
    assertEquals(List.of("默认组织", "默认角色组"), names(all, "departmentName"));
    // "in" is in both accounts (admin, inspector), but only 检验员 lies in /1001/1002/
    assertEquals(List.of("检验员"), names(search("in", "/1001/1002/", "user"), "name"));
    // Widening the scope to /1001/ brings in admin too, and asking for organ adds no node.
    assertEquals(List.of("admin", "检验员"), names(search("in", "/1001/", "user", "organ"), "name"));
    // % is matched literally, not as a wildcard
    assertEquals(0, search("%", "", "organ", "user", "role").size());
    // A single empty type gives null data, not an empty list.
    assertNull(search("a", "", ""));
  }
}
