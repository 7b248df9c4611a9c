/*
 * Starts interviews on examine bills. Inside the transaction, each record gets the in-examine
 * status, a cleared cooperation ratio and the evaluation plan named by the option "examplan", and
 * the records are written through the service. After the transaction, the interviewee map is read
 * from the options and startExam runs for each record.
 */
package kd.tdc.cadm.opplugin.web.examine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.opplugin.validator.examine.ExamineBillStartValidator;

public class ExamineBillStartOp extends HRDataBaseOp {

	/**
	 * The option variable holds a Base64-serialized map from String keys to lists of Long ids.
	 */
	private static final String VAR_NAME_INTERVIEWEE = "interviewee";
	/**
	 * <p>操作时，需要准备的数据字段
	 * @param evt
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs evt) {
		// These fields are loaded so that they are available to both transaction phases and to the
		// service calls.
		List<String> fieldKeys = evt.getFieldKeys();
		fieldKeys.add("examplan");
		fieldKeys.add("examinestatus");
		fieldKeys.add("examcoopratio");
		fieldKeys.add("nominatebill");
		fieldKeys.add("person");
		fieldKeys.add("billno");
		fieldKeys.add("latestarrangerecord");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ExamineBillStartValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 面试开始修改单据状态、考评方案、面试配合比置空
		ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
		DynamicObject[] dataEntities = e.getDataEntities();

		OperateOption option = getOption();
		// 考评方案id参数
		Long examPlanSourceVid = Long.valueOf(option.getVariableValue("examplan"));
		// 考评方案
		DynamicObject examPlan = examineBillApplicationService.queryExamPlanByExamPlanId(examPlanSourceVid);

		for (DynamicObject dataEntity : dataEntities) {
			dataEntity.set("examinestatus", ExamineStatusEnum.IN_EXAMINE.getNumber());
			// A single space, not null or an empty string, is stored as the cleared ratio.
			dataEntity.set("examcoopratio", " ");
			dataEntity.set("examplan", examPlan);
		}
		// All records are written in one call after every one has been changed.
		examineBillApplicationService.updateData(dataEntities);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// 开始面试
		ExamineBillApplicationService examineBillApplicationService = new ExamineBillApplicationService();
		DynamicObject[] dataEntities = e.getDataEntities();

		OperateOption option = getOption();
		String interviewee = option.getVariableValue(VAR_NAME_INTERVIEWEE);
		// The map is deserialized once, and the same instance is passed to startExam for every
		// record.
		Map<String, List<Long>> intervieweeMap = (Map<String, List<Long>>) SerializationUtils.deSerializeFromBase64(interviewee);
		for (DynamicObject dataEntity : dataEntities) {
			examineBillApplicationService.startExam(dataEntity, intervieweeMap);
		}
	}
}
