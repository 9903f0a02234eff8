// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceHelper {

    /** Each stored source bill becomes a new target object carrying its fields, all but its id. */
    public static ConvertOperationResult push(PushArgs args) {
        List<SourceBillReport> reports = new ArrayList<>();
        List<DynamicObject> targets = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(args.getSourceEntityNumber(), "id",
                    new QFilter[] {new QFilter("id", "=", row.getPrimaryKeyValue())});
            reports.add(new SourceBillReport(source == null ? "bill " + row.getPrimaryKeyValue() + " not found. " : null));
            if (source != null) {
                DynamicObject target = new DynamicObject(EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber()));
                // Copies the properties one by one under the same names, with no conversion rule
                // applied, unlike the platform's push, which converts bills by rule.
                source.getValues().forEach((name, value) -> {
                    if (!"id".equals(name)) {
                        target.set(name, value);
                    }
                });
                targets.add(target);
            }
        }
        return new ConvertOperationResult(reports, targets);
    }
}
