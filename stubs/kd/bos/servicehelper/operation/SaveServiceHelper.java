// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    private static final AtomicLong NEXT_ID = new AtomicLong(100000);

    /** Stores the objects; a new one gets an id and bill status "A". */
    public static OperationResult saveOperate(String entityName, DynamicObject[] objects, OperateOption option) {
        // Saves into the in-memory STORE rather than the database, and option is ignored.
        List<DynamicObject> stored = BusinessDataServiceHelper.STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", NEXT_ID.incrementAndGet());
                object.set("billstatus", "A");
            }
            stored.removeIf(old -> old.getPkValue().equals(object.getPkValue()));
            stored.add(object);
            ids.add(object.getPkValue());
        }
        return new OperationResult(ids, new ArrayList<>());
    }
}
