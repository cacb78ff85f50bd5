/*
 * Subclass of AnalysisInfoVo that adds no fields, so it carries and compares exactly the parent's
 * data.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 复制并新增时回显的分析信息：内容同 AnalysisInfoVo，其规则与告警对象不再带原分析的主键
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AnalysisInfoCopyVo extends AnalysisInfoVo {

    private static final long serialVersionUID = 1L;
}
