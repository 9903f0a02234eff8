// Stand-in for the host platform (kd.bos).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
