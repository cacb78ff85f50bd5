/*
 * Exposes operation log querying over HTTP under /log. The request body goes straight to the
 * service, and the returned page is wrapped in a success response. The inherited hussarService
 * field is typed as OperateLogService through the generic parameter. The AuditLog annotations tag
 * both the class and the query method with the audit module name.
 */
package com.garnedor.spc.core.operatelog.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.operatelog.dto.OperateLogDTO;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import com.garnedor.spc.core.operatelog.service.OperateLogService;
import com.garnedor.spc.core.operatelog.vo.OperateLogVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 操作日志前端控制器
 * </p>
 *
 */
@RestController
@AuditLog(moduleName = "操作日志")
@RequestMapping("/log")
public class OperateLogController extends HussarBaseController<OperateLog, OperateLogService> {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(OperateLogController.class);

    /**
     * 操作日志查询公共接口
     *
     * @param dto 操作日志DTO
     * @return ApiResponse<Page<OperateLogVO>> 日志列表
     */
    @AuditLog(moduleName = "操作日志", eventDesc = "操作日志查询公共接口", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping(value = "/query")
    public ApiResponse<Page<OperateLogVO>> queryOperateLogList(@RequestBody OperateLogDTO dto) {
        // A missing body or a missing business type makes the service throw HussarException, so no
        // success response is built in those cases. Otherwise the page comes back with whatever
        // rows the mapper found as its records.
        return ApiResponse.success(hussarService.queryOperateLogList(dto));
    }
}
