/*
 * Submit-time validation for nominate (appoint/dismiss) bills, run over a whole batch of bills at
 * once. validate first builds two batch-wide indexes: the batch's bills grouped by employee, and
 * per employee a count of how often each dismiss tenure is used. It then checks each bill's own
 * fields through checkParam, and only bills that pass go on to positionValidate. positionValidate
 * runs a fixed chain (status, duplicates within the batch, live tenures, other bills of the
 * employee still in flow) and stops at the first failure before it calls the workflow activity
 * scheme service.
 */
package kd.tdc.cadm.opplugin.validator.nominate;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.common.enums.RecommendSourceEnum;

public class NominateSubmitValidator extends HRDataBaseValidator {

    /**
     * Shared logger for success traces and for failures of the activity scheme call.
     */
    private static final Log logger = LogFactory.getLog(NominateSubmitValidator.class);

    @Override
    public void validate() {
        // Parent checks run first, and this class adds its own messages on top of whatever they
        // report.
        super.validate();

        // Maps employee id to (dismiss tenure id to number of bills in this batch that dismiss
        // it). It is filled before the per-bill loop, so every bill sees counts for the whole
        // batch, not just the bills before it.
        Map<Long, Map<Long, Integer>> dismissMap = Maps.newConcurrentMap();
        // Groups every bill in the batch by employee id. Each bill is inside its own group, so a
        // group is never empty, and a duplicate shows up as a match count above 1.
        Map<Long, List<DynamicObject>> emp2DyMap = Arrays.stream(this.getDataEntities())
            .map(p -> p.getDataEntity()).collect(Collectors.groupingBy(p -> HRDyObjectPropUtil.getId(p.getDynamicObject("employee"))));
        //免职信息提前，多任脏数据判断
        validateDismiss(dismissMap);

        // Bills that fail checkParam still stay in both maps, so they can still make a later bill
        // in the batch count as a duplicate.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Long billPkId = (Long) dataEntity.getBillPkId();
            // checkParam runs every field check and collects all messages, rather than stopping at
            // the first one.
            boolean paramCheck = checkParam(dataEntity);
            // 仅对通过参数校验的数据执行后续校验
            if (paramCheck) {
                // Heavier checks that query other records run only for bills whose own fields are
                // complete and consistent.
                positionValidate(dataEntity, billPkId, dismissMap, emp2DyMap);
            }
        }
    }

    /**
     * 参数校验
     *
     * @param dataEntity 人员任免信息dataEntity
     * @return 校验是否通过
     */
    private boolean checkParam(ExtendedDataEntity dataEntity) {

        // Starts true, and any failed rule sets it false. Rules never return early, so the user
        // sees every field error on the bill at once.
        boolean paramCheck = true;

        DynamicObject entity = dataEntity.getDataEntity();

        Date prePositiveDate = entity.getDate("prepositivedate");

        Date appointDate = entity.getDate("appointdate");

        Date planEndDate = entity.getDate("planenddate");

        // True when either end of the tenure plan is blank. Blank ends turn off the comparisons
        // that need both ends below.
        boolean isEmptyDate = Objects.isNull(planEndDate) || Objects.isNull(appointDate);

        long appointTypeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("appointtype"));

        // The reappoint branch is chosen by comparing the appoint type's id with this fixed id, as
        // the code stands.
        boolean isReappointType = 1472625044948646912L == appointTypeId;

        // A reappoint bill always needs both the tenure end date and the proposed tenure, whether
        // or not a dismiss tenure is set.
        if (isReappointType) {
            Date appointEndDate = entity.getDate("appointenddate");
            if (null == appointEndDate) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“任期计划结束日期”。", "NominateSubmitValidator_23", "tdc-cadm-opplugin"));
            }
            DynamicObject aTenure = entity.getDynamicObject("atenure");
            if (null == aTenure) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟免任岗”。", "NominateSubmitValidator_28", "tdc-cadm-opplugin"));
            }
        } else {
            //存在免职任期时需填写任期计划结束日期
            DynamicObject dTenure = entity.getDynamicObject("dismisstenure");
            // For other bills, the tenure end date is needed only when the bill also dismisses a
            // tenure.
            if (null != dTenure) {
                Date appointEndDate = entity.getDate("appointenddate");
                if (null == appointEndDate) {
                    paramCheck = false;
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“任期计划结束日期”。", "NominateSubmitValidator_23", "tdc-cadm-opplugin"));
                }
            }
        }

        // With no pre-positive date, the only rule is start ≤ plan end. It is checked only when
        // both are set, so equal dates pass.
        if (Objects.isNull(prePositiveDate)) {
            if (!isEmptyDate && appointDate.compareTo(planEndDate) > 0) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("“任期计划开始日期”应早于或等于“任期计划结束日期”。", "NominateSubmitValidator_7",
                        "tdc-cadm-opplugin"));
            }
        } else {
            // With a pre-positive date, it must lie in [appointDate, planEndDate]. For example,
            // with start day 10, pre-positive day 5 and end day 30, the check fails because day 10
            // is after day 5.
            boolean checkNotSuccess = false;

            // checkNotSuccess tests both bounds, but only when both plan dates exist.
            if (!isEmptyDate) {
                checkNotSuccess = appointDate.compareTo(prePositiveDate) > 0
                        || prePositiveDate.compareTo(planEndDate) > 0;
            }

            // Checks the lower bound alone, so a bill with a start date but no plan end date still
            // has its pre-positive date checked against the start.
            boolean checkAppointDate = null != appointDate && prePositiveDate.compareTo(appointDate) < 0;

            // The two conditions can overlap, but only one message is added.
            if (checkAppointDate || (!isEmptyDate && checkNotSuccess)) {
                paramCheck = false;
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("“预转正日期”应晚于或等于“任期计划开始日期”，且应早于或等于“任期计划结束日期”。", "NominateSubmitValidator_8",
                                "tdc-cadm-opplugin"));
            }

        }

        // Which target fields are required depends on the position type. Position needs only the
        // position, while job and standard position also need a department. Any other type value
        // needs none of them.
        String positionType = entity.getString("positiontype");
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            DynamicObject aPosition = entity.getDynamicObject("aposition");
            if (null == aPosition) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟任岗位”。", "NominateSubmitValidator_25", "tdc-cadm-opplugin"));
            }
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            DynamicObject aJob = entity.getDynamicObject("ajob");
            if (null == aJob) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟任职位”。", "NominateSubmitValidator_26", "tdc-cadm-opplugin"));
            }
            DynamicObject adminOrg = entity.getDynamicObject("aadminorg");
            if (null == adminOrg) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟任部门”。", "NominateSubmitValidator_29", "tdc-cadm-opplugin"));
            }
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            DynamicObject aStandardPosition = entity.getDynamicObject("astandardposition");
            if (null == aStandardPosition) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟任标准岗位”。", "NominateSubmitValidator_27", "tdc-cadm-opplugin"));
            }
            DynamicObject adminOrg = entity.getDynamicObject("aadminorg");
            if (null == adminOrg) {
                paramCheck = false;
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“拟任部门”。", "NominateSubmitValidator_29", "tdc-cadm-opplugin"));
            }
        }

        // The recommend entry check runs last and can only turn the result to false. Its messages
        // are added by the check itself.
        if (!recommendEntryValidator(dataEntity, entity))
            paramCheck = false;
        // Returns the combined result of all the field rules above.
        return paramCheck;
    }

    /**
     * 后续业务判断
     *
     * @param dataEntity 人员任免信息dataEntity
     * @param billPkId   人员任免信息，单据id
     * @param dismissMap 批量免职集合
     * @param emp2DyMap  批量任命免职
     */
    private void positionValidate(ExtendedDataEntity dataEntity, Long billPkId, Map<Long, Map<Long, Integer>> dismissMap, Map<Long, List<DynamicObject>> emp2DyMap) {

        // Built fresh for each bill, and used only for the activity scheme call at the end.
        ActvGenerateExtService actvService = new ActvGenerateExtService();
        DynamicObject entity = dataEntity.getDataEntity();
        // Stays 0 when no dismiss tenure is set. The batch dismiss duplicate check treats 0 as
        // nothing to check.
        long dTenureId = 0;
        DynamicObject dTenureDynamic = entity.getDynamicObject("dismisstenure");
        if (null != dTenureDynamic) {
            dTenureId = HRDyObjectPropUtil.getId(dTenureDynamic);
        }
        // Each check adds its own fatal message and returns false, and the first failure stops the
        // chain. The order runs from cheap to costly: one status read, then in-memory batch maps,
        // then tenure queries, then a query of all the employee's bills.
        if (!statusValidator(dataEntity, billPkId))
            return;
        if (!oneBatchValidate(dataEntity, dTenureId, dismissMap, emp2DyMap))
            return;
        if (!onWayValidate(dataEntity, dTenureDynamic))
            return;
        if (!appointAndDismissValidator(dataEntity, billPkId, dTenureDynamic))
            return;
        // Reached only when every check has passed. The trace logs the bill id and bill number.
        logger.info(MessageFormat.format("NominateSubmitValidator bill[{0}:{1}] must field and status validate is success",
                billPkId,
                entity.getString("billno")));

        try {
            // Asks the service for the activity scheme built from the bill. The result map is read
            // for a boolean "success" and, on failure, an "errorMsg" string.
            Map<String, Object> resultMap = actvService.getActivitySchemeMapFromWorkflow(entity);
            boolean success = (Boolean) resultMap.get("success");

            // A reported failure adds the service's own message as a fatal error on this bill.
            if (success != true) {
                logger.error("getActivitySchemeMapFromWorkflow fail");
                String errorMsg = (String) resultMap.get("errorMsg");
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        } catch (Exception exception) {
            // Any exception from the call turns into a generic retry-later message for the user,
            // while the full exception goes to the log with the bill number.
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("活动编排接口异常，请稍后再试。", "NominateSubmitValidator_6", "tdc-cadm-opplugin"));
            String message = MessageFormat.format("call hrcs error:{0}", entity.getString("billno"));
            logger.error(message, exception);
        }
    }

    /**
     * 任命单一任命一职位
     *
     * @param dataEntity 人员任免信息dataEntity
     * @param dTenureId  免职任期ID
     * @param dismissMap 免职任期次数，若大于1，说明重复了
     * @param emp2DyMap  每人任命信息
     * @return 验证是否通过
     */
    private boolean oneBatchValidate(ExtendedDataEntity dataEntity, long dTenureId,
                                     Map<Long, Map<Long, Integer>> dismissMap,
                                     Map<Long, List<DynamicObject>> emp2DyMap) {
        // Finds bills in this batch that duplicate this bill's target. Each comparison counts this
        // bill too, so a count above 1 means another bill matches; for example, two bills for one
        // employee with the same position and department give a count of 2.
        DynamicObject entity = dataEntity.getDataEntity();
        long aPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("aposition"));
        long aJobId = HRDyObjectPropUtil.getId(entity.getDynamicObject("ajob"));
        long aStandardPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("astandardposition"));
        long aAdminOrgId = HRDyObjectPropUtil.getId(entity.getDynamicObject("aadminorg"));
        long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));
        DynamicObject person = entity.getDynamicObject("person");
        boolean validate = Boolean.TRUE;
        // Taken from the map built in validate. It holds this bill and every other batch bill for
        // the same employee.
        List<DynamicObject> appointList = emp2DyMap.get(employeeId);//本批次中该员工的任免单
        String applyKind = (String) dataEntity.getValue("applykind");
        // Read from the extended entity's value. A non-zero id on an APPOINT bill switches to the
        // employee-position relation rule.
        Long empPosRelId = (Long) dataEntity.getValue("empposrel_id");
        //如果是任命,免任
        if (ApplyKindEnum.APPOINT.getNumber().equals(applyKind) && (0 != (empPosRelId))) {
            //任命且存在任职关系时，按任职关系判断重复
            long count = appointList.stream().filter(p -> p.getLong("empposrel_id") != 0 && empPosRelId.equals(p.getLong("empposrel_id")))
                    .count();
            // For such bills only the relation id is compared, and the return skips the target and
            // dismiss checks below.
            if (count > 1L) {
                String msg = ResManager.loadKDString("操作失败。“{0}”“{1}”重复任命。", "NominateSubmitValidator_13", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")});
                addFatalErrorMessage(dataEntity, msg);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        // Position, job and standard position are each paired with the department. The checks do
        // not return early, so several duplicate messages can be added for one bill.
        if (0 != aPositionId) {
            long count = appointList.stream().filter(p -> HRDyObjectPropUtil.getId(p.getDynamicObject("aposition")) == aPositionId
                    && HRDyObjectPropUtil.getId(p.getDynamicObject("aadminorg")) == aAdminOrgId).count();
            if (count > 1L) {
                String msg = ResManager.loadKDString("操作失败。“{0}”“{1}”重复任命。", "NominateSubmitValidator_13", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")});
                addFatalErrorMessage(dataEntity, msg);
                validate = Boolean.FALSE;
            }
        }
        // The job and standard position checks also guard against an empty list, which the
        // position check above does not.
        if (0 != aJobId && !CollectionUtils.isEmpty(appointList)) {
            long count = appointList.stream().filter(p -> HRDyObjectPropUtil.getId(p.getDynamicObject("ajob")) == aJobId
                    && HRDyObjectPropUtil.getId(p.getDynamicObject("aadminorg")) == aAdminOrgId).count();
            if (count > 1L) {
                String msg = ResManager.loadKDString("操作失败。“{0}”“{1}”重复任命。", "NominateSubmitValidator_17", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")});
                addFatalErrorMessage(dataEntity, msg);
                validate = Boolean.FALSE;
            }
        }
        if (0 != aStandardPositionId && !CollectionUtils.isEmpty(appointList)) {
            long count = appointList.stream()
                    .filter(p -> HRDyObjectPropUtil.getId(p.getDynamicObject("astandardposition")) == aStandardPositionId
                            && HRDyObjectPropUtil.getId(p.getDynamicObject("aadminorg")) == aAdminOrgId)
                    .count();
            if (count > 1L) {
                String msg = ResManager.loadKDString("操作失败。“{0}”“{1}”重复任命。", "NominateSubmitValidator_18", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")});
                addFatalErrorMessage(dataEntity, msg);
                validate = Boolean.FALSE;
            }
        }
        // Dismiss duplicates use the dismissMap counts. Here two bills count as the same only when
        // they dismiss the same tenure for the same employee.
        if (0 != dTenureId) {
            boolean result = oneBatchValidate(dismissMap, dataEntity, dTenureId,
                    ResManager.loadKDString("操作失败。“{0}”“{1}”重复任命。", "NominateSubmitValidator_19", "tdc-cadm-opplugin",
                            new Object[]{person.getString("name"), person.getString("number")}));
            // Keeps any earlier failure in this method while adding the dismiss result.
            validate = result && validate;
        }
        return validate;
    }

    /**
     * 校验拟任岗位、职位、标准岗位是否已有生效任期记录
     *
     * @param dataEntity      人员任免信息dataEntity
     * @param dTenureDynamic  免职任期
     * @return 验证是否通过
     */
    private boolean onWayValidate(ExtendedDataEntity dataEntity, DynamicObject dTenureDynamic) {
        // Checks whether the employee already holds a non-leave tenure on the proposed position,
        // job or standard position. Such a tenure is allowed only when it is the one this bill
        // dismisses. For example, proposing position 7 while dismissing a tenure on position 7
        // passes.
        TenureApplicationService tenureApplicationService = new TenureApplicationService();
        DynamicObject entity = dataEntity.getDataEntity();
        Long aJobId = HRDyObjectPropUtil.getId(entity.getDynamicObject("ajob"));
        Long aStandardPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("astandardposition"));
        Long aPositionId = HRDyObjectPropUtil.getId(entity.getDynamicObject("aposition"));
        long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));
        DynamicObject person = entity.getDynamicObject("person");
        if (0L != aPositionId) {
            // With no dismiss tenure the compare value is 0, so any live tenure on the target
            // fails the check.
            long dPositionId = dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("position"));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndPosition(
                    "position,id", employeeId, aPositionId);
            // Uses equals on the boxed target id against the unboxed dismiss id. A target id of 0
            // never gets here because of the guard above.
            if (ArrayUtils.isNotEmpty(dynamicObjects) && !aPositionId.equals(dPositionId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"拟任命岗位已有生效任期记录，无法重复发起任命。",
                        "NominateSubmitValidator_12", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")}));
                return false;
            }
        }

        // The job check has the same shape, comparing against the dismissed tenure's job.
        if (0L != aJobId) {
            long dJobId = (dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("job")));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndJob(
                    "job,id", employeeId, aJobId);
            if (ArrayUtils.isNotEmpty(dynamicObjects) && !aJobId.equals(dJobId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"拟任命职位已有生效任期记录，无法重复发起任命。",
                        "NominateSubmitValidator_20", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")}));
                return false;
            }
        }
        // The standard position is compared against the dismissed tenure's "standardpost" field,
        // which is also the field the query selects.
        if (0L != aStandardPositionId) {
            long dStandardPositionId = dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("standardpost"));
            DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployeeAndStandardPosition(
                    "standardpost,id", employeeId, aStandardPositionId);
            if (ArrayUtils.isNotEmpty(dynamicObjects) && !aStandardPositionId.equals(dStandardPositionId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"拟任命标准岗位已有生效任期记录，无法重复发起任命。",
                        "NominateSubmitValidator_21", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number")}));
                return false;
            }
        }
        return true;
    }

    /**
     * Fails when this bill's employee uses the given tenure id more than once in the batch. It
     * reads counts from validateDismiss, so it must run after that map is filled.
     */
    private boolean oneBatchValidate(Map<Long, Map<Long, Integer>> map, ExtendedDataEntity dataEntity, long id, String msg) {
        DynamicObject entity = dataEntity.getDataEntity();
        Long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));
        // An id of 0, an employee absent from the map or a tenure the employee never used all
        // pass.
        if (id != 0L && map.get(employeeId) != null && map.get(employeeId).get(id) != null && map.get(employeeId).get(id) > 1) {
            addFatalErrorMessage(dataEntity, msg);
            return false;
        }
        return true;
    }

    /**
     * Runs once over the whole batch before any per-bill check. Bills with no dismiss tenure are
     * not counted.
     */
    private void validateDismiss(Map<Long, Map<Long, Integer>> dismissMap) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject currentDataEntity = dataEntity.getDataEntity();
            long employeeId = HRDyObjectPropUtil.getId(currentDataEntity.getDynamicObject("employee"));
            DynamicObject dTenureDynamic = currentDataEntity.getDynamicObject("dismisstenure");
            if (null != dTenureDynamic) {
                long tenurePkId = dTenureDynamic.getLong("id");
                // Takes the employee's existing inner map or a new one, then puts it back each
                // time, so the first tenure seen for an employee creates the entry.
                Map<Long, Integer> countMap = dismissMap.getOrDefault(employeeId, new HashMap<>(16));
                Integer count = countMap.getOrDefault(tenurePkId, 0);
                // Pre-increment stores the new count, so the first use is 1 and the second is 2,
                // which is what later counts as a duplicate.
                countMap.put(tenurePkId, ++count);
                dismissMap.put(employeeId, countMap);
            }
        }
    }

    /**
     * 校验提名推荐分录
     *
     * @param dataEntity 人员任免信息dataEntity
     * @param entity     校验的dataEntity
     * @return 验证是否通过
     */
    private boolean recommendEntryValidator(ExtendedDataEntity dataEntity, DynamicObject entity) {
        // A missing or empty recommend entry fails the check at once, with its own message.
        DynamicObjectCollection perCollection = entity.getDynamicObjectCollection("perrecommendentry");
        if (CollectionUtils.isEmpty(perCollection)) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写“提名推荐”。", "NominateSubmitValidator_14", "tdc-cadm-opplugin"));
            return false;
        }
        // Atomic holder, because a lambda cannot assign to a local flag. Every row is still
        // visited, so each bad row gets its own message with its seq.
        AtomicBoolean result = new AtomicBoolean(true);
        perCollection.forEach(dynamicObject -> {
            String recommendSource = dynamicObject.getString("recommendsource");
            // Rows with no source are skipped, and a return inside forEach only moves on to the
            // next row.
            if (HRStringUtils.isEmpty(recommendSource))
                return;
            // A person-sourced row needs at least one referrer, and a dept-sourced row needs at
            // least one recommending department.
            if (RecommendSourceEnum.PERSON.getNumber().equals(recommendSource)) {
                DynamicObjectCollection referrerDynamicObject = (DynamicObjectCollection) dynamicObject.get("mulitreferrer");
                if (CollectionUtils.isEmpty(referrerDynamicObject)) {
                    result.set(false);
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写“提名推荐”第{0}行:“推荐人”。", "NominateSubmitValidator_15", "tdc-cadm-opplugin",
                                    new Object[]{dynamicObject.getInt("seq")}));
                    // Skips the dept check for this row once the person check has failed.
                    return;
                }
            }
            if (RecommendSourceEnum.DEPT.getNumber().equals(recommendSource)) {
                DynamicObjectCollection recommendDeptDynamicObject = (DynamicObjectCollection) dynamicObject.get("muiltrecdept");
                if (CollectionUtils.isEmpty(recommendDeptDynamicObject)) {
                    result.set(false);
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写“提名推荐”第{0}行:“推荐部门”。", "NominateSubmitValidator_16", "tdc-cadm-opplugin",
                                    new Object[]{dynamicObject.getInt("seq")}));
                }
            }
        });
        // False if any row failed.
        return result.get();
    }

    /**
     * 状态校验
     *
     * @param dataEntity 人员任免信息dataEntity
     * @param billPkId   人员任免信息，单据id
     * @return boolean 验证是否通过
     */
    private boolean statusValidator(ExtendedDataEntity dataEntity, Long billPkId) {
        // Reads the stored bill rather than the submitted entity, so the status checked is the one
        // saved in the database.
        NominateApplicationService nominateApplicationService = new NominateApplicationService();

        // New bills with no id or a 0 id skip the status check and pass.
        if (!HRObjectUtils.isEmpty(billPkId) && billPkId != 0) {
            DynamicObject bill = nominateApplicationService.getOriginalNominateBillById("appointstatus,nominatestatus", billPkId);
            String appointStatus = bill.getString("appointstatus");
            // Only the stored appoint status equal to WAIT_APPOINT's value may be submitted.
            if (!AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败。仅可提交任免状态为“待任免”的数据。", "NominateSubmitValidator_2",
                        "tdc-cadm-opplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 任免校验
     *
     * @param dataEntity     人员任免信息dataEntity
     * @param billPkId       人员任免信息，单据id
     * @param dTenureDynamic 免职任期
     * @return 验证是否通过
     */
    private boolean appointAndDismissValidator(ExtendedDataEntity dataEntity, Long billPkId, DynamicObject dTenureDynamic) {
        // Looks for the same appointment or dismissal in any other bill of the employee, not just
        // this batch. It queries every bill of the employee once and always skips this bill by id.
        NominateApplicationService nominateApplicationService = new NominateApplicationService();

        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObject person = entity.getDynamicObject("person");
        Long employeeId = HRDyObjectPropUtil.getId(entity.getDynamicObject("employee"));//人员id
        // Targets are compared by the "boid" of the proposed objects, with 0 when a field is
        // empty. The other bills' targets are read through HRDyObjectPropUtil.getId.
        Long aAdminOrgId = (null == entity.getDynamicObject("aadminorg") ? 0 : entity.getDynamicObject("aadminorg").getLong("boid"));
        Long aPositionId = (null == entity.getDynamicObject("aposition") ? 0 : entity.getDynamicObject("aposition").getLong("boid"));
        Long aJobId = (null == entity.getDynamicObject("ajob") ? 0 : entity.getDynamicObject("ajob").getLong("boid"));
        Long aStandardPositionId = (null == entity.getDynamicObject("astandardposition") ? 0 :
                entity.getDynamicObject("astandardposition").getLong("boid"));
        // The relation id comes from the empposrel object here, while the batch check reads
        // "empposrel_id" from the extended entity.
        Long empPosRelId = (null == entity.getDynamicObject("empposrel") ? 0 : entity.getDynamicObject("empposrel").getLong("id"));

        //员工所有的单任查询
        DynamicObject[] nominateBills = nominateApplicationService.queryNominateByEmployee(
                "billno,empposrel,aposition,ajob,astandardposition,dposition,djob,dstandardposition,applykind,aadminorg", employeeId);

        //过滤相同任职，排除本单
        List<DynamicObject> relEmpPosRelNominateBill = Arrays.stream(nominateBills).filter(
                p -> p.getLong("id") != billPkId && p.getLong("empposrel_id") != 0L && p.getLong("empposrel_id") == empPosRelId)
                .collect(Collectors.toList());

        //存在相同任职，直接报错
        if (!CollectionUtils.isEmpty(relEmpPosRelNominateBill)) {
            // Only the first matching bill is named in the message.
            DynamicObject bill = relEmpPosRelNominateBill.get(0);
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"的任命已存在于\"{2}\"任命提名流程中，无法重复提交。",
                    "NominateSubmitValidator_9", "tdc-cadm-opplugin",
                    new Object[]{person.getString("name"), person.getString("number"), bill.getString("billno")}));
            return false;
        }

        // When a relation is set and no other bill shares it, the relation check is the whole
        // rule, and the target and dismiss checks below are skipped.
        if (empPosRelId != 0L) {
            return true;
        }

        // Dismiss ids are 0 when no dismiss tenure is set. That turns off the dismiss comparison
        // in the loop.
        long dPositionId = dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("position"));
        long dJobId = dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("job"));
        long dStandardPositionId = dTenureDynamic == null ? 0L : HRDyObjectPropUtil.getId(dTenureDynamic.getDynamicObject("standardpost"));


        // Returns on the first clashing bill, so at most one message is added.
        for (DynamicObject bill : nominateBills) {
            if (billPkId.equals(bill.getLong("id")))
                continue;
            //同一部门下的，同岗，同一个职务，同一个标准岗不能同时存在
            boolean checkSameAdminOrg = ((aAdminOrgId != 0) && aAdminOrgId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("aadminorg"))));
            boolean checkSamePos = ((aPositionId != 0) && aPositionId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("aposition"))));
            boolean checkSameJob = ((aJobId != 0) && aJobId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("ajob"))));
            boolean checkSameStdPos = ((aStandardPositionId != 0)
                    && aStandardPositionId.equals(HRDyObjectPropUtil.getId(bill.getDynamicObject("astandardposition"))));
            // A clash needs the same non-zero department plus at least one matching non-zero
            // target. The same position under a different department passes.
            boolean condition = checkSameAdminOrg && (checkSamePos || checkSameJob || checkSameStdPos);
            if (condition) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"{0}\" \"{1}\"的任命已存在于\"{2}\"任命提名流程中，无法重复提交。",
                        "NominateSubmitValidator_9", "tdc-cadm-opplugin",
                        new Object[]{person.getString("name"), person.getString("number"), bill.getString("billno")}));
                return false;
            }
            // Compared only when this bill dismisses something. A match on any of the three
            // dismiss fields, where the other bill's value is non-zero, counts as the same
            // dismissal.
            if ((dPositionId != 0L || dJobId != 0L || dStandardPositionId != 0L)) {
                long positionId = HRDyObjectPropUtil.getId(bill.getDynamicObject("dposition"));
                long jobId = HRDyObjectPropUtil.getId(bill.getDynamicObject("djob"));
                long stdPositionId = HRDyObjectPropUtil.getId(bill.getDynamicObject("dstandardposition"));
                boolean isSamePosition = positionId != 0L && dPositionId == positionId;
                boolean isSameJob = jobId != 0L && dJobId == jobId;
                boolean isSameStdPosition = stdPositionId != 0L && dStandardPositionId == stdPositionId;
                // The wording depends on the other bill's apply kind: an APPOINT bill is reported
                // as a nomination flow, and any other kind as a dismissal application flow.
                if (isSamePosition || isSameJob || isSameStdPosition) {
                    String errorMsg = ApplyKindEnum.APPOINT.getNumber()
                            .equals(bill.getString("applykind")) ? ResManager.loadKDString("\"{0}\" \"{1}\"的免职已存在于\"{2}\"任命提名流程中，无法重复提交。",
                            "NominateSubmitValidator_11", "tdc-cadm-opplugin",
                            new Object[]{person.getString("name"), person.getString("number"), bill.getString("billno")}) :
                            ResManager.loadKDString("\"{0}\" \"{1}\"的免职已存在于\"{2}\"免职申请流程中，无法重复提交。",
                                    "NominateSubmitValidator_10", "tdc-cadm-opplugin",
                                    new Object[]{person.getString("name"), person.getString("number"), bill.getString("billno")});

                    addFatalErrorMessage(dataEntity, errorMsg);
                    return false;
                }
            }
        }

        // No other bill of the employee clashes on relation, target or dismissal.
        return true;
    }
}
