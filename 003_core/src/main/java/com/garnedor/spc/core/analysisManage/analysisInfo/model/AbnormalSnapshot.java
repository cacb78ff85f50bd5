/*
 * MongoDB document in collection SPC_ABNORMAL_SNAPSHOT. It holds a String id and a single String
 * payload. AbnormalData rows carry a String key in ABNORMAL_SNAPSHOT_ID.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "SPC_ABNORMAL_SNAPSHOT")
public class AbnormalSnapshot {

    @Id
    private String id;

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
