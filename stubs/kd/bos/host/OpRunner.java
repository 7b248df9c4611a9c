/*
 * Stand-in for the host platform's operation service: the start of this project. It does the
 * host's part and no more: loads the bills from the data file, calls the plug-in's events in the
 * host's order, runs the validators it adds, saves the fields the operation changed, prints what changed and writes the file back.
 *
 * Usage: OpRunner <plug-in or validator class> <operate key> <data.json> <bill ids, comma> [option=value ...]
 * A class name may leave out "kd.tdc.cadm.opplugin."; the option entity=<name> picks the bills'
 * entity, else each id is looked up across the data file's tables.
 */
package kd.bos.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OpRunner {

    private OpRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: OpRunner <plug-in or validator class> <operate key> <data.json> <bill ids> [option=value ...]");
            System.exit(2);
        }
        Path file = Path.of(args[2]);
        MemoryStore.load(file);
        OperateOption option = OperateOption.create();
        for (int i = 4; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            option.setVariableValue(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        run(args[0], args[1], args[3].split(","), option);
        MemoryStore.write(file);
    }

    /** Runs the operation on the bills in the store and prints its result; returns the bills that went through. */
    public static List<DynamicObject> run(String className, String operateKey, String[] ids, OperateOption option)
            throws ReflectiveOperationException {
        JsonObject before = MemoryStore.toJson();
        List<DynamicObject> bills = loadBills(before, ids, option.getVariableValue("entity"));
        Object plugin = Class.forName(className.startsWith("kd.") ? className : "kd.tdc.cadm.opplugin." + className)
                .getDeclaredConstructor().newInstance();
        System.out.println("== " + className + " (" + operateKey + ") on " + bills.size() + " bill(s)");
        if (plugin instanceof HRDataBaseValidator) {
            List<HRDataBaseValidator> validators = new ArrayList<>();
            validators.add((HRDataBaseValidator) plugin);
            bills = validate(validators, bills, operateKey, option);
            System.out.println("passed: " + ids(bills));
            return bills;
        }
        HRDataBaseOp op = (HRDataBaseOp) plugin;
        op.setOption(option);
        op.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs(bills.toArray(new DynamicObject[0]));
        op.onAddValidators(addValidators);
        // Only the validators that the plug-in adds in onAddValidators run here, while the host
        // also runs the checks set on the operation in its metadata, so a bill that one of those
        // would refuse can pass here.
        bills = validate(addValidators.getValidators(), bills, operateKey, option);
        if (bills.isEmpty()) {
            System.out.println("no bill left to operate on");
            return bills;
        }
        DynamicObject[] entities = bills.toArray(new DynamicObject[0]);
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(entities);
        op.beforeExecuteOperationTransaction(beforeArgs);
        if (beforeArgs.isCancel()) {
            System.out.println("cancelled by the plug-in");
            return new ArrayList<>();
        }
        List<JsonElement> loaded = new ArrayList<>();
        bills.forEach(bill -> loaded.add(MemoryStore.toJson(bill)));
        // Unlike the host, no database transaction wraps beginOperationTransaction, the save and
        // endOperationTransaction, so the in-memory store keeps whatever was saved if a later
        // event throws; the data file still stays as it was, since main writes it only after run
        // returns.
        op.beginOperationTransaction(new BeginOperationTransactionArgs(entities));
        for (int i = 0; i < entities.length; i++) {
            saveChanges(entities[i], loaded.get(i).getAsJsonObject());
        }
        op.endOperationTransaction(new EndOperationTransactionArgs(entities));
        op.afterExecuteOperationTransaction(new AfterOperationArgs(entities));
        System.out.println("done: " + ids(bills));
        printChanges(before, MemoryStore.toJson());
        return bills;
    }

    /** Saves the fields that the operation changed on the bill over the stored bill, as the host saves an operation's fields. */
    private static void saveChanges(DynamicObject bill, JsonObject loaded) {
        DynamicObject stored = MemoryStore.load(bill.getEntityName(), bill.getPkValue());
        if (stored == null) {
            MemoryStore.save(bill);
            return;
        }
        bill.getValues().forEach((field, value) -> {
            if (!MemoryStore.toJson(value).equals(loaded.get(field))) {
                stored.set(field, value);
            }
        });
        MemoryStore.save(stored);
    }

    private static List<DynamicObject> loadBills(JsonObject store, String[] ids, String entity) {
        List<DynamicObject> bills = new ArrayList<>();
        for (String id : ids) {
            DynamicObject bill = null;
            for (String table : store.keySet()) {
                if (bill == null && !"context".equals(table) && (entity == null || entity.equals(table))) {
                    bill = MemoryStore.load(table, Long.parseLong(id.trim()));
                }
            }
            if (bill == null) {
                throw new IllegalArgumentException("no bill with id " + id + (entity == null ? "" : " in " + entity));
            }
            bills.add(bill);
        }
        return bills;
    }

    /** Runs the validators on the bills with one shared context, prints each error and drops the refused bills. */
    private static List<DynamicObject> validate(List<HRDataBaseValidator> validators, List<DynamicObject> bills,
            String operateKey, OperateOption option) {
        ValidateContext context = new ValidateContext();
        ExtendedDataEntity[] dataEntities = bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (HRDataBaseValidator validator : validators) {
            validator.setOperateKey(operateKey);
            validator.setOption(option);
            validator.setValidateContext(context);
            validator.setDataEntities(dataEntities);
            validator.validate();
        }
        Set<String> refused = new LinkedHashSet<>();
        for (ValidateResult result : context.getValidateResults().getValidateErrors()) {
            for (OperateErrorInfo error : result.getAllErrorInfo()) {
                System.out.println("refused " + error.getPkValue() + ": " + error.getMessage());
                refused.add(String.valueOf(error.getPkValue()));
            }
        }
        List<DynamicObject> passed = new ArrayList<>();
        bills.stream().filter(bill -> !refused.contains(String.valueOf(bill.getPkValue()))).forEach(passed::add);
        return passed;
    }

    private static List<Object> ids(List<DynamicObject> bills) {
        List<Object> ids = new ArrayList<>();
        bills.forEach(bill -> ids.add(bill.getPkValue()));
        return ids;
    }

    /** Prints each new row and each changed field, table by table. */
    private static void printChanges(JsonObject before, JsonObject after) {
        for (Map.Entry<String, JsonElement> table : after.entrySet()) {
            if ("context".equals(table.getKey())) {
                continue;
            }
            JsonObject oldRows = byId(before.get(table.getKey()));
            JsonObject newRows = byId(table.getValue());
            for (Map.Entry<String, JsonElement> row : newRows.entrySet()) {
                JsonObject oldRow = oldRows.getAsJsonObject(row.getKey());
                if (oldRow == null) {
                    System.out.println("+ " + table.getKey() + " " + row.getKey() + ": " + row.getValue());
                    continue;
                }
                for (Map.Entry<String, JsonElement> field : row.getValue().getAsJsonObject().entrySet()) {
                    JsonElement old = oldRow.has(field.getKey()) ? oldRow.get(field.getKey()) : JsonNull.INSTANCE;
                    if (!field.getValue().equals(old)) {
                        System.out.println("~ " + table.getKey() + " " + row.getKey() + " " + field.getKey() + ": "
                                + old + " -> " + field.getValue());
                    }
                }
            }
            oldRows.keySet().stream().filter(id -> !newRows.has(id))
                    .forEach(id -> System.out.println("- " + table.getKey() + " " + id));
        }
    }

    private static JsonObject byId(JsonElement rows) {
        JsonObject map = new JsonObject();
        if (rows != null) {
            rows.getAsJsonArray().forEach(row -> map.add(row.getAsJsonObject().get("id").getAsString(), row));
        }
        return map;
    }
}
