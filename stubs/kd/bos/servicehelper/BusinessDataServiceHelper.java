// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The in-memory store of saved objects by entity name, shared by the service helpers. */
    public static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    /** The first stored object that the filters match; all its properties are loaded. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        // Reads the static in-memory STORE instead of the database the platform loads from, and
        // ignores selectProperties.
        for (DynamicObject object : STORE.getOrDefault(entityName, Collections.emptyList())) {
            if (!matchingRows(object, filters).isEmpty()) {
                return object;
            }
        }
        return null;
    }

    /** The object's rows that every filter matches. */
    static List<Map<String, Object>> matchingRows(DynamicObject object, QFilter[] filters) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> row : rows("", object)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                matching.add(row);
            }
        }
        return matching;
    }

    /** One row per innermost entry row, values under dotted names, referenced objects followed. */
    private static List<Map<String, Object>> rows(String prefix, DynamicObject object) {
        List<Map<String, Object>> rows = Collections.singletonList(new HashMap<>());
        for (Map.Entry<String, Object> property : object.getValues().entrySet()) {
            String name = prefix + property.getKey();
            List<Map<String, Object>> parts = new ArrayList<>();
            if (property.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) property.getValue()) {
                    parts.addAll(rows(name + ".", entry));
                }
            } else if (property.getValue() instanceof DynamicObject) {
                parts = rows(name + ".", (DynamicObject) property.getValue());
            } else {
                parts.add(Collections.singletonMap(name, property.getValue()));
            }
            if (!parts.isEmpty()) {
                List<Map<String, Object>> joined = new ArrayList<>();
                for (Map<String, Object> row : rows) {
                    for (Map<String, Object> part : parts) {
                        Map<String, Object> both = new HashMap<>(row);
                        both.putAll(part);
                        joined.add(both);
                    }
                }
                rows = joined;
            }
        }
        return rows;
    }
}
