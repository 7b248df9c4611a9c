package kd.tdc.cadm.bussiness.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Attachments of the appointment bills (cadm_nominateattach): the documents that the flow's
 * publicity, release and issue bills make from their print templates.
 */
public class NominateAttachmentApplicationService {

    private static final String ENTITY = "cadm_nominateattach";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    /**
     * Files the document that the bill's template makes for its batch (the bills of entityName with
     * these ids) on each of their appointment bills that has none from that entity and template yet.
     */
    public void createAttachmentCommon(DynamicObject bill, List<Object> pkIds, String entityName, String templateNumber) {
        for (DynamicObject batchBill : new HRBaseServiceHelper(entityName).load(pkIds)) {
            long nominateId = batchBill.getLong("nominatebill");
            boolean filed = Arrays.stream(helper.query("nominatebill", Collections.singletonList(nominateId)))
                    .anyMatch(attach -> entityName.equals(attach.getString("srcentity"))
                            && templateNumber.equals(attach.getString("template")));
            if (nominateId == 0L || filed) {
                continue;
            }
            DynamicObject attach = helper.generateEmptyDynamicObject();
            attach.set("nominatebill", nominateId);
            attach.set("srcentity", entityName);
            attach.set("srcbillid", bill.getPkValue());
            attach.set("template", templateNumber);
            attach.set("createtime", new Date());
            helper.saveOne(attach);
        }
    }
}
