/*
 * Exercises the control project type endpoints over HTTP through the inherited postJson and
 * getParams helpers. Each test builds a small tree of types and checks the id path, name path and
 * level the server derives for each node. The three private helpers wrap save, single query and
 * delete. Each test names its types from a string made by unique, and the counts asserted by name
 * search depend on that string matching only the types the test saved. The tests cover a manual
 * tree and its renaming, the deletion guard, external imports whose child arrives before its
 * parent, and the API batch that takes ready-made paths.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Control project types: a tree kept as id and name paths.
 */
class ControlProjectTypeJobTest extends SpcTestBase {

  /**
   * Fails the test at once, with the whole answer as the message, unless success is true. The new
   * type's id comes back in data, so a caller can pass it on as the next parentId; a null parentId
   * makes a top-level type.
   */
  private String saveType(String name, String parentId) throws Exception {
    JSONObject answer = postJson("/spc/controlProjectType/save",
        new JSONObject().fluentPut("typeName", name).fluentPut("parentId", parentId));
    assertTrue(answer.getBooleanValue("success"), answer.toJSONString());
    return answer.getString("data");
  }

  /**
   * Answers the data object for one id; after a successful delete this is null, as the deletion
   * test checks.
   */
  private JSONObject type(String typeId) throws Exception {
    return getParams("/spc/controlProjectType/queryTypeByTypeId", "typeId", typeId).getJSONObject("data");
  }

  /**
   * Sends the id as both typeId and typePK and returns the whole answer, so callers can read msg
   * on a refusal or success on a deletion.
   */
  private JSONObject delete(String typeId) throws Exception {
    return postJson("/spc/controlProjectType/delete", new JSONObject().fluentPut("typeId", typeId).fluentPut("typePK", typeId));
  }

  @Test
  void aTreeOfTypesIsSavedQueriedAndRenamed() throws Exception {
    String name = unique("w1type");
    String root = saveType(name, null);
    String a = saveType(name + "a", root);
    String b = saveType(name + "b", root);
    String a1 = saveType(name + "a1", a);

    // Asked with the root's id, queryTree answers the root's children rather than the root itself,
    // so the list holds a and b, with a expected at index 0.
    JSONArray tree = getParams("/spc/controlProjectType/queryTree", "typeId", root).getJSONArray("data");
    assertEquals(2, tree.size());
    JSONObject nodeA = tree.getJSONObject(0);
    assertEquals(a, nodeA.getString("typeId"));
    JSONObject nodeA1 = nodeA.getJSONArray("children").getJSONObject(0);
    // Both paths join the ancestors from the top down with "/": names give name/namea/namea1 and
    // ids give root/a/a1. The level of 3 counts the nodes on that path.
    assertEquals(name + "/" + name + "a/" + name + "a1", nodeA1.getString("typeNamePath"));
    assertEquals(root + "/" + a + "/" + a1, nodeA1.getString("typePath"));
    assertEquals(3, nodeA1.getIntValue("typeLevel"));
    // The typeName filter finds the root and its three descendants, since each name starts with
    // name. Without a filter the list also holds other types, so only a lower bound and the root's
    // presence are checked.
    assertEquals(4, getParams("/spc/controlProjectType/queryList", "typeName", name).getJSONArray("data").size());
    JSONArray all = getParams("/spc/controlProjectType/queryList").getJSONArray("data");
    assertTrue(all.size() >= 4 && all.stream().anyMatch(t -> root.equals(((JSONObject) t).getString("typeId"))));
    assertEquals(b, type(b).getString("typeId"));
    // the same name under the same parent is refused, under another parent it is allowed
    assertEquals(name + "a已存在", postJson("/spc/controlProjectType/save",
        new JSONObject().fluentPut("typeName", name + "a").fluentPut("parentId", root)).getString("msg"));
    // saveType asserts success, so this save proves the same name is accepted under a different
    // parent.
    saveType(name + "a", b);

    // Sending typePK and typeId with only a new name renames a in place, keeping its parent.
    postJson("/spc/controlProjectType/save", new JSONObject().fluentPut("typePK", a).fluentPut("typeId", a)
        .fluentPut("typeName", name + "A"));
    // The rename is carried into the stored name path of a and of its descendant a1, while a1's
    // own name is unchanged.
    assertEquals(name + "/" + name + "A", type(a).getString("typeNamePath"));
    assertEquals(name + "/" + name + "A/" + name + "a1", type(a1).getString("typeNamePath"));
  }

  @Test
  void deleteIsRefusedWhileATypeHasChildrenOrProjects() throws Exception {
    String name = unique("w1type");
    String root = saveType(name, null);
    String child = saveType(name + "c", root);
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("typeId", child)).getString("data");

