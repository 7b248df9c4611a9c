/*
 * Submits a dismissal application bill and starts the appointment process. After the status check
 * and the dismissal submit validator, it marks each bill as in approval and submitted, then stamps
 * the submit time and submitter. It also sets the business object id and looks up an activity
 * scheme from the workflow service, storing it in actvplanhis. At the end of the transaction the
 * nominate service initialises the activity bills for the whole batch. A failed or empty scheme
 * lookup is only logged, so a bill can be submitted without actvplanhis being set.
 */
package kd.tdc.cadm.opplugin.web.dismiss;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.dismiss.DismissSubmitValidator;
import kd.tdc.cadm.opplugin.web.nominate.NominateSubmitOp;

/**
 * 离任申请单详情页，提交后，创建任免定
 */
public class DismissBillSubmitOp extends HRDataBaseOp {

    /**
     * The logger is created for NominateSubmitOp, so this class's messages appear under that name.
     */
    private static final Log logger = LogFactory.getLog(NominateSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Requests the status and submit fields written below together with the position, job, org
        // and company fields, so they are loaded on the entities handed to the nominate and
        // activity services.
        fieldKeys.addAll(Lists.newArrayList("person", "employee", "appointstatus", "nominatestatus", "billstatus",
                "auditstatus", "nominateper", "nominatedate", "actvplanhis", "applytype", "aadminorg",
                "billno", "org.id", "person.id", "planenddate", "applykind", "prepositivedate", "appointdate",
                "employee", "dposition", "dismisstenure", "djob", "dstandardposition", "aposition", "ajob",
                "astandardposition", "acompany", "bcompanyhis", "badminorghis", "bpositionhis", "bjobhis",
                "bstandardpositionhis", "dadminorg", "dcompany"));
        // The extended list is set back on the event so the framework loads these keys.
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new DismissSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Current user and time are read once before the loop, so all bills in one submit share
        // the same submitter and submit time.
        DynamicObject currentUser = UserServiceHelper.getCurrentUser("number");
        Date nowDate = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            // 设置离任申请单流程状态为审批中(启动审批流程对应的状态)、干部任免定提交状态为已提交、干部任免定单据状态为审核
            dataEntity.set("appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            // Bill status and audit status are both set to "B", next to the process and submit
            // states taken from the enums.
            dataEntity.set("billstatus", "B");
            dataEntity.set("auditstatus", "B");
            // 设置提交时间和提交人
            dataEntity.set("nominatedate", nowDate);
            dataEntity.set("nominateper", currentUser);
            final String billNo = dataEntity.getString("billno");
            // The business object id is set before the scheme lookup, so it is in place even when
            // that lookup fails.
            nominateApplicationService.setOpBoId(dataEntity);
            try {
                // 设置实施方案
                DynamicObject actvScheme = actvService.getActivitySchemeFromWorkflow(dataEntity);
                if (actvScheme == null) {
                    // With a null scheme, actvplanhis keeps whatever value was loaded.
                    logger.error("getActivitySchemeFromWorkflow error, scheme is empty, billno: {}", billNo);
                } else {
                    dataEntity.set("actvplanhis", actvScheme.getLong("id"));
                }
            } catch (Exception exception) {
                String message = MessageFormat.format("nominate submit, call hrcs error:{0}", billNo);
                logger.error(message, exception);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        // 初始化活动单据
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs at the end of the transaction, after every bill has had its statuses, ids and
        // scheme set in beginOperationTransaction, and handles the whole batch in one call.
        nominateApplicationService.initActivityBillsByActivityService(dataEntities);
    }
}
