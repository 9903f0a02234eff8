// Stand-in for the host platform (kd.bos).
package kd.bos.entity.botp.runtime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    private final List<SourceBillReport> billReports;
    private final List<DynamicObject> targets;

    public ConvertOperationResult(List<SourceBillReport> billReports, List<DynamicObject> targets) {
        this.billReports = billReports;
        this.targets = targets;
    }

    public boolean isSuccess() {
        return billReports.stream().allMatch(SourceBillReport::isSuccess);
    }

    public String getMessage() {
        return isSuccess() ? "" : "some source bills were not pushed. ";
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType type) {
        provider.fillReferenceData(targets.toArray(), type);
        return targets;
    }
}
