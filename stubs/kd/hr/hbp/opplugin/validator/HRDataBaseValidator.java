/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;

/** A check that the host runs on the bills of an operation before the operation goes on. */
public abstract class HRDataBaseValidator {

    protected ValidateContext validateContext = new ValidateContext();

    private final ValidateResult validateResult = new ValidateResult();

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private OperateOption option = OperateOption.create();

    private String operateKey;

    /** The check itself; a validator overrides it and may call super.validate() first. */
    public void validate() {
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /** Joins the context that the validators of one run share; this validator's errors go into it. */
    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
        validateContext.getValidateResults().getValidateErrors().add(validateResult);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(dataEntity.getBillPkId(), "Error", message));
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(dataEntity.getBillPkId(), "FatalError", message));
    }
}
