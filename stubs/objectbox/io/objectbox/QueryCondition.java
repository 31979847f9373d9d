// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). A condition on an object's
// property values, by property id.
package io.objectbox;

import java.util.Map;

public interface QueryCondition<T> {
    boolean matches(Map<Integer, Object> values);

    default QueryCondition<T> and(QueryCondition<T> other) {
        return values -> matches(values) && other.matches(values);
    }
}
