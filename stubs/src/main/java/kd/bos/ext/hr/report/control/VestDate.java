// Stand-in for the host platform's kd.bos.ext.hr.report.control.VestDate: the report date-range
// picker, the edit of a date-range filter field; keeps every value map it was sent.
package kd.bos.ext.hr.report.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.field.FieldEdit;

public class VestDate extends FieldEdit {
    private final List<Map<String, Object>> values = new ArrayList<>();

    public void setControlValue(Map<String, Object> value) {
        values.add(value);
    }

    public List<Map<String, Object>> getControlValues() {
        return values;
    }
}
