/*
 * Provides a map-backed entity that serialises to a JSONObject, and a generic builder that creates
 * the entity lazily on the first setter and hands it out on build. Subclasses supply createEntity,
 * while builder() gives a plain instance for nested objects.
 */
package consent.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonEntity {
  protected Map<String, Object> values = new HashMap<>();

  protected JsonEntity() {
  }

  static EntityBuilder builder() {
    return new EntityBuilder<EntityBuilder, JsonEntity>() {
      protected final JsonEntity createEntity() {
        return new JsonEntity();
      }
    };
  }

  public JSONObject toJSONObject() {
    return new JSONObject(values);
  }

  public static abstract class EntityBuilder<SelfType extends EntityBuilder, ReturnType extends JsonEntity> {
    public ReturnType entity;

    protected EntityBuilder() {
    }

    protected SelfType setEntities(Map<String, Object> map) {
      prepareEntity();
      entity.values.putAll(map);
      return (SelfType) this;
    }

    protected SelfType setEntity(String key, Object object) {
      prepareEntity();
      entity.values.put(key, object);
      return (SelfType) this;
    }

    public ReturnType build() {
      try {
        prepareEntity();
        return entity;
      } finally {
        // Clearing the field after the return value is taken lets the same builder start a new
        // entity instead of changing one already handed out.
        entity = null;
      }
    }

    protected abstract ReturnType createEntity();

    public void prepareEntity() {
      if (entity == null) {
        entity = createEntity();
      }
    }
  }
}
