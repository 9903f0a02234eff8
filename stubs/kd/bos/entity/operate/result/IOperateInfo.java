// Stand-in for the host platform (kd.bos).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
