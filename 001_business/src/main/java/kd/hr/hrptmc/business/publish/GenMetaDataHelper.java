/*
 * Static lookup of a form metadata id by its number through MetadataDao; the private constructor
 * prevents instances.
 */
package kd.hr.hrptmc.business.publish;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 发布报表的元数据
 */
public class GenMetaDataHelper {

    private GenMetaDataHelper() {
    }

    /**
     * 按编码取发布报表的表单元数据 id，没有时为 null
     */
    public static String getMetaIdByNumber(String number) {
        return MetadataDao.getIdByNumber(number, MetaCategory.Form);
    }
}
