/*
 * Contract for rendering a report metadata model into the text that is saved as metadata.
 */
package kd.hr.hrptmc.business.datastore.metadata.handler;

import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;

/**
 * 由元数据模型参数生成元数据内容
 */
public interface IRptMetadataHandler {

    String getCreateMetadataContext(RptFormMetadataContent metadataContent);
}
