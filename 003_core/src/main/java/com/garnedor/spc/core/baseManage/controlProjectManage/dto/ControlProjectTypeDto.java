package com.garnedor.spc.core.baseManage.controlProjectManage.dto;

import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;

/**
 * 控制项目分类dto
 *
 */
public class ControlProjectTypeDto extends ControlProjectType {
}