    // Asked with "0", queryTree answers the top-level types, so the test's root is picked out by
    // id among any others.
    JSONArray tree = getParams("/spc/controlProjectType/queryTree", "typeId", "0").getJSONArray("data");
    JSONObject rootNode = tree.stream().map(JSONObject.class::cast).filter(n -> root.equals(n.getString("typeId")))
        .findFirst().orElseThrow();
    // The child has no child types of its own, so its count of one reflects the control project
    // saved against its typeId.
    assertEquals(1, rootNode.getIntValue("childrenCount"));
    assertEquals(1, rootNode.getJSONArray("children").getJSONObject(0).getIntValue("childrenCount"));

    String refused = "存在子分类或控制项目，不允许删除";
    // Both are refused while the project exists: the root because it has a child, and the child
    // because of the project.
    assertEquals(refused, delete(root).getString("msg"));
    assertEquals(refused, delete(child).getString("msg"));
    // The project must go first, then the child, then the root; deleting the root before the child
    // would hit the same refusal.
    postJson("/spc/controlProject/delete", new JSONObject().fluentPut("controlProjectId", project)
        .fluentPut("controlProjectPK", project));
    assertTrue(delete(child).getBooleanValue("success"));
    assertTrue(delete(root).getBooleanValue("success"));
    assertNull(type(root));
  }

  @Test
  void externalTypesArePlacedUnderTheirStoredParent() throws Exception {
    String id = unique("w1ext");
    // The child is sent before its parent and carries a typePath with an extra leading segment.
    // The stored path below shows the server rebuilds it from the stored parent instead.
    JSONObject child = new JSONObject().fluentPut("typeId", id + "B").fluentPut("typeName", id + "Sub")
        .fluentPut("parentId", id + "A").fluentPut("typePath", "x/" + id + "A/" + id + "B");
    JSONObject parent = new JSONObject().fluentPut("typeId", id + "A").fluentPut("typeName", id + "Top")
        .fluentPut("typePath", id + "A");
    assertTrue(postJson("/spc/controlProjectType/saveFromExternal", List.of(child, parent)).getBooleanValue("success"));
    JSONObject stored = type(id + "B");
    // A path of two ids and level 2 follow from parent A having no parent of its own, and the
    // external save sets dataSource to "1".
    assertEquals(id + "A/" + id + "B", stored.getString("typePath"));
    assertEquals(id + "Top/" + id + "Sub", stored.getString("typeNamePath"));
    assertEquals(2, stored.getIntValue("typeLevel"));
    assertEquals("1", stored.getString("dataSource"));
    // renaming the parent carries the new name into its external children
    postJson("/spc/controlProjectType/saveFromExternal", List.of(parent.fluentPut("typeName", id + "New")));
    assertEquals(id + "New/" + id + "Sub", type(id + "B").getString("typeNamePath"));
    // An empty list is refused with success false.
    assertFalse(postJson("/spc/controlProjectType/saveFromExternal", List.of()).getBooleanValue("success"));
  }

  @Test
  void theApiSavesTypesAndAnswersTheTreeOrASearch() throws Exception {
    String id = unique("w1api");
    // The API batch stores path, name path and level as given, so the root supplies its own id as
    // its path and level 1.
    JSONObject root = new JSONObject().fluentPut("typeId", id).fluentPut("typeName", id).fluentPut("typePath", id)
        .fluentPut("typeNamePath", id).fluentPut("typeLevel", 1);
    JSONObject leaf = new JSONObject().fluentPut("typeId", id + "L").fluentPut("typeName", "leaf")
        .fluentPut("parentId", id).fluentPut("typePath", id + "/" + id + "L").fluentPut("typeNamePath", id + "/leaf")
        .fluentPut("typeLevel", 2);
    // This API answers a bare Boolean in data, not a success flag; an empty batch answers FALSE.
    assertEquals(Boolean.TRUE, postJson("/spc/controlProjectType/api/saveDataBatch", List.of(root, leaf)).get("data"));
    assertEquals(Boolean.FALSE, postJson("/spc/controlProjectType/api/saveDataBatch", List.of()).get("data"));

    // id/le is a prefix of the leaf's name path id/leaf but not of its name, so the single hit
    // shows the search matches on name paths.
    JSONArray found = getParams("/spc/controlProjectType/api/queryTree", "typeName", id + "/le").getJSONArray("data");
    assertEquals(1, found.size());
    assertEquals(id + "L", found.getJSONObject(0).getString("typeId"));
    // Without a typeName the API answers the whole tree; the root is found by id and carries the
    // leaf as its first child.
    JSONObject node = getParams("/spc/controlProjectType/api/queryTree").getJSONArray("data").stream()
        .map(JSONObject.class::cast).filter(n -> id.equals(n.getString("typeId"))).findFirst().orElseThrow();
    assertEquals("leaf", node.getJSONArray("children").getJSONObject(0).getString("typeName"));
  }
}
