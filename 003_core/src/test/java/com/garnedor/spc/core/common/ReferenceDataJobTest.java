/*
 * Checks two read-only lookups against seeded reference data through getParams. The first finds
 * the control-chart coefficient row for subgroup size 5 in the full list. The second reads one
 * base-config value by key and confirms that an unknown key yields no data.
 */
package com.garnedor.spc.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.spc.SpcTestBase;
import org.junit.jupiter.api.Test;

/**
 * Control-chart coefficients and SPC base config, read from the seeded tables.
 */
class ReferenceDataJobTest extends SpcTestBase {

  @Test
  void coefficientsAnswerTheTableBySubgroupSize() throws Exception {
    JSONArray rows = getParams("/spc/controlCoefficient/queryList").getJSONArray("data");
    // Only a lower bound is asserted, so seeding extra subgroup sizes does not break the test.
    assertTrue(rows.size() >= 24);
    JSONObject five = rows.stream().map(JSONObject.class::cast)
        .filter(r -> "5".equals(r.getString("subgroupSize"))).findFirst().orElseThrow();
    // The values are compared as the strings the api returns, so a different number of decimals
    // would fail the test even when the number is the same.
    assertEquals("0.577", five.getString("controlLimitA2"));
    assertEquals("2.326", five.getString("centerLineD2"));
  }

  @Test
  void baseConfigAnswersAKeyAndNothingForAnUnknownOne() throws Exception {
    JSONObject config = getParams("/spcBaseConfig/config", "configKey", "decimal_num");
    assertEquals("4", config.getJSONObject("data").getString("configValue"));
    // An unknown key gives a null or absent data field, not a failed response.
    assertNull(getParams("/spcBaseConfig/config", "configKey", "no_such_key").get("data"));
  }
}
