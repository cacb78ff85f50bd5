package com.garnedor.spc.core.analysismsa.datasource.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * MSA数据源表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/msaDataSource")
public class MsaDataSourceController {
}
