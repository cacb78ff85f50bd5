/*
 * Exercises judgment rule groups, their rule lists and the rule dictionary through HTTP calls. A
 * group is saved first, and a rule list is then posted against its id; a later save replaces that
 * list as a whole. Copying a group duplicates its current rules under a new id, and the copy keeps
 * them when the original changes. Group names must be unique and only one group holds the default,
 * with group "1" taking the default back when the default group is deleted.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Judgment rule groups, their rules and the rule dictionary.
 */
class JudgmentRuleJobTest extends SpcTestBase {

  /**
   * The dictionary id is also used as the rule number and as the suffix of the explain key
   * spc.judgmentRuleN; k is the threshold as a string.
   */
  private static JSONObject rule(String groupId, int dictId, String k) {
    return new JSONObject().fluentPut("groupId", groupId).fluentPut("ruleDictId", dictId).fluentPut("judgmentRuleNum", dictId).fluentPut("kValue", k)
        .fluentPut("ruleExplainKey", "spc.judgmentRule" + dictId).fluentPut("isWarning", "1");
  }

  /**
   * The route selects queryList for the group's saved rules or queryDefaultList for the same rules
   * with the dictionary's values.
   */
  private JSONArray rules(String groupId, String route) throws Exception {
    return getParams("/spc/judgmentRule/" + route, "groupId", groupId).getJSONArray("data");
  }

  /**
   * Scans the full group list for the id and answers null when none matches, which is how the
   * deletion of a group is checked.
   */
  private JSONObject group(String groupId) throws Exception {
    return getParams("/spc/judgmentRuleGroup/queryList").getJSONArray("data").stream().map(JSONObject.class::cast)
        .filter(g -> groupId.equals(g.getString("groupId"))).findFirst().orElse(null);
  }

  @Test
  void aGroupKeepsItsRulesAndIsCopiedWithThem() throws Exception {
    String name = unique("w1rules");
    String groupId = postJson("/spc/judgmentRuleGroup/save", new JSONObject().fluentPut("groupName", name)
        .fluentPut("isDefault", "0")).getString("data");
    postJson("/spc/judgmentRule/save", new JSONObject().fluentPut("groupId", groupId)
        .fluentPut("ruleList", List.of(rule(groupId, 1, "4"), rule(groupId, 5, "4"))));
    JSONArray saved = rules(groupId, "queryList");
    assertEquals(2, saved.size());
    // Index 1 holds the rule from dictionary entry 5. Its explanation is a template with ${K}
    // placeholders, while the saved k of 4 is answered separately.
    JSONObject five = saved.getJSONObject(1);
    assertEquals("${K}个点中有${K-1}个点，距离中心线（同侧）大于2个标准差", five.getString("judgmentRuleExplain"));
    assertEquals("4", five.getString("kValue"));
    // the default list answers the dictionary's thresholds
    assertEquals("3", rules(groupId, "queryDefaultList").getJSONObject(1).getString("kValue"));

    // The copy's name is the original's with the suffix shown in the assertion, and its two rules
    // keep the saved k values of 4.
    String copyId = postJson("/spc/judgmentRuleGroup/copy", new JSONObject().fluentPut("groupId", groupId)).getString("data");
    assertEquals(name + "-复制", group(copyId).getString("groupName"));
    JSONArray copied = rules(copyId, "queryList");
    assertEquals(List.of("4", "4"), copied.stream().map(r -> ((JSONObject) r).getString("kValue")).toList());
    // saving again replaces the group's rules and leaves the copy's alone
    postJson("/spc/judgmentRule/save", new JSONObject().fluentPut("groupId", groupId).fluentPut("ruleList", List.of(rule(groupId, 2, "9"))));
    // After the second save the group holds one rule while the copy still holds two, so the copy
    // has its own rule rows.
    assertEquals(1, rules(groupId, "queryList").size());
    assertEquals(2, rules(copyId, "queryList").size());
    // Group delete answers a Boolean in data rather than a success flag.
    assertTrue(postJson("/spc/judgmentRuleGroup/delete", new JSONObject().fluentPut("groupId", copyId)).getBooleanValue("data"));
    assertEquals(null, group(copyId));
  }

  @Test
  void namesAreUniqueAndOneGroupIsTheDefault() throws Exception {
    String name = unique("w1rules");
    String groupId = postJson("/spc/judgmentRuleGroup/save", new JSONObject().fluentPut("groupName", name)
        .fluentPut("isDefault", "0")).getString("data");
    // A second group with the same name is refused with a message even though isDefault is not
    // sent.
    assertEquals("判异规则组名称已存在", postJson("/spc/judgmentRuleGroup/save",
        new JSONObject().fluentPut("groupName", name)).getString("msg"));
    // Saving a new default is refused while another group already holds the default, even though
    // this test's own group is not it.
    assertEquals("已存在默认组", postJson("/spc/judgmentRuleGroup/save",
        new JSONObject().fluentPut("groupName", name + "d").fluentPut("isDefault", "1")).getString("msg"));

    // updateDefault moves the flag, so afterwards this group has "1" and group "1" has "0", and
    // only one default exists.
    postJson("/spc/judgmentRuleGroup/updateDefault", new JSONObject().fluentPut("groupId", groupId).fluentPut("isDefault", "1"));
    assertEquals("1", group(groupId).getString("isDefault"));
    assertEquals("0", group("1").getString("isDefault"));
    // deleting the default group hands the default back to the system group
    postJson("/spc/judgmentRuleGroup/delete", new JSONObject().fluentPut("groupId", groupId));
    assertEquals("1", group("1").getString("isDefault"));
  }

  @Test
  void theDictionaryListsTheEightRules() throws Exception {
    // The dictionary holds eight entries; index 1 is rule 2, with default k 9 and explain key
    // spc.judgmentRule2.
    JSONArray dict = getParams("/spc/judgmentRuleDict/queryRuleDictList").getJSONArray("data");
    assertEquals(8, dict.size());
    assertEquals("9", dict.getJSONObject(1).getString("kValue"));
    assertEquals("spc.judgmentRule2", dict.getJSONObject(1).getString("ruleExplainKey"));
  }
}
