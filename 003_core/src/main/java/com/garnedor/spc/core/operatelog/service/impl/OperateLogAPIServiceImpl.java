/*
 * Public entry point that other modules call to record operation logs. It rejects empty input and
 * otherwise forwards to OperateLogService, returning that service's result as its own.
 */
package com.garnedor.spc.core.operatelog.service.impl;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.service.OperateLogService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 操作日志公共API
 * </p>
 *
 */
@Service
public class OperateLogAPIServiceImpl implements OperateLogAPIService {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(OperateLogAPIServiceImpl.class);

    /**
     * 操作日志服务
     */
    @Autowired
    private OperateLogService operateLogService;

    /**
     * 外部调用保存操作日志
     *
     * @param context 日志内容
     * @return Boolean 保存结果
     */
    @Override
    public Boolean save(OperateLogContext context) {
        // Returns false instead of throwing, so callers must check the result to know whether
        // anything was written.
        if (HussarUtils.isEmpty(context)) {
            return false;
        }
        return operateLogService.recordOperateLog(context);
    }

    /**
     * 外部调用批量保存操作日志
     *
     * @param contexts 日志内容
     * @return Boolean 保存结果
     */
    @Override
    public Boolean batchSave(List<OperateLogContext> contexts) {
        // An empty or null list returns false. A non-empty list whose contexts all lack a DTO
        // still reaches the service, which then saves an empty batch.
        if (HussarUtils.isEmpty(contexts)) {
            return false;
        }
        return operateLogService.batchRecordOperateLogs(contexts);
    }
}
