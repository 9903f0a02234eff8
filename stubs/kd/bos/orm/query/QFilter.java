// Stand-in for the host platform (kd.bos).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Conditions on property paths, all compared with "=". */
public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // The cp argument is ignored here, unlike the platform's QFilter, which applies the given
        // operator such as ">" or "in".
        conditions.add(new Object[] {property, value});
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    /** Whether a row of values under dotted property names meets every condition. */
    public boolean test(Map<String, Object> row) {
        for (Object[] condition : conditions) {
            if (!String.valueOf(condition[1]).equals(String.valueOf(row.get(condition[0])))) {
                return false;
            }
        }
        return true;
    }
}
