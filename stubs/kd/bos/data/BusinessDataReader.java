// Stand-in for the host platform (kd.bos).
package kd.bos.data;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BusinessDataReader {

    /** The stand-in keeps referenced objects whole inside the objects, so there is nothing left to fill. */
    public static void loadRefence(Object[] objs, IDataEntityType type) {
    }
}
