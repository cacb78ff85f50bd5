package com.garnedor.spc.core.api.controlProjectManage.vo;

/**
 * 控制计划类型节点类
 */
public class ProjectTypeNodeApiVo {
}
