package kd.hr.hrptmc.business.datastore.physicaltable.constants;

/**
 * 物理表处理常量
 */
public interface PhysicalTableConstants {
}
