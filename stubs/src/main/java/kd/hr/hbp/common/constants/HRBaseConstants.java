// Stand-in for the HR base library's kd.hr.hbp.common.constants.HRBaseConstants: the base constant interface
// (the project uses none of its constants).
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
