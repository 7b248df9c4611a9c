/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

import java.util.List;
import java.util.Collections;

/** Numbers come from a counter per entity, kept in the store's "bos_coderule" rows. */
public class CodeRuleServiceHelper {

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        List<DynamicObject> rules = MemoryStore.query("bos_coderule", "entitynumber", Collections.singletonList(entityNumber));
        DynamicObject rule = rules.isEmpty() ? new DynamicObject("bos_coderule") : rules.get(0);
        rule.set("entitynumber", entityNumber);
        rule.set("lastno", rule.getLong("lastno") + 1);
        MemoryStore.save(rule);
        return String.format("%s-%s-%05d", entityNumber, orgId, rule.getLong("lastno"));
    }
}
