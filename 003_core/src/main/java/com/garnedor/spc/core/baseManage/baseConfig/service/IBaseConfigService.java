/*
 * Defines the base-settings operations: saving and reading the settings form, listing
 * process-variable fields for display or for analysis and control data upkeep, and reading the
 * project label settings. Both implementations back these with the process variable table and
 * key/value config rows.
 */
package com.garnedor.spc.core.baseManage.baseConfig.service;

import com.garnedor.spc.core.baseManage.baseConfig.dto.BaseConfigDto;
import com.garnedor.spc.core.baseManage.baseConfig.vo.BaseConfigVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProjectLabelConfigVo;

import java.util.List;

public interface IBaseConfigService {
    Boolean save(BaseConfigDto baseConfigDto);

    BaseConfigVo formQuery();

    List<ProcessVariableVo> filedList(BaseConfigDto baseConfigDto);

    /**
     * 获取分析或者把控数据维护的工序变量字段信息
     */
    List<ProcessVariableVo> analysisInfoFiledList(BaseConfigDto baseConfigDto);
    /**
     * 获取字段简要数据
     */
    List<ProcessVariableVo> filedShortList();

    ProjectLabelConfigVo getProjectLabelConfig();
}
