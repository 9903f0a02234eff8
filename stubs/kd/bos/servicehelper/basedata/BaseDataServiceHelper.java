// Stand-in for the host platform (kd.bos).
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    /** The stored unit conversion (entity bd_muconv: material, srcunit, desunit ids; numerator, denominator), or null. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        QFilter filter = new QFilter("material", "=", materialId).and(new QFilter("srcunit", "=", srcUnitId))
                .and(new QFilter("desunit", "=", desUnitId));
        return BusinessDataServiceHelper.loadSingle("bd_muconv", "numerator,denominator", new QFilter[] {filter});
    }
}
