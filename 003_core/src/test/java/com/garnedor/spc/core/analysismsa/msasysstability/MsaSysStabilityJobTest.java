/*
 * Tests the system stability study. importValues writes one value per row into the downloaded
 * template from the row index 1 on and uploads it. The analysis is then posted for that file and
 * read back as the sysStability block. The expected centre line, control limits and moving ranges
 * are worked out by hand, and the rejections for too little data and missing parameters are
 * checked.
 */
package com.garnedor.spc.core.analysismsa.msasysstability;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import org.junit.jupiter.api.Test;

/**
 * System stability: an individuals and moving-range chart of repeated measurements of one
 * part, imported from the template.
 */
class MsaSysStabilityJobTest extends SpcTestBase {

  /**
   * Answers the raw upload response so tests can read the file id or the rejection message.
   */
  private JSONObject importValues(String... values) throws Exception {
    byte[] template = download("/spc/msaSysStability/downLoadTemplate");
    return upload("/spc/msaSysStability/fileImport", fill(template, 1, values));
  }

  @Test
  void controlLimitsComeFromTheMeanAndTheMovingRanges() throws Exception {
    Long fileId = importValues("5", "7", "", "6", "8", "5").getLong("data");
    Long id = postJson("/spc/msaSysStability/analysis", new JSONObject().fluentPut("analysisMsaName", unique("w8stab"))
        .fluentPut("analysisType", "5").fluentPut("sourceType", "1").fluentPut("fileId", fileId)).getLong("data");
    JSONObject form = getParams("/spc/analysisMsa/formQuery", "analysisMsaId", String.valueOf(id)).getJSONObject("data");
    assertEquals("0", form.getString("analysisStatus"));
    JSONObject stability = form.getJSONObject("sysStability");
    // the blank row is skipped: mean 31 / 5; moving ranges 2, 1, 2, 3 average 2
    assertEquals("6.2000", stability.getString("cl"));
    assertEquals("2.0000", stability.getString("clR"));
    // 6.2 +- E2 2.66 * 2; D4 3.267 * 2; D3 is "-" for n = 2
    assertEquals("11.5200", stability.getString("ucl"));
    assertEquals("0.8800", stability.getString("lcl"));
    assertEquals("6.5340", stability.getString("uclR"));
    assertEquals("0.0000", stability.getString("lclR"));
    // The first point has no previous value, so its moving range is null. The range after the
    // skipped blank is 6 - 7, taken against the last real value.
    assertEquals("[null,2.0000,1.0000,2.0000,3.0000]", JSONObject.parseObject(stability.getString("movingRangesData"))
        .getJSONArray("yValues").toJSONString());
  }

  @Test
  void aSingleValueOrAMissingFileIsRejected() throws Exception {
    // With one value there is no moving range, so the import is refused.
    assertEquals("不存在有效数据，因此无法创建图形", importValues("5").getString("msg"));
    // The request carries no file id or name, so it is refused before any analysis runs.
    assertEquals("缺少参数", postJson("/spc/msaSysStability/analysis", new JSONObject().fluentPut("analysisType", "5"))
        .getString("msg"));
  }
}
