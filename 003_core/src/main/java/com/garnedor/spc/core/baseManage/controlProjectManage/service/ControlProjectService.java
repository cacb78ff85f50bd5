package com.garnedor.spc.core.baseManage.controlProjectManage.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectPageDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectTypePathVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ImportResultVo;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 控制项目服务
 *
 */
public interface ControlProjectService extends IService<ControlProject> {

    /**
     * 保存控制项目
     *
     * @param controlProjectPO 控制项目对象
     * @return 新增记录的主键
     */
    Long saveControlProject(ControlProjectDto controlProjectPO);

    /**
     * 查询控制项目详情
     *
     * @param controlProjectPK 控制项目主键
     * @return 控制项目实体
     */
    ControlProject detail(Long controlProjectPK);

    /**
     * 删除控制项目
     *
     * @param controlProjectDto 待删除的控制项目ID列表
     * @return 删除结果
     */
    ApiResponse delete(ControlProjectDto controlProjectDto);

    /**
     * 分页查询控制项目
     *
     * @param dto 分页查询条件
     * @return 分页数据
     */
    Page<ControlProjectVo> queryPage(ControlProjectPageDto dto);

    /**
     * 修改控制项目所属分类
     *
     * @param dto 更新数据
     * @return 更新结果
     */
    ApiResponse updateType(ControlProjectDto dto);

    /**
     * 下载控制项目模板
     *
     * @param response 响应流
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 导入控制项目
     *
     * @param file excel文件
     * @return 导入结果
     */
    ApiResponse<ImportResultVo> importExcel(MultipartFile file);

    /**
     * 查询控制项目（不分页）
     *
     * @param dto 查询条件
     * @return 控制项目列表
     */
    List<ControlProjectVo> queryList(ControlProjectPageDto dto);

    /**
     * 查询控制项目所属分类路径信息
     *
     * @param controlProjectId 控制项目ID
     * @return 控制项目所属分类路径信息
     */
    ControlProjectTypePathVo selectTypePath(String controlProjectId);
}
