/*
 * Declares a fuzzy lookup of process variable fields by a field-name query, with a default that
 * finds nothing so implementers override it only when needed.
 */
package com.garnedor.spc.core.api.processVariable.service;

import com.garnedor.spc.core.api.processVariable.vo.ProcessVariableFieldApiVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤条件公共查询接口
 *
 */
public interface IProcessVariableFieldSelectApiService {

	/**
	 * 根据字段名模糊获取过程变量列表
	 *
	 * @param fieldName:SPC请求前端带回的查询条件
	 * @return: java.util.List<ProcessVariableFieldApiVo>:对应的过程变量列表，默认实现返回空列表
	 */
	default List<ProcessVariableFieldApiVo> queryProcessVariableFieldList(String fieldName){
		// Returns a new empty list on each call rather than null, so callers can iterate or add to
		// it without a null check.
		return new ArrayList<>();
	};
}
