/*
 * Sends examine bills back to the previous bill. The fields the operation needs are loaded, two
 * validators check the bills, and a caller can cancel through an option flag. Modifier and modify
 * time are stamped inside the transaction. After commit, the records and an opinion text go to the
 * application service, which does the rejection.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.ActBillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillRejectValidator;

public class ExamineBillRejectOp extends HRDataBaseOp {

	/**
	 * <p>操作时，需要准备的数据字段
	 * @param evt
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs evt) {
		// These fields are added so that they are loaded for the operation;
		// beginOperationTransaction writes modifytime and modifier, and the service reads the
		// status and instance id.
		List<String> fieldKeys = evt.getFieldKeys();
		fieldKeys.add("examinestatus");
		fieldKeys.add("instanceid");
		fieldKeys.add("modifier");
		fieldKeys.add("modifytime");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ActBillStatusCheckValidator());
		e.addValidator(new ExamineBillRejectValidator());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		// 参数 isopcancel 为 1 时取消操作
		OperateOption option = getOption();
		String isOpCancel = option.getVariableValue("isopcancel", null);
		// Only the exact value "1" cancels; an absent variable, read with a null default, or any
		// other value lets the operation continue.
		if (HRStringUtils.equals(isOpCancel, "1")) {
			e.setCancel(true);
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 单据修改时间 修改人修改
		Date currDate = new Date();
		long currUserId = RequestContext.get().getCurrUserId();
		// One timestamp and one user id are shared by every record in the batch.
		for (DynamicObject dataEntity : e.getDataEntities()) {
			dataEntity.set("modifytime", currDate);
			dataEntity.set("modifier", currUserId);
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		// 面试打回上一级单据
		ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
		DynamicObject[] dataEntities = e.getDataEntities();
		// The service is called only when records are present, and it gets the whole array at
		// once, after the modifier fields have been saved.
		if (!HRArrayUtils.isEmpty(dataEntities)) {
			// The opinion text comes from the option variable "textedittitle", set by the caller.
			String opinion = getOption().getVariableValue("textedittitle");
			examineBillApplicationService.rejectToPreviousBill(dataEntities, opinion);
		}
	}
}
