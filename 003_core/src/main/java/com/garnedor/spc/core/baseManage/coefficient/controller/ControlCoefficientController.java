/*
 * Exposes the control coefficient table over HTTP as a read-only list: a GET on
 * /spc/controlCoefficient/queryList calls the service's getList and wraps the rows in a success
 * ApiResponse.
 */
package com.garnedor.spc.core.baseManage.coefficient.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/spc/controlCoefficient")
public class ControlCoefficientController {

    @Autowired
    private ControlCoefficientService controlCoefficientService;

    /**
     * 获取所有常数因子
     *
     * @return 所有常数因子列表
     */
    @GetMapping("/queryList")
    public ApiResponse<List<ControlCoefficient>> queryList() {
        // Rows arrive sorted by subgroup size in ascending order, and the database does the
        // sorting. An empty table gives an empty list, which is still reported as a success.
        List<ControlCoefficient> controlCoefficientList = controlCoefficientService.getList();
        return ApiResponse.success(controlCoefficientList);
    }
}
