/*
 * Save operation that registers NominateSaveValidator and then, in the transaction, resets each
 * bill's appointstatus to the waiting value and calls setOpBoId on it. It also forces
 * nominatestatus to the waiting value unless the bill is already waiting or marked for
 * resubmission.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.nominate.NominateSaveValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 任免申请保存操作服务类
 */
public class NominateSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new NominateSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity:dataEntities){
            //设置任免状态为未启动
            dataEntity.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            //设置操作业务对象
            nominateApplicationService.setOpBoId(dataEntity);
            //申请状态
            String nominateStatus = dataEntity.getString("nominatestatus");
            // A null status matches neither value and so becomes waiting. A resubmit status is
            // kept, so a resubmitted bill saved again stays marked as resubmitted.
            if(!StringUtils.equalsAny(nominateStatus, NominateStatusEnum.WAIT_NOMINATE.getVal(),
                    NominateStatusEnum.RESUBMIT_NOMINATE.getVal())){
                dataEntity.set("nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal());
            }
        }
    }

}
