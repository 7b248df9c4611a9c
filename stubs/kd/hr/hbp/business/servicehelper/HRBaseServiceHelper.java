/*
 * Stand-in for the host platform's data access helper: reads and saves one entity's rows in the
 * in-memory store (kd.bos.host.MemoryStore) that the runner loads from the data file.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    /** The row with this id, or null. */
    public DynamicObject loadSingle(Object id) {
        return MemoryStore.load(entityName, id);
    }

    /** The rows with these ids, in id order. */
    public DynamicObject[] load(Collection<?> ids) {
        return query("id", ids);
    }

    /** The rows whose field (a name or "a.b" path) equals one of the values. */
    public DynamicObject[] query(String field, Collection<?> values) {
        return MemoryStore.query(entityName, field, values).toArray(new DynamicObject[0]);
    }

    /** The first row whose field equals the value, or null. */
    public DynamicObject queryOne(String field, Object value) {
        List<DynamicObject> rows = MemoryStore.query(entityName, field, Collections.singletonList(value));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Saves the row (a new one gets an id) and returns its id. */
    public long saveOne(DynamicObject row) {
        return MemoryStore.save(row);
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.save(row);
        }
    }

    public void deleteById(Object id) {
        MemoryStore.delete(entityName, id);
    }
}
