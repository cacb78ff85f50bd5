package com.garnedor.spc.core.analysisManage.relationRule.controller;

import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 关联判异规则 控制器
 * </p>
 * 
 */
@RestController
@RequestMapping("/spc/relationRule")
@AuditLog(moduleName = "关联判异规则")
public class RelationRuleController {
}
