/*
 * Binds the /api/spc/meanItem path prefix and has a MeanItemService injected through @Resource,
 * but declares no handler methods of its own.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.controller;

import com.garnedor.spc.core.analysisInstrument.tInspection.service.MeanItemService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * T检验数据表
 */
@RestController
@RequestMapping("/api/spc/meanItem")
public class MeanItemController  {

    @Resource
    private MeanItemService meanItemService;

}
