/*
 * Tests control projects through the web API. saveType and saveProject create project types and
 * projects and return their ids, and page wraps the paged query. Each test builds its own data
 * under a name from unique, so name filters only see the rows that test made. The tests cover
 * detail, paging, literal "_" matching, filters by type path and data type, moving and renaming,
 * refused deletion while an analysis uses a project, template import that creates type paths, and
 * the selection tree that the API returns.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Control projects: edit, page and filter, move between types, import from the template.
 */
class ControlProjectJobTest extends SpcTestBase {

  /**
   * A null parentId creates a top-level type. The answered id is used as the typeId or parentId
   * for later saves.
   */
  private String saveType(String name, String parentId) throws Exception {
    return postJson("/spc/controlProjectType/save", new JSONObject().fluentPut("typeName", name)
        .fluentPut("parentId", parentId)).getString("data");
  }

  /**
   * Every project gets limits 10 and 0 and a subgroup size of 5, which detail echoes back below.
   */
  private String saveProject(String name, String typeId, String dataType, String chartType) throws Exception {
    return postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("typeId", typeId).fluentPut("dataType", dataType).fluentPut("featureType", "1")
        .fluentPut("chartType", chartType).fluentPut("usl", "10").fluentPut("lsl", "0").fluentPut("subgroupSize", 5))
        .getString("data");
  }

  /**
   * Answers the page object holding total and records.
   */
  private JSONObject page(JSONObject query) throws Exception {
    return postJson("/spc/controlProject/queryPage", query).getJSONObject("data");
  }

  @Test
  void projectsAreSavedPagedFilteredAndMoved() throws Exception {
    String name = unique("w1proj");
    String type = saveType(name, null);
    String sub = saveType(name + "s", type);
    String a = saveProject(name + "_a", type, "0", "xr");
    saveProject(name + "xa", type, "0", "xs");
    String c = saveProject(name + "c", sub, "1", "p");

    JSONObject detail = getParams("/spc/controlProject/detail", "controlProjectPK", a).getJSONObject("data");
    assertEquals(a, detail.getString("controlProjectId"));
    assertEquals(5, detail.getIntValue("subgroupSize"));

    // All three projects contain the name. With two per page, page 2 holds the single remaining
    // record out of a total of 3.
    JSONObject second = page(new JSONObject().fluentPut("controlProjectName", name).fluentPut("current", 2)
        .fluentPut("size", 2));
    assertEquals(3, second.getIntValue("total"));
    assertEquals(1, second.getJSONArray("records").size());
    // "_" is matched literally, not as a wildcard
    JSONArray byName = page(new JSONObject().fluentPut("controlProjectName", name + "_a")).getJSONArray("records");
    assertEquals(1, byName.size());
    assertEquals("Xbar-R", byName.getJSONObject(0).getString("chartTypeLabel"));
    assertEquals("计量型", byName.getJSONObject(0).getString("dataTypeLabel"));
    assertEquals("关键特性", byName.getJSONObject(0).getString("featureTypeLabel"));
    assertEquals(name, byName.getJSONObject(0).getString("typeNamePath"));
    // The filter is by the top type's path, yet it finds c, which is saved in the subtype, so
    // subtypes are included.
    JSONArray counted = page(new JSONObject().fluentPut("typePath", type).fluentPut("dataType", List.of("1")))
        .getJSONArray("records");
    assertEquals(List.of(c), counted.stream().map(r -> ((JSONObject) r).getString("controlProjectId")).toList());

    // a moves from the top type into the subtype.
    postJson("/spc/controlProject/updateType", new JSONObject().fluentPut("controlProjectIdList", List.of(a))
        .fluentPut("typeId", sub));
    // A save that carries controlProjectPK and only a name renames a; the later list still finds
    // it in the subtype.
    postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectPK", a)
        .fluentPut("controlProjectName", name + "_A"));
    JSONArray inSub = postJson("/spc/controlProject/queryList", new JSONObject().fluentPut("typeId", sub))
        .getJSONArray("data");
    // The subtype now holds c and the moved, renamed a.
    assertEquals(2, inSub.size());
    assertTrue(inSub.stream().anyMatch(r -> (name + "_A").equals(((JSONObject) r).getString("controlProjectName"))));
  }

  @Test
  void aProjectInUseByAnAnalysisIsNotDeleted() throws Exception {
    String name = unique("w1proj");
    // No type is given for these projects.
    String used = saveProject(name + "u", null, "0", "xr");
    String free = saveProject(name + "f", null, "0", "xr");
    postJson("/spc/analysisInfo/save", new JSONObject().fluentPut("analysisName", name).fluentPut("controlProjectId", used)
        .fluentPut("analysisStage", "1").fluentPut("analysisType", "xr").fluentPut("dataType", "0")
        .fluentPut("sourceType", "1").fluentPut("subgroupSize", 5).fluentPut("subgroupSizeType", "1"));
    // used is linked by the analysis saved above, so deleting it is refused with a message.
    assertEquals("该控制项目已关联质控分析图，无法删除", postJson("/spc/controlProject/delete",
        new JSONObject().fluentPut("controlProjectId", used).fluentPut("controlProjectPK", used)).getString("msg"));
    assertTrue(postJson("/spc/controlProject/delete", new JSONObject().fluentPut("controlProjectId", free)
        .fluentPut("controlProjectPK", free)).getBooleanValue("success"));
    // Only the project that is still in use remains under the name.
    assertEquals(1, page(new JSONObject().fluentPut("controlProjectName", name)).getIntValue("total"));
  }

  /** The downloaded template with the given rows written from its third row on. */
  private byte[] workbook(String[]... rows) throws Exception {
    // Answers the template bytes with the rows written in. With no rows given, the workbook holds
    // only the template itself.
    return fill(download("/spc/controlProject/downLoadTemplate"), 2, 0, rows);
  }

  @Test
  void importCreatesTheMissingTypesAndRejectsABadRow() throws Exception {
    String n = unique("w1imp");
    // The first four cells are name, data type, feature type and chart type. The eighth cell is
    // the subgroup size, and every cell after it is one more type level.
    JSONObject result = upload("/spc/controlProject/import", workbook(
        new String[] {n + "1", "计量型", "关键特性", "Xbar-R", "10", "5", "0", "5", n, n + "B"},
        new String[] {n + "2", "计数型", "一般特性", "P", "", "", "", "50", n, n + "B", n + "C"},
        new String[] {n + "3", "计量型", "重要特性", "I-MR", "3", "2", "1", "1", n})).getJSONObject("data");
    // The three new types are n, n/nB and n/nB/nC. The third row reuses n.
    assertEquals(3, result.getIntValue("controlProjectNum"));
    assertEquals(3, result.getIntValue("controlProjectTypeNum"));
    JSONArray rows = page(new JSONObject().fluentPut("controlProjectName", n + "2")).getJSONArray("records");
    assertEquals(n + "/" + n + "B/" + n + "C", rows.getJSONObject(0).getString("typeNamePath"));
    // The labels are stored as codes: the P chart becomes "p" and this feature type becomes "3".
    assertEquals("p", rows.getJSONObject(0).getString("chartType"));
    assertEquals("3", rows.getJSONObject(0).getString("featureType"));

    // existing types are reused
    assertEquals(0, upload("/spc/controlProject/import", workbook(
        new String[] {n + "4", "计量型", "关键特性", "Xbar-S", "1", "", "", "4", n, n + "B"}))
        .getJSONObject("data").getIntValue("controlProjectTypeNum"));
    // The first row is valid, but the second asks for an I-MR chart with subgroup size 5.
    JSONObject bad = upload("/spc/controlProject/import", workbook(
        new String[] {n + "5", "计量型", "关键特性", "Xbar-R", "", "", "", "5", n},
        new String[] {n + "6", "计量型", "关键特性", "I-MR", "", "", "", "5", n}));
    // The row number counts data rows, not sheet rows.
    assertEquals("第2行数据错误：X-MR图子组容量必须为1", bad.getString("msg"));
    assertEquals("无数据，请重新检查文件！", upload("/spc/controlProject/import", workbook()).getString("msg"));
    // Only n1 to n4 exist, so the valid first row of the rejected file was not saved either.
    assertEquals(4, page(new JSONObject().fluentPut("controlProjectName", n)).getIntValue("total"));
  }

  @Test
  void theApiSavesProjectsAndAnswersASelectionTree() throws Exception {
    String name = unique("w1sel");
    String type = saveType(name, null);
    String sub = saveType(name + "s", type);
    saveType(name + "empty", type);
    // The API takes a caller-supplied controlProjectId, here taken from System.nanoTime().
    JSONObject measured = new JSONObject().fluentPut("controlProjectId", System.nanoTime())
        .fluentPut("controlProjectName", name + "m").fluentPut("typeId", sub).fluentPut("dataType", "0")
        .fluentPut("chartType", "xr").fluentPut("subgroupSize", 4).fluentPut("usl", "1.5");
    JSONObject counted = new JSONObject().fluentPut("controlProjectId", System.nanoTime())
        .fluentPut("controlProjectName", name + "c").fluentPut("typeId", type).fluentPut("dataType", "1");
    assertEquals(Boolean.TRUE, postJson("/spc/controlProject/api/saveDataBatch", List.of(measured, counted)).get("data"));
    // An empty batch answers FALSE instead of an error.
    assertEquals(Boolean.FALSE, postJson("/spc/controlProject/api/saveDataBatch", List.of()).get("data"));

    JSONArray tree = postJson("/spc/controlProject/api/selectControlProject",
        new JSONObject().fluentPut("controlProjectName", name)).getJSONArray("data");
    // Only types on a path to a matching project appear: the "empty" subtype is left out, so there
    // is one root.
    assertEquals(1, tree.size());
    JSONObject root = tree.getJSONObject(0);
    // Type nodes have selectable "0" and project leaves have "1".
    assertEquals("0", root.getString("selectable"));
    JSONArray children = root.getJSONArray("children");
    // The root lists its subtype before the project saved directly under it.
    assertEquals(List.of(name + "s", name + "c"), children.stream().map(c -> ((JSONObject) c).getString("treeLabel")).toList());
    JSONObject leaf = children.getJSONObject(0).getJSONArray("children").getJSONObject(0);
    assertEquals(measured.getString("controlProjectId"), leaf.getString("treeValue"));
    assertEquals("1", leaf.getString("selectable"));
    assertEquals("1.5", leaf.getString("usl"));
    assertEquals(4, leaf.getIntValue("subgroupSize"));
    JSONArray countedOnly = postJson("/spc/controlProject/api/selectControlProject",
        new JSONObject().fluentPut("controlProjectName", name).fluentPut("dataType", "1")).getJSONArray("data");
    // Filtering to data type "1" leaves only the counted project under the root, so the subtype
    // without a match is dropped too.
    assertEquals(1, countedOnly.getJSONObject(0).getJSONArray("children").size());
    assertFalse(countedOnly.toJSONString().contains(name + "m"));
  }
}
