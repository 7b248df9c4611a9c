/*
 * Completes examine bills on submit. Inside the transaction, each record gets the complete status,
 * an exam time and the current user as final handler. After commit, each bill's cooperation ratio
 * is recalculated, unhandled cooperation records for all the bills are terminated, and the
 * workflow tasks of the bills' process instances are consented in one batch.
 */
package kd.tdc.cadm.opplugin.web.examine;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillSaveValidator;

public class ExamineBillSubmitOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ExamineBillSaveValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		//提交面试需要修改单据状态、面试时间
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			dataEntity.set("examinestatus", ExamineStatusEnum.COMPLETE.getNumber());
			// A new Date is made for each record, so exam times within one batch can differ
			// slightly.
			dataEntity.set("examinetime", new Date());
			//终审人
			DynamicObject handler = UserServiceHelper.getCurrentUser("number");
			dataEntity.set("subhandler",handler);

		}

	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		ExamCoopBillApplicationService examCoopBillApplicationService = new ExamCoopBillApplicationService();
		ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
		ActvGenerateExtService actvService = new ActvGenerateExtService();
		DynamicObject[] dataEntities = e.getDataEntities();
		List<Long> examineIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
		for (DynamicObject billObj : dataEntities) {
			// The primary key is cast to Long, and ids are collected so that termination runs as
			// one call for the whole batch.
			Long examineId = (Long) billObj.getPkValue();
			examineIds.add(examineId);
			// 更新面试配合比
			examineBillApplicationService.updateExamCoopRatio(examineId);
		}
		//终止未处理的面试配合单
		examCoopBillApplicationService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_finishexam");
		// 流程实例id
		List<Long> insIds = Stream.of(dataEntities).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
		// All tasks are consented in one call, with a single space as the opinion text.
		actvService.batchConsentTask(insIds, " ");
	}
}
