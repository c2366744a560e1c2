// Platform stand-in: an entity type built from the form's metadata resource metadata/<name>.json:
// {"fields": {"key": "text|amount|boolean|integer|long|date|basedata:<entity>", "entry": {...}},
//  "controls": {"key": "toolbar|button|label|attachmentpanel"}}. Every entity and entry row has a long id.
package kd.bos.dataentity.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class EntityType {
    private static final Map<String, EntityType> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, Object> controls;

    private EntityType(String name, JSONObject fields, Map<String, Object> controls) {
        this.name = name;
        this.controls = controls;
        properties.add(new FieldProp("id", "long", null));
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object type = field.getValue();
            if (type instanceof JSONObject) {
                properties.add(new EntryProp(field.getKey(), new EntityType(field.getKey(), (JSONObject) type, Collections.emptyMap())));
            } else {
                String[] parts = type.toString().split(":");
                properties.add(new FieldProp(field.getKey(), parts[0], parts.length > 1 ? parts[1] : null));
            }
        }
    }

    public static EntityType get(String name) {
        return TYPES.computeIfAbsent(name, EntityType::load);
    }

    private static EntityType load(String name) {
        try (InputStream in = EntityType.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + name);
            }
            JSONObject meta = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            JSONObject controls = meta.getJSONObject("controls");
            return new EntityType(name, meta.getJSONObject("fields"), controls == null ? Collections.emptyMap() : controls);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public String getName() {
        return name;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The type of the form's control with that key, or null. */
    public String getControlType(String key) {
        Object type = controls.get(key);
        return type == null ? null : type.toString();
    }
}
