/*
 * Ends the appointment for each selected nominate bill. Inside the transaction, every bill whose
 * appointstatus is not the success value is completed through NominateApplicationService. After
 * the transaction, the same status test chooses which bills get an end message and have their
 * appoint relations maintained. Attachment creation runs for every bill: its effective release,
 * publicity and issue bills are looked up, their batch numbers are read, and all bills sharing a
 * batch are passed with a template number to the attachment service. onPreparePropertys loads
 * appointstatus, which every step relies on.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateAttachmentApplicationService;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * @description: 任免完成（结束任免）操作服务类
 */
public class NominateCompleteOp extends HRDataBaseOp {

    /**
     * Property paths read from the effective bill to get the print template number for each bill
     * kind.
     */
    private static final String RELEASE_TEMPLATE_NUMBER = "relsprinttpl.number";
    private static final String PUBLICITY_TEMPLATE_NUMBER = "pubfile.number";
    private static final String ISSUE_TEMPLATE_NUMBER = "appnoticedoc.number";
    private static final String PUBLIC_START_TIME = "pubstartdate";
    private static final String PUBLIC_END_TIME = "pubenddate";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // appointstatus is added to the loaded fields because the transaction step and two of the
        // after-transaction steps branch on it.
        e.getFieldKeys().add("appointstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String appointStatus = dataEntity.getString("appointstatus");
            // Bills already at SUCCESS_APPOINT are skipped, and a null status counts as not
            // successful. For example, of three bills with one already successful, completeAppoint
            // is called twice.
            if (!AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)){
                long nominateId = dataEntity.getLong("id");
                nominateApplicationService.completeAppoint(nominateId);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // The three steps run after the transaction in this order: messages, relation maintenance,
        // then attachments. The first two repeat the status filter; attachments do not.
        DynamicObject[] dataEntities = e.getDataEntities();
        //发送结束任免消息
        this.sendMessageByEndAppoint(dataEntities);
        //维护任免关系
        this.maintainAppointRemoveRel(dataEntities);
        //创建附件
        this.batchDealAttach(dataEntities);
    }

