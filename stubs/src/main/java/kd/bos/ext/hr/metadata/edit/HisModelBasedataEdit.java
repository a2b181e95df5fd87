// Stand-in for the host platform's kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit: a base-data
// edit over history-versioned data; keeps its selection mode ("bd" or "bdversion") and effective-date
// mode.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class HisModelBasedataEdit extends BasedataEdit {
    private String selData;
    private String effDateFieldType;

    public void setSelData(String selData) {
        this.selData = selData;
    }

    public void setEffDateFieldType(String effDateFieldType) {
        this.effDateFieldType = effDateFieldType;
    }
}
