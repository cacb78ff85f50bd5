/*
 * Carries every ControlProject field plus a list of project IDs, so one request can name several
 * projects; the service's delete and updateType methods both take it.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dto;

import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;

import java.util.List;

/**
 * 控制项目dto
 *
 */
public class ControlProjectDto extends ControlProject {

    /**
     * 控制项目ID集合
     */
    public List<String> controlProjectIdList;

    public List<String> getControlProjectIdList() {
        return controlProjectIdList;
    }

    public void setControlProjectIdList(List<String> controlProjectIdList) {
        this.controlProjectIdList = controlProjectIdList;
    }
}
