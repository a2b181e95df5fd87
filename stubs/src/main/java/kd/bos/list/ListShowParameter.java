// Stand-in for the host platform's kd.bos.list.ListShowParameter: the show parameter of a list
// (F7 selection) page: the listed entity, its filters, preselected rows, single/multi selection.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Stores the bill form id and the look-up, filter-click and title flags without reading them back,
 * so here they change nothing.
 */
public class ListShowParameter extends FormShowParameter {
    public static final String F7_LIST_FORM = "bos_listf7";

    private String billFormId;
    private boolean multiSelect;
    private boolean lookUp;
    private boolean f7ClickByFilter;
    private boolean showTitle = true;
    private Object[] selectedRows;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
