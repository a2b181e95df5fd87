/*
 * Dimension field that adds nothing to EntityPropField and is told apart by its type alone.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 维度字段(行/列分组字段)
 */
public class LatitudeField extends EntityPropField {

    private static final long serialVersionUID = 1L;
}
