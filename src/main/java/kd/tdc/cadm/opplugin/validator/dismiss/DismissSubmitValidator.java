/*
 * Checks dismissal bills before they are submitted, recording a fatal error on each bill that
 * fails instead of stopping at the first one. The batch is grouped by employee, and bills for
 * those employees that are already in an appointment or dismissal flow are loaded in one service
 * call. Each bill must name a tenure to dismiss and be in the waiting status. Bills that pass the
 * status check are then compared with the in-flight bills and the rest of the batch for the same
 * employee and tenure. Last, the activity scheme is requested from the workflow service.
 */
package kd.tdc.cadm.opplugin.validator.dismiss;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.DismissBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

public class DismissSubmitValidator extends HRDataBaseValidator {
   private static final Log logger = LogFactory.getLog(DismissSubmitValidator.class);

   @Override
   public void validate() {
      super.validate();
      DismissBillApplicationService dismissBillApplicationService = new DismissBillApplicationService();
      ExtendedDataEntity[] dataEntities = this.getDataEntities();
      // Groups this batch by employee id, so an employee with two bills maps to a list of two; the
      // in-batch duplicate check below reads this map.
      Map<Long, List<DynamicObject>> toBeSubmittedBillMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.groupingBy(p -> p.getLong("employee.id")));
      List<Long> employeeIds = new ArrayList<>(toBeSubmittedBillMap.keySet());
      // A single query covers every employee in the batch instead of one query per bill.
      DynamicObject[] submittedBills = dismissBillApplicationService.getDismissBillInAppointByEmployee(employeeIds);
      // Only in-flight bills that name a tenure with a non-zero id are kept, so the tenure id
      // comparisons below match real tenures.
      Map<Long, List<DynamicObject>> submittedBillMap = Arrays.stream(submittedBills)
            .filter(bill -> bill.get("dismisstenure") != null && bill.getLong("dismisstenure.id") != 0L)
            .collect(Collectors.groupingBy(p -> p.getLong("employee.id")));
      for (ExtendedDataEntity dataEntity : dataEntities) {
         DynamicObject dismissBill = dataEntity.getDataEntity();
         DynamicObject dTenure = dismissBill.getDynamicObject("dismisstenure");
         // A missing tenure adds an error, but the loop still runs the status check for the same
         // bill.
         if (null == dTenure) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟免任岗”。", "DismissSubmitValidator_4", "tdc-cadm-opplugin"));
         }

         String appointStatus = dismissBill.getString("appointstatus");
         // A bill not in the waiting status gets only this error and skips the conflict and
         // activity scheme checks.
         if (!appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可提交任免状态为“待任免”的数据。", "DismissSubmitValidator_0", "tdc-cadm-opplugin"));
         } else {
            long employeeId = dismissBill.getLong("employee.id");
            long dismissTenureId = dismissBill.getLong("dismisstenure.id");
            DynamicObject person = dismissBill.getDynamicObject("person");
            String personName = person.getString("name");
            String personNumber = person.getString("number");
            // The lookup gives null when none of the employee's in-flight bills name a tenure.
            List<DynamicObject> submittedBillList = submittedBillMap.get(employeeId);
            if (!CollectionUtils.isEmpty(submittedBillList)) {
               // An in-flight bill conflicts when it targets the same tenure id as the bill being
               // submitted.
               List<DynamicObject> submittedRepeatBillList = submittedBillList.stream()
                     .filter(p -> dismissTenureId == p.getLong("dismisstenure.id")).collect(Collectors.toList());
               for (DynamicObject repeatBill : submittedRepeatBillList) {
                  String billNo = repeatBill.getString("billno");
                  String applyKind = repeatBill.getString("applykind");
                  // Each conflicting bill adds its own message naming that bill's number, worded
                  // by its apply kind; bills of any other kind add nothing.
                  if (ApplyKindEnum.DISMISS.getNumber().equals(applyKind)) {
                     this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"的免职已存在于\"{2}\"免职申请流程中，无法重复提交。", "DismissSubmitValidator_1", "tdc-cadm-opplugin", new Object[]{personName, personNumber, billNo}));
                  }

                  if (ApplyKindEnum.APPOINT.getNumber().equals(applyKind)) {
                     this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"的免职已存在于\"{2}\"任命提名流程中，无法重复提交。", "DismissSubmitValidator_3", "tdc-cadm-opplugin", new Object[]{personName, personNumber, billNo}));
                  }
               }
            }

            // This group is built from the same batch, so it always holds this employee and
            // includes the current bill itself.
            List<DynamicObject> toBeSubmittedBillList = toBeSubmittedBillMap.get(employeeId);
            List<DynamicObject> toBeSubmittedRepeatBillList = toBeSubmittedBillList.stream()
                  .filter(p -> dismissTenureId == p.getLong("dismisstenure.id")).collect(Collectors.toList());
            // A size over one means another bill in the batch dismisses the same employee from the
            // same tenure; for example, two bills for employee 7 and tenure 12 each see a list of
            // two, and both are marked.
            if (toBeSubmittedRepeatBillList.size() > 1) {
               this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。“{0}”“{1}”重复免职。", "DismissSubmitValidator_2", "tdc-cadm-opplugin", new Object[]{personName, personNumber}));
            }

            // The activity scheme is checked only for bills that passed the status check.
            this.checkActivityScheme(dataEntity);
         }
      }

   }

   /**
    * Asks the activity service for a scheme built from the bill; a result map whose success flag
    * is false adds the map's own error text as the fatal message.
    */
   private void checkActivityScheme(ExtendedDataEntity dataEntity) {
      ActvGenerateExtService actvService = new ActvGenerateExtService();
      DynamicObject entity = dataEntity.getDataEntity();

      try {
         Map<String, Object> resultMap = actvService.getActivitySchemeMapFromWorkflow(entity);
         boolean success = (Boolean)resultMap.get("success");
         if (!success) {
            logger.error("dismiss submit --> getActivitySchemeMapFromWorkflow fail");
            String errorMsg = (String)resultMap.get("errorMsg");
            this.addFatalErrorMessage(dataEntity, errorMsg);
         }
      } catch (Exception exception) {
         // Any exception from the call or from reading its result becomes a generic fatal error,
         // and the bill number is logged with the stack trace.
         this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("活动编排接口异常，请稍后再试。", "DismissSubmitValidator_5", "tdc-cadm-opplugin"));
         String message = MessageFormat.format("call hrcs error:{0}", entity.getString("billno"));
         logger.error(message, exception);
      }

   }
}
