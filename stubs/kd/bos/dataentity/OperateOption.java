// Stand-in for the host platform (kd.bos).
package kd.bos.dataentity;

/** The stand-in's operations take no options, so the values are ignored. */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
