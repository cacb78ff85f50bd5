/*
 * Extends a data pool record with the import column number, identifying which t-test sample column
 * a value was read from.
 */
package com.garnedor.spc.core.dataPool.dto;

import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 数据池数据，带导入列号（t检验样本列）
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DataPoolDataEntityDto extends DataPoolDataEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 导入列号
     */
    private Integer importColumn;
}
