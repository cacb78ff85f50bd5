package com.garnedor.spc.core.analysisManage.analysisInfo.repository;

import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalSnapshotDocument;

import org.springframework.data.mongodb.repository.MongoRepository;

/**
* @Description 异常快照接口
*/
public interface AbnormalSnapshotRepository extends MongoRepository<AbnormalSnapshotDocument, String> {

}
