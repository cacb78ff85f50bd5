/*
 * Exposes a single read-only endpoint under /spc/judgmentRuleDict that returns the list from
 * JudgmentRuleDictService.queryList, wrapped in ApiResponse.success. It takes no parameters and is
 * not audited.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleDict;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleDictService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规则字典表控制器
 *
 */
@RestController
@RequestMapping("/spc/judgmentRuleDict")
public class JudgmentRuleDictController {

    @Autowired
    private JudgmentRuleDictService judgmentRuleDictService;

    @ApiOperation(value = "规则字典查询", notes = "规则字典查询")
    @GetMapping("queryRuleDictList")
    public ApiResponse<List<JudgmentRuleDict>> queryList(){
        return ApiResponse.success(judgmentRuleDictService.queryList());
    }
}
