/*
 * Produces the entity metadata content text. FreemarkerUtil first loads the template named below,
 * then renders it with the supplied RptFormMetadataContent model. An IOException or
 * TemplateException from either step is logged and replaced by a KDBizException.
 */
package kd.hr.hrptmc.business.datastore.metadata.handler;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.util.FreemarkerUtil;

/**
 * 用于处理实体元数据
 *
 */
public class RptEntityMetadataHandler implements IRptMetadataHandler {
    private static final Log LOGGER = LogFactory.getLog(RptEntityMetadataHandler.class);
    /**
     * Template name passed to FreemarkerUtil.getRuleTemplate; this is the only part of the flow
     * that differs from the form handler.
     */
    private static final String metadataContentTempName = "/EntityMetadataContent";

    /**
     * 构建实体元数据实体内容
     *
     * @param metadataContent 实体元数据实体内容参数模型
     * @return 实体元数据实体内容
     */
    @Override
    public String getCreateMetadataContext(RptFormMetadataContent metadataContent) {
        try {
            Template ruleTemplate = FreemarkerUtil.getRuleTemplate(metadataContentTempName);
            return FreemarkerUtil.getMetadataContent(metadataContent, ruleTemplate);
        } catch (IOException | TemplateException ex) {
            LOGGER.error(ex);
            // The cause is not attached here, so the failure details survive only in the log line
            // above.
            throw new KDBizException("create entity metadata context exception.");
        }
    }
}
