package com.garnedor.spc.core.operatelog.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.dto.OperateLogDTO;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import com.garnedor.spc.core.operatelog.vo.OperateLogVO;

import java.util.List;

/**
 * <p>
 * 操作日志服务类
 * </p>
 *
 */
public interface OperateLogService extends HussarService<OperateLog> {

    /**
     * 操作日志查询公共接口
     *
     * @param dto 操作日志DTO
     * @return Page<OperateLogVO> 日志列表
     */
    Page<OperateLogVO> queryOperateLogList(OperateLogDTO dto);

    /**
     * 记录操作日志
     *
     * @param context 日志内容
     * @return Boolean 保存结果
     */
    Boolean recordOperateLog(OperateLogContext context);

    /**
     * 批量记录操作日志
     *
     * @param contexts 日志内容列表
     * @return Boolean 保存结果
     */
    Boolean batchRecordOperateLogs(List<OperateLogContext> contexts);
}
