/*
 * Drives the board and board-chart endpoints end to end. analyse creates a control project and an
 * Xbar-R analysis from raw values, and its form gives the analysisId and analysisCode that board
 * charts bind to. A board is saved, charts are picked from the list offered for its analyses and
 * saved, and viewDetail then answers each chart's control data from the bound analysis. Other
 * tests cover permission lists that are replaced on update, paging, deletion, and the messages for
 * bad input. chart builds one chart entry, and board finds a board in a page of records.
 */
package com.garnedor.spc.core.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/**
 * Boards and their charts, showing the results of the analyses bound to them.
 */
class BoardJobTest extends SpcTestBase {

  /** Saves a control project and runs an Xbar-R analysis (subgroups of 3); answers its form. */
  private JSONObject analyse(String name, double... values) throws Exception {
    // The project and the analysis both use subgroup size 3 and chart type xr; usl 12, sl 10 and
    // lsl 8 are the specification limits sent with the analysis.
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("dataType", "0").fluentPut("chartType", "xr").fluentPut("subgroupSize", 3)).getString("data");
    JSONArray data = new JSONArray();
    // Values are grouped in order, so index i goes to subgroup i/3+1: twelve values make four
    // subgroups of three, and dataSort keeps the 1-based position.
    for (int i = 0; i < values.length; i++) {
      data.add(new JSONObject().fluentPut("sampleValue", String.valueOf(values[i])).fluentPut("dataSort", i + 1)
          .fluentPut("groupNum", String.valueOf(i / 3 + 1)));
    }
    String id = postJson("/spc/analysisInfo/saveAndAnalysis", new JSONObject().fluentPut("analysisName", name)
        .fluentPut("controlProjectId", project).fluentPut("analysisStage", "1").fluentPut("analysisType", "xr")
        .fluentPut("dataType", "0").fluentPut("sourceType", "1").fluentPut("usl", "12").fluentPut("sl", "10")
        .fluentPut("lsl", "8").fluentPut("subgroupSize", 3).fluentPut("subgroupSizeType", "1")
        .fluentPut("analysisDataSourceList", data)).getString("data");
    // Answers the analysis form, from which callers read analysisId and analysisCode.
    return getParams("/spc/analysisInfo/formQuery", "analysisId", id, "historyAnalysisId", "").getJSONObject("data");
  }

  /**
   * analysisId is typed Object so that the value read from the form is passed back as it came.
   */
  private static JSONObject chart(Object analysisId, String type) {
    return new JSONObject().fluentPut("analysisId", analysisId).fluentPut("boardChartType", type);
  }

  /**
   * Answers null when the page holds no board with that id, which the deletion check depends on.
   */
  private JSONObject board(String boardId, JSONArray list) {
    return list.stream().map(JSONObject.class::cast).filter(b -> boardId.equals(b.getString("boardId")))
        .findFirst().orElse(null);
  }

  @Test
  void aBoardShowsTheResultsOfItsBoundAnalyses() throws Exception {
    String name = unique("w5board");
    // Twelve values give analysis a four subgroups, and six values give b two.
    JSONObject a = analyse(name + "a", 10.1, 9.8, 10.3, 10.0, 9.7, 10.2, 10.4, 9.9, 10.1, 9.6, 10.0, 10.5);
    JSONObject b = analyse(name + "b", 5.0, 5.2, 4.9, 5.1, 5.3, 4.8);
    // The name is padded with spaces, and viewDetail later answers it without them, so the save
    // trims it.
    String boardId = postJson("/spc/board/save", new JSONObject().fluentPut("boardName", " " + name + " ")
        .fluentPut("boardExplanation", "line 1").fluentPut("permissionType", "1")).getString("data");

    JSONObject selectable = postJson("/spc/boardChart/querySelectableChartList", new JSONObject()
        .fluentPut("boardId", boardId).fluentPut("analysisCode", List.of(a.getString("analysisCode"),
            b.getString("analysisCode")))).getJSONObject("data");
    List<String> types = selectable.getJSONArray("chartList").stream().map(JSONObject.class::cast)
        .map(c -> c.getString("boardChartType")).collect(Collectors.toList());
    // Each xr analysis is offered the same eight chart types in this order, and the first type
    // lists both analyses as candidates. Their project names come back joined by a comma.
    assertEquals(List.of("1", "2", "18", "12", "13", "14", "15", "16"), types);
    assertEquals(2, selectable.getJSONArray("chartList").getJSONObject(0).getJSONArray("analysisIds").size());
    assertEquals(name + "a," + name + "b", selectable.getString("controlProjectName"));

    // Four charts are saved: type 1 for a and b, type 2 for a, and type 14 for b. The assertions
    // below show that type 1 carries the grand mean, type 2 the mean range, and type 14 a boxplot
    // list.
    postJson("/spc/boardChart/save", new JSONObject().fluentPut("boardId", boardId).fluentPut("chartShowType", "2")
        .fluentPut("chartList", List.of(chart(a.get("analysisId"), "1"), chart(b.get("analysisId"), "1"),
            chart(a.get("analysisId"), "2"), chart(b.get("analysisId"), "14"))));
    postJson("/spc/board/updateStyle", new JSONObject().fluentPut("boardId", boardId).fluentPut("styleJson", "{\"w\":2}"));

    JSONObject view = getParams("/spc/board/viewDetail", "boardId", boardId).getJSONObject("data");
    assertEquals(name, view.getString("boardName"));
    assertEquals("{\"w\":2}", view.getString("styleJson"));
    // The charts come back in the order they were saved.
    JSONArray charts = view.getJSONArray("chartList");
    assertEquals(4, charts.size());
    JSONObject xbarA = charts.getJSONObject(0);
    // subgroup means 10.0667 9.9667 10.1333 10.0333, grand mean 10.05; ranges .5 .5 .5 .9, mean range 0.6
    assertEquals("10.0500", xbarA.getJSONArray("controlData").getJSONObject(0).getString("cl"));
    // The result text includes the third subgroup's mean, 10.1333, from 10.4, 9.9 and 10.1.
    assertTrue(xbarA.getJSONArray("controlData").getJSONObject(0).getString("analysisResult").contains("10.1333"));
    assertEquals(a.getString("analysisCode"), xbarA.getString("analysisCode"));
    // The two type 1 charts, one per analysis, share a chartPairId, while a's type 2 chart, the
    // only one of its type, has none.
    assertNotNull(xbarA.getString("chartPairId"));
    assertEquals(xbarA.getString("chartPairId"), charts.getJSONObject(1).getString("chartPairId"));
    // b: means 5.0333 5.0667, grand mean 5.05
    assertEquals("5.0500", charts.getJSONObject(1).getJSONArray("controlData").getJSONObject(0).getString("cl"));
    // 0.6 is a's mean range, from the four subgroup ranges given above.
    assertEquals("0.6000", charts.getJSONObject(2).getJSONArray("controlData").getJSONObject(0).getString("cl"));
    assertNull(charts.getJSONObject(2).get("chartPairId"));
    // b's boxplot holds two entries, matching the two subgroups made from its six values.
    assertEquals(2, charts.getJSONObject(3).getJSONArray("boxplotList").size());

    // boardAnalysisResult takes analysis ids, each with the chart types wanted, and answers
    // results without a board; asking b for type 2 gives its range chart.
    JSONArray results = postJson("/spc/board/boardAnalysisResult", List.of(new JSONObject()
        .fluentPut("analysisId", b.get("analysisId")).fluentPut("boardChartTypeList", List.of("2")))).getJSONArray("data");
    assertEquals(1, results.size());
    assertEquals(name + "b", results.getJSONObject(0).getString("controlProjectName"));
    // ranges 0.3 and 0.5
    assertEquals("0.4000", results.getJSONObject(0).getJSONArray("controlData").getJSONObject(0).getString("cl"));

    // Page 1 with size 1000 is read so the new board is found among any existing ones;
    // permissionType 1 is listed with the public label.
    JSONObject listed = board(boardId, postJson("/spc/board/queryPage", new JSONObject().fluentPut("current", 1)
        .fluentPut("size", 1000)).getJSONObject("data").getJSONArray("records"));
    assertEquals("公开", listed.getString("permissionObjectNames"));

    // Deleting by a list of chart ids removes b's boxplot and leaves three charts.
    postJson("/spc/boardChart/delete", List.of(charts.getJSONObject(3).getString("boardChartId")));
    assertEquals(3, getParams("/spc/board/viewDetail", "boardId", boardId).getJSONObject("data")
        .getJSONArray("chartList").size());
    // Board delete also takes a list of ids and answers a Boolean. Afterwards the board is gone
    // from the page, and detail answers the not-found message.
    assertEquals(Boolean.TRUE, postJson("/spc/board/delete", List.of(boardId)).getBoolean("data"));
    assertNull(board(boardId, postJson("/spc/board/queryPage", new JSONObject().fluentPut("current", 1)
        .fluentPut("size", 1000)).getJSONObject("data").getJSONArray("records")));
    assertEquals("看板不存在或已删除", getParams("/spc/board/detail", "boardId", boardId).getString("msg"));
  }

  @Test
  void customPermissionsAreReplacedOnUpdateAndListedByName() throws Exception {
    String name = unique("w5board");
    // The type 1 entry with id 77 is the one kept across the update below, while the type 0 entry
    // is dropped.
    JSONObject perm = new JSONObject().fluentPut("permissionObjectType", "1").fluentPut("permissionObjectId", 77)
        .fluentPut("permissionObjectName", "role77");
    String boardId = postJson("/spc/board/save", new JSONObject().fluentPut("boardName", name)
        .fluentPut("permissionType", "2").fluentPut("permissionList", List.of(perm, new JSONObject()
            .fluentPut("permissionObjectType", "0").fluentPut("permissionObjectId", 2001)
            .fluentPut("permissionObjectName", "admin")))).getString("data");
    // With permissionType 2, detail answers both saved permission entries.
    assertEquals(2, getParams("/spc/board/detail", "boardId", boardId).getJSONObject("data")
        .getJSONArray("permissionList").size());

    // The update sends only perm, and the stored list is replaced rather than merged, leaving one
    // entry.
    postJson("/spc/board/update", new JSONObject().fluentPut("boardId", boardId).fluentPut("boardName", name + "x")
        .fluentPut("boardExplanation", "e").fluentPut("permissionType", "2").fluentPut("permissionList", List.of(perm)));
    JSONObject detail = getParams("/spc/board/detail", "boardId", boardId).getJSONObject("data");
    assertEquals(name + "x", detail.getString("boardName"));
    assertEquals("role77", detail.getJSONArray("permissionList").getJSONObject(0).getString("permissionObjectName"));
    assertEquals(1, detail.getJSONArray("permissionList").size());
    JSONObject listed = board(boardId, postJson("/spc/board/queryPage", new JSONObject().fluentPut("current", 1)
        .fluentPut("size", 1000)).getJSONObject("data").getJSONArray("records"));
    // The page listing joins the board's permission object names, here only role77.
    assertEquals("role77", listed.getString("permissionObjectNames"));

    // Switching to permissionType 1 without a list clears the stored permissions, so detail
    // answers no permissionList.
    postJson("/spc/board/update", new JSONObject().fluentPut("boardId", boardId).fluentPut("boardName", name)
        .fluentPut("permissionType", "1"));
    assertNull(getParams("/spc/board/detail", "boardId", boardId).getJSONObject("data").get("permissionList"));
  }

  @Test
  void wrongInputIsRefused() throws Exception {
    String name = unique("w5board");
    // A blank name is refused even though it is not empty, and permissionType 2 with no
    // permissionList fails. update and updateStyle without a boardId fail as well.
    assertEquals("看板名称不能为空", postJson("/spc/board/save", new JSONObject().fluentPut("boardName", " ")
        .fluentPut("permissionType", "1")).getString("msg"));
    assertFalse(postJson("/spc/board/save", new JSONObject().fluentPut("boardName", name)
        .fluentPut("permissionType", "2")).getBooleanValue("success"));
    assertFalse(postJson("/spc/board/update", new JSONObject().fluentPut("boardName", name)).getBooleanValue("success"));
    assertFalse(postJson("/spc/board/updateStyle", new JSONObject().fluentPut("styleJson", "{}")).getBooleanValue("success"));
    // The id "1" is expected to match no board here, so both detail and viewDetail answer the
    // not-found message.
    assertEquals("看板不存在或已删除", getParams("/spc/board/detail", "boardId", "1").getString("msg"));
    assertEquals("看板不存在或已删除", getParams("/spc/board/viewDetail", "boardId", "1").getString("msg"));

    JSONObject a = analyse(name, 1.0, 1.2, 0.9, 1.1, 1.3, 0.8);
    // The keyword search finds exactly the one analysis made here and reports its chart type as
    // xr.
    JSONObject found = postJson("/spc/boardChart/queryAnalysisList", new JSONObject().fluentPut("keyword", name))
        .getJSONObject("data");
    assertEquals(1, found.getIntValue("total"));
    assertEquals("xr", found.getJSONArray("records").getJSONObject(0).getString("chartType"));

    String boardId = postJson("/spc/board/save", new JSONObject().fluentPut("boardName", name)
        .fluentPut("permissionType", "1")).getString("data");
    Object id = a.get("analysisId");
    // Type 7 is not among the eight types offered for an xr analysis, so it is refused with a
    // message. A chart entry without a type, and a save to board "1", also fail.
    assertEquals("当前分析图不支持添加该看板图类型", postJson("/spc/boardChart/save", new JSONObject()
        .fluentPut("boardId", boardId).fluentPut("chartList", List.of(chart(id, "7")))).getString("msg"));
    assertFalse(postJson("/spc/boardChart/save", new JSONObject().fluentPut("boardId", boardId)
        .fluentPut("chartList", List.of(new JSONObject().fluentPut("analysisId", id)))).getBooleanValue("success"));
    assertFalse(postJson("/spc/boardChart/save", new JSONObject().fluentPut("boardId", "1")
        .fluentPut("chartList", List.of(chart(id, "1")))).getBooleanValue("success"));
    // Saving all eight offered types fills the board. A further type 1 save is then refused, and
    // querySelectableChartList fails because nothing is left to offer.
    List<JSONObject> all = List.of("1", "2", "18", "12", "13", "14", "15", "16").stream()
        .map(t -> chart(id, t)).collect(Collectors.toList());
    postJson("/spc/boardChart/save", new JSONObject().fluentPut("boardId", boardId).fluentPut("chartList", all));
    assertEquals("图表已全部添加，请勿重复添加", postJson("/spc/boardChart/save", new JSONObject()
        .fluentPut("boardId", boardId).fluentPut("chartList", List.of(chart(id, "1")))).getString("msg"));
    assertFalse(postJson("/spc/boardChart/querySelectableChartList", new JSONObject().fluentPut("boardId", boardId)
        .fluentPut("analysisCode", List.of(a.getString("analysisCode")))).getBooleanValue("success"));
  }
}
