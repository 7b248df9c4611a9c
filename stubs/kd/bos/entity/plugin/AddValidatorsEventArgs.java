/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

import java.util.ArrayList;
import java.util.List;

public class AddValidatorsEventArgs {

    private final DynamicObject[] dataEntities;

    private final List<HRDataBaseValidator> validators = new ArrayList<>();

    public AddValidatorsEventArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addValidator(HRDataBaseValidator validator) {
        validators.add(validator);
    }

    public List<HRDataBaseValidator> getValidators() {
        return validators;
    }
}
