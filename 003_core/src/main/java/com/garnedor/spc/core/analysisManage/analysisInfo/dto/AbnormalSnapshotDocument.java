/*
 * Maps one document of the Mongo collection SPC_ABNORMAL_SNAPSHOT through Spring Data, holding an
 * abnormal-data snapshot as a single string.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Mongo 异常快照文档
 */
@Document(collection = "SPC_ABNORMAL_SNAPSHOT")
public class AbnormalSnapshotDocument {
    /**
     * String document key, the same type as AbnormalDataDto's abnormalSnapshotId.
     */
    @Id
    private String id;
    /** 异常数据快照 */
    private String abnormalData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAbnormalData() {
        return abnormalData;
    }

    public void setAbnormalData(String abnormalData) {
        this.abnormalData = abnormalData;
    }
}
