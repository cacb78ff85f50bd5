/*
 * Checks the MSA study list over HTTP. Two system-stability studies are created through their own
 * import and analysis endpoints: one is linked to a new control project and type that share one
 * unique name, and the other is unlinked. The list is then paged, filtered, read back and deleted
 * from. The shared name lets keyword filters isolate these studies from other tests' data.
 */
package com.garnedor.spc.core.analysismsa.analysismsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * MSA list: the studies saved by the MSA analyses, paged and filtered, read back with their
 * project, file and result, and soft-deleted.
 */
class AnalysisMsaJobTest extends SpcTestBase {

  /**
   * Imports one column headed 厚度 holding 5, 7 and 6 and analyses it as type 5; their mean, 6, is
   * the stability CL read back later. Returns the new study id.
   */
  private Long stability(String name, String projectId) throws Exception {
    Long fileId = upload("/spc/msaSysStability/fileImport", fill(null, 0, "厚度", "5", "7", "6")).getLong("data");
    return postJson("/spc/msaSysStability/analysis", new JSONObject().fluentPut("analysisMsaName", name)
        .fluentPut("controlProjectId", projectId).fluentPut("analysisType", "5").fluentPut("sourceType", "1")
        .fluentPut("measuringToolName", "caliper").fluentPut("fileId", fileId)).getLong("data");
  }

  private JSONObject page(JSONObject query) throws Exception {
    return postJson("/spc/analysisMsa/queryPage", query).getJSONObject("data");
  }

  @Test
  void studiesArePagedReadWithTheirProjectAndDeleted() throws Exception {
    String name = unique("w8_msa");
    String type = postJson("/spc/controlProjectType/save", new JSONObject().fluentPut("typeName", name)).getString("data");
    String project = postJson("/spc/controlProject/save", new JSONObject().fluentPut("controlProjectName", name)
        .fluentPut("typeId", type).fluentPut("dataType", "0").fluentPut("featureType", "1").fluentPut("chartType", "xr")
        .fluentPut("usl", "10").fluentPut("lsl", "0").fluentPut("subgroupSize", 5)).getString("data");
    Long first = stability(name + "a", project);
    Long second = stability(name + "b", null);

    // Page size 1 still reports a total of 2, and its single record must be the later study.
    JSONObject all = page(new JSONObject().fluentPut("keyword", name).fluentPut("current", 1).fluentPut("size", 1));
    assertEquals(2, all.getIntValue("total"));
    JSONObject newest = all.getJSONArray("records").getJSONObject(0);
    assertEquals(second, newest.getLong("analysisMsaId"));
    assertEquals("系统稳定性", newest.getString("analysisTypeLabel"));
    JSONObject byProject = page(new JSONObject().fluentPut("keyword", name).fluentPut("analysisTypeList", List.of("5"))
        .fluentPut("controlProjectIdList", List.of(project)));
    assertEquals(1, byProject.getIntValue("total"));
    // typeNamePath holds the project type's name, which here is the shared unique name.
    assertEquals(name, byProject.getJSONArray("records").getJSONObject(0).getString("typeNamePath"));
    assertEquals(0, page(new JSONObject().fluentPut("keyword", name).fluentPut("analysisTypeList", List.of("1")))
        .getIntValue("total"));
    // "_" and "%" in the keyword are matched literally
    assertEquals(0, page(new JSONObject().fluentPut("keyword", name.replace("_", "%"))).getIntValue("total"));

    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(first)).getJSONObject("data");
    assertEquals(name, form.getString("controlProjectName"));
    assertEquals(name, form.getString("typeNamePath"));
    assertEquals("data.xlsx", form.getString("fileName"));
    assertEquals(List.of("厚度"), form.getJSONArray("msaDataHeaders"));
    // The CL 6.0000 is (5 + 7 + 6) / 3 to four decimals; other MSA result kinds stay null.
    assertEquals("6.0000", form.getJSONObject("sysStability").getString("cl"));
    assertNull(form.get("msaType1"));

    assertEquals(true, postJson("/spc/analysisMsa/delete", List.of(String.valueOf(second))).getBoolean("data"));
    JSONObject left = page(new JSONObject().fluentPut("keyword", name));
    assertEquals(1, left.getIntValue("total"));
    assertEquals(first, left.getJSONArray("records").getJSONObject(0).getLong("analysisMsaId"));
    // formQuery without the analysisMsaId parameter answers HTTP 400.
    assertEquals(400, mvc.perform(get("/spc/analysisMsa/formQuery")).andReturn().getResponse().getStatus());
  }
}
