package com.garnedor.spc.core.operatelog.service;

import com.garnedor.spc.core.operatelog.context.OperateLogContext;

import java.util.List;

/**
 * <p>
 * 操作日志公共API
 * </p>
 *
 */
public interface OperateLogAPIService {

    /**
     * 外部调用保存操作日志
     *
     * @param context 日志内容
     * @return Boolean 保存结果
     */
    Boolean save(OperateLogContext context);

    /**
     * 外部调用批量保存操作日志
     *
     * @param contexts 日志内容
     * @return Boolean 保存结果
     */
    Boolean batchSave(List<OperateLogContext> contexts);
}
