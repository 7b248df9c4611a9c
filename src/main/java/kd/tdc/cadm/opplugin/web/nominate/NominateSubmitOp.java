/*
 * Submit operation: it loads the fields the validators and services need and adds a bill status
 * check plus NominateSubmitValidator. In the transaction it marks each bill in progress and
 * submitted, stamps the submitter and time, calls setOpBoId, and stores the id of the activity
 * scheme resolved from the workflow. When the transaction ends, activity bills are initialised for
 * all bills in one call. A failed or empty scheme lookup is only logged, so the submit goes on
 * without actvplanhis.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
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
import kd.tdc.cadm.opplugin.validator.nominate.NominateSubmitValidator;

/**
 * @description: 任免申请提交操作服务类
 */
public class NominateSubmitOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(NominateSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        // Unlike the other hooks, this does not call super; the keys are appended to the existing
        // list, which is then set back on the event.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("appointstatus", "nominatestatus", "nominateper", "nominatedate", "actvplanhis", "applytype",
                "aadminorg", "billno", "org.id", "person.id", "planenddate", "prepositivedate", "appointdate",
                "employee", "dposition", "dismisstenure", "aposition", "ajob", "astandardposition",
                "djob", "dstandardposition", "mulitreferrer", "recommendsource", "muiltrecdept", "acompany",
                "dadminorg", "dcompany", "bcompanyhis", "badminorghis", "bpositionhis", "bjobhis", "bstandardpositionhis",
                "appointenddate", "perrecommendentry", "perrecommendentry.seq","positiontype","atenure", "dismisstenure",
                "empposrel","applykind"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // BillStatusCheckValidator receives the names of the two status fields this operation
        // overwrites below.
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new NominateSubmitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Fetched once before the loop, with only the number field, so every bill in the batch
        // records the same submitter.
        DynamicObject currentUser = UserServiceHelper.getCurrentUser("number");
        for(DynamicObject dataEntity:dataEntities){
            //任免状态为任免中
            dataEntity.set("appointstatus", AppointStatusEnum.ING_APPOINT.getVal());
            //申请状态为已申请
            dataEntity.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
            // A new Date per bill, so submit times within one batch can differ slightly.
            dataEntity.set("nominatedate", new Date());
            dataEntity.set("nominateper", currentUser);
            //设置操作业务对象
            nominateApplicationService.setOpBoId(dataEntity);
            //保存流程中获取的活动方案id
            String billNo = dataEntity.getString("billno");
            // Failures of the workflow lookup are caught per bill and logged with its billno, so
            // one failing bill does not stop the others or the submit.
            try {
                DynamicObject actvScheme = actvService.getActivitySchemeFromWorkflow(dataEntity);
                if (actvScheme == null) {
                    logger.error("getSchemeFromWorkflow error, scheme is empty, billno: {}", billNo);
                } else {
                    // Only the scheme's id is stored in actvplanhis.
                    dataEntity.set("actvplanhis", actvScheme.getLong("id"));
                }
            } catch(Exception exception) {
                String message = MessageFormat.format("nominate submit, call hrcs error:{0}", billNo);
                logger.error(message, exception);
            }
        }
        logger.info(MessageFormat.format("NominateSubmitOp bill[{0}] is update success", Arrays.toString(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray())));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        nominateApplicationService.initActivityBillsByActivityService(dataEntities);
    }
}
