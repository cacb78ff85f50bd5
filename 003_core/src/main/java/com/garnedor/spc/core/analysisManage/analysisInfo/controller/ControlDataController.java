/*
 * Registers a REST controller at /spc/controlData, tagged with the class-level AuditLog module
 * name, that holds an injected ControlDataService and declares no handler methods.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分析图结果表标准信息
 *
 */
@RestController
@RequestMapping("/spc/controlData")
@AuditLog(moduleName = "分析图结果信息")
public class ControlDataController {
    @Resource
    private ControlDataService controlDataService;
}
