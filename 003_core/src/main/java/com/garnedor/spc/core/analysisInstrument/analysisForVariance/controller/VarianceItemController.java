/*
 * Maps /varianceItem as a REST controller extending BaseController and holds an injected item
 * service, but declares no handler methods of its own.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.controller;

import com.garnedor.hussar.core.base.controller.BaseController;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IVarianceItemService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/varianceItem")
public class VarianceItemController extends BaseController {

    @Autowired
    private IVarianceItemService varianceItemService;



}
