/*
 * Stand-in for the host platform's data entity base class: only what the plug-ins call.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class DataEntityBase implements Serializable {

    public abstract Object getPkValue();
}
