// Stand-in for the host platform's kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit: the
// multi-select form of HisModelBasedataEdit (same settings, so it reuses that class).
package kd.bos.ext.hr.metadata.edit;

public class MulHisModelBasedataEdit extends HisModelBasedataEdit {
}
