/*
 * Identifies an analysis object by id, name and number, all held as strings, with no logic beyond
 * the accessors.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 分析对象基本信息
 */
public class AnObjInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String number;

    /**
     * Leaves all three fields null so that the instance can be filled through the setters.
     */
    public AnObjInfo() {
    }

    /**
     * The argument order is id, name, number. Because all three are strings, swapping two of them
     * still compiles.
     */
    public AnObjInfo(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
