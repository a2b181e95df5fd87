/*
 * Renders report form metadata text from FreeMarker templates. One shared Configuration is built
 * once, when the class loads. Callers first fetch a template by name with getRuleTemplate, then
 * pass it with a RptFormMetadataContent model to getMetadataContent, which returns the rendered
 * text as a string.
 */
package kd.hr.hrptmc.business.datastore.metadata.util;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.datastore.metadata.handler.RptFormMetadataHandler;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;

/**
 * freemarker模板工具类
 */
public class FreemarkerUtil {
    private static final Log LOGGER = LogFactory.getLog(FreemarkerUtil.class);
    private static Configuration metadataTempConfig = null;
    private static final String TEMPLATE_ROOT_DIR = "/MetadataTemplate";

    static {
        LOGGER.info("metadataTemplate init start...");
        metadataTempConfig = new Configuration(Configuration.VERSION_2_3_22);
        metadataTempConfig.setObjectWrapper(new DefaultObjectWrapper(Configuration.VERSION_2_3_22));
        // Template names are resolved on the classpath under /MetadataTemplate through the class
        // loader of RptFormMetadataHandler, so getRuleTemplate("x.ftl") reads
        // /MetadataTemplate/x.ftl.
        metadataTempConfig.setClassForTemplateLoading(RptFormMetadataHandler.class, TEMPLATE_ROOT_DIR);
    }

    public static Template getRuleTemplate(String templateName) throws IOException {
        return metadataTempConfig.getTemplate(templateName);
    }

    public static String getMetadataContent(RptFormMetadataContent metadataContent, Template template) throws IOException, TemplateException {
        Writer writer = new StringWriter();
        Throwable error = null;
        String result;
        try {
            template.process(metadataContent, writer);
            result = writer.toString();
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (writer != null) {
                if (error != null) {
                    try {
                        writer.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    writer.close();
                }
            }
        }

        return result;
    }
}
