package com.garnedor.spc.core.analysisManage.groupAccumulate.constant;

/**
 * 分组维度常量
 */
public class GroupDimensionConstant {

    /**
     * 子组容量
     */
    public static final String SUBGROUP_SIZE = "subgroupSize";

    /**
     * 检测时间 - 按检测时间分组,如2023-10-10 09:00,2023-10-10 09:30
     */
    public static final String DETECT_TIME = "detectTime";

    /**
     * 检测人员 - 按检测人员分组
     */
    public static final String DETECTOR_NAME = "detectorName";

    /**
     * 字段前缀 - 用于识别字段类型
     */
    public static final String FIELD_PREFIX = "field";

    /**
     * 判断分组维度是否需要累积
     * 子组容量维度不累积，其他维度都需要累积
     *
     * @param groupDimension 分组维度
     * @return true-需要累积, false-不需要累积
     */
    public static boolean needAccumulate(String groupDimension) {
        // Returns false for null and for exactly "subgroupSize". The match is case-sensitive, so
        // any other string, even an empty one, counts as needing accumulation.
        return groupDimension != null && !SUBGROUP_SIZE.equals(groupDimension);
    }
}
