/*
 * Carries the request filters, paging values and target row ids used by the list, page and exclude
 * endpoints. The service reads it and also overwrites detectTime with its transferred form before
 * any filtering happens.
 */
package com.garnedor.spc.core.analysisDataSource.dto;

import com.garnedor.spc.core.common.dto.TimeBody;

import java.util.List;

public class DataSourceDto {
    /**
     * 分析编号
     */
    private Long analysisId;

    /**
     * 是否排除标识
     */
    private String isExclude;

    /**
     * 检测时间
     */
    private TimeBody detectTime;

    /**
     * 设备编号列表
     */
    private List<Long> detectorList;

    /**
     * 设备名称
     */
    private String detectorName;

    /**
     * 历史分析编号
     */
    private String historyAnalysisId;

    /**
     * 当前分页
     */
    private int current;

    /**
     * 分页大小
     */
    private int size;

    /**
     * Primary keys of the rows whose exclude flag is to be changed; only excludeAnalysis reads
     * this list.
     */
    private List<Long> sourceIdList;

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getIsExclude() {
        return isExclude;
    }

    public void setIsExclude(String isExclude) {
        this.isExclude = isExclude;
    }

    public TimeBody getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(TimeBody detectTime) {
        this.detectTime = detectTime;
    }

    public List<Long> getDetectorList() {
        return detectorList;
    }

    public void setDetectorList(List<Long> detectorList) {
        this.detectorList = detectorList;
    }

    /**
     * current is 1-based and is 0 when the body omits it. The in-memory history paging skips
     * (current - 1) * size rows, and Stream.skip rejects a negative count, so callers must send a
     * current of 1 or more.
     */
    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Worked example: size 10 with current 3 yields rows 21 to 30 of the filtered history list, or
     * fewer if the list is shorter.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getHistoryAnalysisId() {
        return historyAnalysisId;
    }

    public void setHistoryAnalysisId(String historyAnalysisId) {
        this.historyAnalysisId = historyAnalysisId;
    }

    public List<Long> getSourceIdList() {
        return sourceIdList;
    }

    public void setSourceIdList(List<Long> sourceIdList) {
        this.sourceIdList = sourceIdList;
    }

    public String getDetectorName() {
        return detectorName;
    }

    public void setDetectorName(String detectorName) {
        this.detectorName = detectorName;
    }
}
