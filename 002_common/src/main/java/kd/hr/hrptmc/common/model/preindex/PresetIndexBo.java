/*
 * Serializable holder for a preset index's id, number and name, with plain accessors.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;

/**
 * @ClassName: PresetIndexBo
 * @Description: 预置指标BO
 */
public class PresetIndexBo implements Serializable {

    private static final long serialVersionUID = -3215873493402378212L;
    /**
     * 预置指标id
     */
    private Long id;
    /**
     * 预置指标编码
     */
    private String number;
    /**
     * 预置指标名称
     */
    private String name;

    /**
     * id is a boxed Long, so it stays null until set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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
