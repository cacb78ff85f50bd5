package com.garnedor.spc.core.operatelog.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 操作日志内容项：变更项名称及其值（ChangeValue 或文本）
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JsonItem {

    /**
     * 内容项名称
     */
    private String itemKey;

    /**
     * 内容项值
     */
    private Object itemValue;
}
