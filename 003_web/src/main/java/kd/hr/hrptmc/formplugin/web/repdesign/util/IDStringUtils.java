/*
 * Parses loosely formatted lists of ids. getLongIds keeps only the numeric entries that getIds
 * produces.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 逗号分隔的 id 串(可带方括号、引号，如 "1,2" 或 "[\"1\",\"2\"]")转 id 列表
 */
public class IDStringUtils {

    private IDStringUtils() {
    }

    public static List<Long> getLongIds(String ids) {
        return getIds(ids).stream().filter(Long.class::isInstance).map(Long.class::cast).collect(Collectors.toList());
    }

    /**
     * 数字 id 为 Long，其它为字符串
     */
    public static List<Object> getIds(String ids) {
        List<Object> list = new ArrayList<>(10);
        if (ids == null) {
            return list;
        }
        // Brackets, quotes and whitespace are removed before the split, so ["1", "a"] becomes 1,a.
        // Empty pieces, such as those from doubled commas, are skipped.
        for (String id : ids.replaceAll("[\\[\\]\"'\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                // A number too large for a long makes Long.valueOf throw.
                list.add(id.matches("-?\\d+") ? (Object) Long.valueOf(id) : id);
            }
        }
        return list;
    }
}
