/*
 * Exposes a Spring REST controller under the /spc/processCapability path that holds an injected
 * ProcessCapabilityService and declares no handler methods.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 过程能力
 * </p>
 */
@RestController
@RequestMapping("/spc/processCapability")
public class ProcessCapabilityController {
    @Resource
    private ProcessCapabilityService processCapabilityService;
}
