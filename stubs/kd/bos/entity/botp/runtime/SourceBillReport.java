// Stand-in for the host platform (kd.bos).
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private final String failMessage;

    /** failMessage is null for a bill that was pushed. */
    public SourceBillReport(String failMessage) {
        this.failMessage = failMessage;
    }

    public boolean isSuccess() {
        return failMessage == null;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
