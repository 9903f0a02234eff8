// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    /** "submit" moves stored bills from status "A" to "B", "audit" from "B" to "C". */
    public static OperationResult executeOperate(String operation, String entityName, Object[] ids, OperateOption option) {
        // Any operation name other than "submit" is handled as an audit and option is ignored,
        // unlike the platform, which runs the entity's own operation of that name.
        String from = "submit".equals(operation) ? "A" : "B";
        String to = "submit".equals(operation) ? "B" : "C";
        List<Object> done = new ArrayList<>();
        List<IOperateInfo> errors = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(entityName, "billstatus",
                    new QFilter[] {new QFilter("id", "=", id)});
            if (bill == null || !from.equals(bill.getString("billstatus"))) {
                errors.add(() -> operation + ": bill " + id + (bill == null ? " not found. " : " is not in status " + from + ". "));
            } else {
                bill.set("billstatus", to);
                done.add(id);
            }
        }
        return new OperationResult(done, errors);
    }
}
