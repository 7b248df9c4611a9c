package kd.tdc.cadm.bussiness.application.service;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.message.MessageServiceHelper;

/**
 * Upkeep of the messages that the appointment flow has sent.
 */
public class MsgMaintainApplicationService {

    private static final Log LOG = LogFactory.getLog(MsgMaintainApplicationService.class);

    /** Dismisses the sent messages of the scene about the business object (a row of the entity). */
    public void dismissingMsg(Long bizId, String entity, String scene) {
        int count = MessageServiceHelper.dismiss(scene, bizId);
        LOG.info("dismissed " + count + " " + scene + " message(s) of " + entity + " " + bizId);
    }
}
