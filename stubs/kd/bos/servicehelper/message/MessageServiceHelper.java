/*
 * Stand-in for the host platform's message center, an outside server: a sent message is recorded
 * in the store's "msg_message" rows (scene, entity, bizid, billid, receivers, url, status), where
 * the run prints it; dismissing marks the bill's messages "dismissed".
 */
package kd.bos.servicehelper.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class MessageServiceHelper {

    private MessageServiceHelper() {
    }

    /** Records the message and returns its id. */
    public static long sendMessage(String scene, String entity, Object bizId, Object billId,
            List<Long> receivers, String url) {
        DynamicObject message = new DynamicObject("msg_message");
        message.set("scene", scene);
        message.set("entity", entity);
        message.set("bizid", String.valueOf(bizId));
        message.set("billid", String.valueOf(billId));
        message.set("receivers", receivers.toString());
        message.set("url", url);
        message.set("status", "sent");
        message.set("time", new Date());
        return MemoryStore.save(message);
    }

    /** Marks the sent messages of the scene about the business object dismissed; returns how many. */
    public static int dismiss(String scene, Object bizId) {
        int count = 0;
        for (DynamicObject message : MemoryStore.query("msg_message", "bizid",
                Collections.singletonList(String.valueOf(bizId)))) {
            if (scene.equals(message.getString("scene")) && "sent".equals(message.getString("status"))) {
                message.set("status", "dismissed");
                MemoryStore.save(message);
                count++;
            }
        }
        return count;
    }
}
