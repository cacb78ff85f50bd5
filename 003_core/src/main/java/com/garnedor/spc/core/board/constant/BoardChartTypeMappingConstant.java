/*
 * Maps each analysis type key to the ordered board chart type codes offered for it, built once in
 * a static block and read through one lookup method. The codes are the CHART_TYPE_* values in
 * BoardConstant, e.g. "xmr" yields "3","4" (X and MR) followed by shared codes "18" and "12" to
 * "16".
 */
package com.garnedor.spc.core.board.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BoardChartTypeMappingConstant {

    private static final Map<String, List<String>> ANALYSIS_TYPE_TO_BOARD_CHART_TYPES;

    static {
        Map<String, List<String>> mapping = new HashMap<>();
        mapping.put("xr",       Arrays.asList("1","2","18","12","13","14","15","16"));
        mapping.put("xs",       Arrays.asList("1","5","18","12","13","14","15","16"));
        mapping.put("xmr",      Arrays.asList("3","4","18","12","13","14","15","16"));
        mapping.put("x_r",      Arrays.asList("6","12","13","14","15","16"));
        mapping.put("p",        Arrays.asList("8","14","17"));
        mapping.put("np",       Arrays.asList("7","14","17"));
        mapping.put("c",        Arrays.asList("10","14"));
        mapping.put("u",        Arrays.asList("9","14"));
        mapping.put("laneyP",   Arrays.asList("11","14","17"));
        // Wrapping the map makes put or remove on it throw; the inner Arrays.asList lists are
        // fixed-size but still permit set.
        ANALYSIS_TYPE_TO_BOARD_CHART_TYPES = Collections.unmodifiableMap(mapping);
    }

    private BoardChartTypeMappingConstant() {}

    /**
     * Returns an empty list, never null, for a null or unknown key; the lookup is case-sensitive,
     * so "LaneyP" finds nothing.
     */
    public static List<String> getBoardChartTypes(String analysisType) {
        if (analysisType == null) {
            return Collections.emptyList();
        }
        return ANALYSIS_TYPE_TO_BOARD_CHART_TYPES.getOrDefault(analysisType, Collections.emptyList());
    }
}
