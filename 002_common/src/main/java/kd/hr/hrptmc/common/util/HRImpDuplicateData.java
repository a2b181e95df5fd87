/*
 * Stores the three cell values as the strings given; any of them may be null, as
 * ImportFileUtilTest shows for an empty number cell.
 */
package kd.hr.hrptmc.common.util;

import java.io.Serializable;

/**
 * 导入文件中的一行数据：内码、编码、名称，用于判断导入数据是否重复
 */
public class HRImpDuplicateData implements Serializable {

    private static final long serialVersionUID = 5187764125623418806L;

    private String id;

    private String number;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
