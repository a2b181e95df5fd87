// Part of the stand-in for the HR base library's period enums: finds a quarter, month or day constant from its code,
// its shown name or its plain number.
package kd.hr.hbp.common.model.report;

final class PeriodCodes {

    private PeriodCodes() {
    }

    static <E extends Enum<E>> E find(E[] values, String text, int max) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        for (E value : values) {
            if (value.name().equalsIgnoreCase(t) || value.toString().equals(t)) {
                return value;
            }
        }
        String digits = t.replaceAll("\\D", "");
        if (digits.isEmpty() || digits.length() > 2 || !t.matches("[^0-9]{0,2}\\d{1,2}[^0-9]{0,2}")) {
            return null;
        }
        int number = Integer.parseInt(digits);
        return number >= 1 && number <= max ? values[number - 1] : null;
    }
}
