// Stand-in for the host platform (kd.bos).
package kd.bos.entity.operate.result;

import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds;
    private final List<IOperateInfo> errors;

    public OperationResult(List<Object> successPkIds, List<IOperateInfo> errors) {
        this.successPkIds = successPkIds;
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return isSuccess() ? "" : errors.size() + " error(s). ";
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