    /**
     * Sends the end-appointment message once per bill not already at SUCCESS_APPOINT, by nominate
     * id.
     */
    private void sendMessageByEndAppoint(DynamicObject[] dataEntities) {
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        for (DynamicObject dataEntity : dataEntities) {
            String appointStatus = dataEntity.getString("appointstatus");
            if (!AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)){
                long nominateId = dataEntity.getLong("id");
                nominateApplicationService.sendMessageByEndAppoint(nominateId);
            }
        }
    }

    /**
     * Maintains the appoint and remove relation once per bill not already at SUCCESS_APPOINT, by
     * nominate id.
     */
    private void maintainAppointRemoveRel(DynamicObject[] dataEntities) {
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        for (DynamicObject dataEntity : dataEntities) {
            String appointStatus = dataEntity.getString("appointstatus");
            if (!AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)){
                long nominateId = dataEntity.getLong("id");
                nominateApplicationService.maintainAppointRemoveRel(nominateId);
            }
        }
    }
    /**
     * Runs for every bill whatever its appointstatus. Each kind of effective bill that is found
     * produces one createAttach call, and a null lookup skips only that kind.
     */
    private void batchDealAttach(DynamicObject[] dataEntities) {
        //在本次任免单据处理改过程中，调用接口同步其他模块的单据的生成的附件
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        IssueBillApplicationService issueBillApplicationService = new IssueBillApplicationService();
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();

        for(DynamicObject dataEntity:dataEntities) {
            long nominateId = dataEntity.getLong("id");

            //获取有效的 任免的发布、公示、发文 单据数据
            DynamicObject releaseDynamicObject =releaseBillApplicationService.getEffectiveReleaseBillByNominateId(nominateId);
            DynamicObject publicityDynamic = publicityBillApplicationService.getEffectivePublicityBillByNominateId(nominateId);
            DynamicObject issueDynamic = issueBillApplicationService.getEffectiveIssueBillByNominateId(nominateId);

            if( null != releaseDynamicObject ) {
                //通过发布批号（批次号）区分，一个人员在一次任免流转中可能生成多个单据数据，有可能是1对多，而不能是1对1
                //获取本次任免中对应的所有的发布数据
                String releaseBatchNum = this.getBatchNum(releaseDynamicObject,"relsbatchnum");
                this.createAttach(releaseBatchNum,"cadm_appointrelease",releaseDynamicObject);
            }

            if( null != publicityDynamic ) {
                String publicityBatchNum = this.getBatchNum(publicityDynamic,"pubbatchnum");
                this.createAttach(publicityBatchNum,"cadm_publicity",publicityDynamic);

            }

            if( null != issueDynamic ) {
                String issueBatchNum = this.getBatchNum(issueDynamic,"issuebatchnum");
                this.createAttach(issueBatchNum,"cadm_appointissue",issueDynamic);
            }
        }
    }

    /**
     * Collects the primary keys of all bills of the given entity that share batchNum, and takes
     * the template number from the passed bill rather than from the fetched ones. It then makes at
     * most one createAttachmentCommon call.
     */
    private void createAttach(String batchNum,String entityName,DynamicObject dynamicObject) {
        //创建附件
        NominateAttachmentApplicationService nominateAttachmentApplicationService = new NominateAttachmentApplicationService();
        IssueBillApplicationService issueBillApplicationService = new IssueBillApplicationService();
        ReleaseBillApplicationService releaseBillApplicationService = new ReleaseBillApplicationService();
        PublicityBillApplicationService publicityBillApplicationService = new PublicityBillApplicationService();


        //判断批号
        if(HRStringUtils.isEmpty(batchNum)) {
            // An empty or null batch number leaves nothing to group by, so no attachment is
            // created for this kind.
            return;
        }
        //根据批号获取单据（发布单、公示单、发文单）
        List<Object> pkIdList = new ArrayList<>();
        String templateNumber = "";
        // Each entity name picks its own service, select list and template path. Release and
        // publicity query by getByPubBatchNum, issue by getByIssueBatchNum. An unknown name leaves
        // both the list and templateNumber empty, so nothing is created.
        switch (entityName) {
            case "cadm_appointrelease":
                String releaseSelectProperties = "id,relsprinttpl.number,releasetime";
                DynamicObject[] releaseByPubBatchNum = releaseBillApplicationService.getByPubBatchNum(releaseSelectProperties, batchNum);
                pkIdList = Arrays.stream(releaseByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(RELEASE_TEMPLATE_NUMBER);
                break;
            case "cadm_publicity":
                String publicitySelectProperties = "id,pubfile.number,pubstartdate,pubenddate";
                DynamicObject[] publicityByPubBatchNum = publicityBillApplicationService.getByPubBatchNum(publicitySelectProperties, batchNum);
                pkIdList = Arrays.stream(publicityByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(PUBLICITY_TEMPLATE_NUMBER);
                break;
            case "cadm_appointissue":
                String issueSelectProperties = "id,appnoticedoc.number,issuetime";
                DynamicObject[] issueByPubBatchNum = issueBillApplicationService.getByIssueBatchNum(issueSelectProperties, batchNum);
                pkIdList = Arrays.stream(issueByPubBatchNum).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                templateNumber = dynamicObject.getString(ISSUE_TEMPLATE_NUMBER);
                break;
            default:
                break;
        }
        //创建附件
        if ( HRStringUtils.isNotEmpty(templateNumber) && pkIdList.size() > 0) {
            nominateAttachmentApplicationService.createAttachmentCommon(dynamicObject,pkIdList,entityName,templateNumber);
        }

    }

    /**
     * Returns the named batch number field, or the empty string for a null object, which
     * createAttach then treats as no batch.
     */
    private String getBatchNum(DynamicObject targetDynamic, String fieldBatchNum) {
        //根据字段名称获取批号
        if (null != targetDynamic) {
            return targetDynamic.getString(fieldBatchNum);
        }
        return "";
    }


}
