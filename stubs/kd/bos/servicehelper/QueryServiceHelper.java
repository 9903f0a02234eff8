// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The rows of the stored objects that every filter matches, with the selected fields under their dotted names. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject object : BusinessDataServiceHelper.STORE.getOrDefault(entityName, Collections.emptyList())) {
            for (Map<String, Object> row : BusinessDataServiceHelper.matchingRows(object, filters)) {
                DynamicObject selected = new DynamicObject(object.getDataEntityType());
                for (String field : selectFields.split(",")) {
                    selected.set(field.trim(), row.get(field.trim()));
                }
                result.add(selected);
            }
        }
        return result;
    }
}
