/*
 * Spring REST controller mapped under /spc/analysisInstrumentDataSource that receives the data
 * source service by injection but declares no handler methods of its own.
 */
package com.garnedor.spc.core.analysisInstrument.dataSource.controller;

import com.garnedor.hussar.core.base.controller.BaseController;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 分析工具数据源前端控制器
 * </p>
 */
@RestController
@RequestMapping("/spc/analysisInstrumentDataSource")
public class ToolDataSourceController extends BaseController {

    @Autowired
    private IToolDataSourceService analysisInstrumentDataSourceService;
}
