package com.garnedor.spc.core.api.processVariable.vo;

/**
 * 过程变量字段类
 */
public class ProcessVariableFieldApiVo {
}
