/*
 * Validates cadre resume entities before stamped printing and rejects only malformed input.
 * validate runs the base checks first and then checks each non-blank citizen ID number through
 * ExternalDataService. Last, it rewrites every error message in the shared validation context so
 * that it starts with the person's number. The prefixing step reads the results gathered up to
 * that point, so it must run after every check that adds errors.
 */
package kd.tdc.cadm.opplugin.validator.resume;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;

/**
 * @description 盖章打印校验，只校验非法输入，比如位数、年份、性别等
 */
public class CadreResumePrintValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 身份证号格式校验
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            mustInputValidate(dataEntities);
        }
        // 在校验结果的错误信息前拼接人员编号
        setErrorInfoBefore();
    }

    /**
     * Puts the owning entity's person number in front of each error message; for example, message
     * "M" on a person numbered 1001 becomes "1001: M". Errors whose entity has a blank person
     * number are left unchanged.
     */
    private void setErrorInfoBefore() {
        String operateKey = getOperateKey();
        // For the formprint operation, messages are left exactly as recorded.
        if ("formprint".equals(operateKey)) {
            return;
        }
        List<ValidateResult> validateErrors = validateContext.getValidateResults()
                .getValidateErrors();
        if (CollectionUtils.isEmpty(validateErrors)) {
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        validateErrors.forEach(validateError -> {
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            if (CollectionUtils.isEmpty(allErrorInfo)) {
                return;
            }
            // Maps each entity's "id" field to its data entity, keeping the first one when ids
            // repeat. Each error is matched to its entity through the error's primary key value.
            Map<Long, DynamicObject> pkMap = Arrays.stream(dataEntities).collect(Collectors
                    .toMap(dataEntity -> dataEntity.getDataEntity().getLong("id"),
                            ExtendedDataEntity::getDataEntity, (v1, v2) -> v1));

            allErrorInfo.forEach(errorInfo -> {
                Object pkValue = errorInfo.getPkValue();
                // The pk is turned into text and then parsed, so a key held as either a Long or a
                // String resolves to the same map entry.
                DynamicObject dynamicObject = pkMap.get(Long.parseLong(pkValue.toString()));
                String number = dynamicObject.getString("person.number");
                if (HRStringUtils.isBlank(number)) {
                    return;
                }
                String message = errorInfo.getMessage();
                errorInfo.setMessage(number + ": " + message);
            });
        });
    }

    private void mustInputValidate(ExtendedDataEntity[] dataEntities) {
        Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
            String idNumber = extendedDataEntity.getDataEntity().getString("idnumber");
            // A blank ID number is not checked, so an empty field never produces this error.
            if (HRStringUtils.isBlank(idNumber)) {
                return;
            }
            boolean isPass = ExternalDataService.validateIdNumber(idNumber);
            if (!isPass) {
                // Adds a fatal error against only the entity whose ID number failed the format
                // check.
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("“公民身份证号”格式有误，请重新填写。",
                        "CadreResumeSaveValidator_9", "tdc-cadm-opplugin"));
            }
        });
    }
}
