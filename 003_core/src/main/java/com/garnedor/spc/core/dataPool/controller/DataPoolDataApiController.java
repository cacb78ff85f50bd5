/*
 * Exposes one POST endpoint under /spc/dataPool/api that takes a JSON array of inspection data
 * records and passes it to the data pool service to be saved as a batch. The service's Boolean
 * result is wrapped as it is in a success response, so a false result still reaches the client as
 * success, with false as the data.
 */
package com.garnedor.spc.core.dataPool.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desc 原始数据-api
 */
@RestController
@RequestMapping("/spc/dataPool/api")
public class DataPoolDataApiController {

    /** 原始数据service */
    @Autowired
    private IDataPoolDataService dataPoolDataService;

    @ApiOperation(value = "批量新增检测数据",notes = "批量新增检测数据")
    @AuditLog(moduleName = "检测数据", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/saveDataBatch")
    public ApiResponse<Boolean> saveDataBatch(@RequestBody List<DataPoolDataEntity> dataPoolDataList){
        // The controller does not check for an empty or missing body before it calls the service.
        return ApiResponse.success(dataPoolDataService.saveDataBatch(dataPoolDataList));
    }
}
