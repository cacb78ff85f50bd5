/*
 * Registers a REST controller at /spc/boxplot with an injected BoxplotService, and declares no
 * handler methods in this class.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 箱线图采样表标准信息
 *
 */
@RestController
@RequestMapping("/spc/boxplot")
public class BoxplotController {
    @Resource
    private BoxplotService boxplotService;
}
