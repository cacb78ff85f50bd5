/*
 * String codes for field type, the compare dictionary name and data source; values repeat across
 * groups, so compare within one group.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.constant;

public interface ControlProjectConstant {

    String FIELD_TYPE_FIXED = "1";

    String FIELD_TYPE_VARIABLE = "2";

    String DICT_TYPE_NAME_COMPARE = "compare_type";

    // 内部数据
    String DATA_SOURCE_INTERNAL = "0";

    // 外部数据，接口获取
    String DATA_SOURCE_EXTERNAL = "1";

}
