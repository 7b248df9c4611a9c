package kd.tdc.cadm.bussiness.application.external;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.message.MessageServiceHelper;

import java.util.List;

/**
 * Sends template messages through the platform's message center.
 */
public class BosMessageService {

    private static final Log LOG = LogFactory.getLog(BosMessageService.class);

    /**
     * Sends the message of the template scene about a business object to the users; the message
     * opens the URL. Returns the message id.
     */
    public static long sendTemplateMessage(String url, List<Long> userIds, Long bizId, String entity,
            String scene, Long billId) {
        long messageId = MessageServiceHelper.sendMessage(scene, entity, bizId, billId, userIds, url);
        LOG.info("BosMessageService.sendTemplateMessage scene:" + scene + ", receivers:" + userIds);
        return messageId;
    }
}
