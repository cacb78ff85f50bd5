/*
 * Declares a control plan tree lookup whose default body returns null rather than an empty list,
 * so callers must null-check.
 */
package com.garnedor.spc.core.api.controlProjectManage.service;

import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTreeApiDto;
import com.garnedor.spc.core.api.controlProjectManage.vo.ControlProjectTreeNodeVo;

import java.util.List;

public interface IControlProjectSelectApiService {
    default List<ControlProjectTreeNodeVo> selectControlProject(ControlProjectTreeApiDto dto){
        return null;
    }
}
