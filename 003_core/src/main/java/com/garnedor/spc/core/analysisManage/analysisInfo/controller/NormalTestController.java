/*
 * Registers a REST controller at /spc/normalTest with an injected NormalTestService, and declares
 * no handler methods in this class.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 正态性检验结果表标准信息
 *
 */
@RestController
@RequestMapping("/spc/normalTest")
public class NormalTestController {
    @Resource
    private NormalTestService normalTestService;
}
