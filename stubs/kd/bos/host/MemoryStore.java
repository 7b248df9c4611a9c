/*
 * Stand-in for the host platform's database: an in-memory store of entities loaded from a JSON
 * data file ({"context": {...}, "<entity>": [ {row}, ... ], ...}) and written back after a run.
 * Loads hand out copies, so a change only stands once it is saved, as with the host.
 */
package kd.bos.host;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MemoryStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static JsonObject context = new JsonObject();

    private static long lastId;

    private MemoryStore() {
    }

    public static void load(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        TABLES.clear();
        lastId = 0;
        context = root.has("context") ? root.getAsJsonObject("context") : new JsonObject();
        for (Map.Entry<String, JsonElement> table : root.entrySet()) {
            if (!"context".equals(table.getKey())) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    save(toObject(table.getKey(), row.getAsJsonObject()));
                }
            }
        }
    }

    public static void write(Path file) throws IOException {
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                .toJson(toJson()), StandardCharsets.UTF_8);
    }

    /** The whole store as JSON, the data file's form. */
    public static JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.add("context", context);
        TABLES.forEach((name, rows) -> {
            JsonArray array = new JsonArray();
            rows.values().forEach(row -> array.add(toJson(row)));
            root.add(name, array);
        });
        return root;
    }

    /** A value of the data file's "context" (current user, org), or null. */
    public static String context(String key) {
        JsonElement value = context.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static DynamicObject load(String entity, Object id) {
        DynamicObject row = table(entity).get(toLong(id));
        return row == null ? null : copy(row);
    }

    /** Rows of the entity whose field (a name or "a.b" path) equals one of the values, in id order. */
    public static List<DynamicObject> query(String entity, String field, Collection<?> values) {
        List<String> wanted = new ArrayList<>();
        values.forEach(value -> wanted.add(normal(value)));
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (wanted.contains(normal(row.get(field)))) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    public static List<DynamicObject> all(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        table(entity).values().forEach(row -> rows.add(copy(row)));
        return rows;
    }

    /** Stores a copy of the object, giving it a new id when it has none; returns the id. */
    public static long save(DynamicObject object) {
        long id = object.getLong("id");
        if (id == 0) {
            id = ++lastId;
            object.set("id", id);
        }
        lastId = Math.max(lastId, id);
        table(object.getEntityName()).put(id, copy(object));
        return id;
    }

    public static void delete(String entity, Object id) {
        table(entity).remove(toLong(id));
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(DynamicObject object) {
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(object));
    }

    private static long toLong(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
    }

    private static String normal(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    public static DynamicObject toObject(String entity, JsonObject json) {
        DynamicObject object = new DynamicObject(entity);
        json.entrySet().forEach(field -> object.set(field.getKey(), toValue(field.getKey(), field.getValue())));
        return object;
    }

    private static Object toValue(String name, JsonElement json) {
        if (json.isJsonObject()) {
            return toObject(name, json.getAsJsonObject());
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            json.getAsJsonArray().forEach(row -> rows.add(row.isJsonObject() ? toObject(name, row.getAsJsonObject())
                    : toObject(name, wrapId(row))));
            return rows;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    private static JsonObject wrapId(JsonElement id) {
        JsonObject json = new JsonObject();
        json.add("fbasedataid_id", id);
        return json;
    }

    public static JsonElement toJson(Object value) {
        if (value instanceof DynamicObject) {
            JsonObject json = new JsonObject();
            ((DynamicObject) value).getValues().forEach((key, field) -> json.add(key, toJson(field)));
            return json;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            ((Collection<?>) value).forEach(item -> array.add(toJson(item)));
            return array;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Date) {
            return new JsonPrimitive(new SimpleDateFormat(DynamicObject.DATE_FORMAT).format((Date) value));
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
