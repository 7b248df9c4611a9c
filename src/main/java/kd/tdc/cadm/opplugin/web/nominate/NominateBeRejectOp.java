/*
 * Operation that collects the primary key id of every selected nominate bill inside the operation
 * transaction and hands the whole list to NominateApplicationService.beRejected in one call.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;

/**
 * @description: 任免申请系统驳回操作服务类
 */
public class NominateBeRejectOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        NominateApplicationService nominateApplicationService = new NominateApplicationService();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Ids keep the order of the data entities, and an empty selection still calls beRejected,
        // with an empty list.
        List<Long> nominateIds = Stream.of(dataEntities).map(item -> item.getLong("id")).collect(Collectors.toList());
        nominateApplicationService.beRejected(nominateIds);
    }
}
