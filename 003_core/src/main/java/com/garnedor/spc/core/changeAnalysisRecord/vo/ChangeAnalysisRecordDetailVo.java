package com.garnedor.spc.core.changeAnalysisRecord.vo;

import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;

/**
 * 变异分析记录数据详情查询数据传输类
 *
 */
public class ChangeAnalysisRecordDetailVo extends ChangeAnalysisRecordEntity {

}
