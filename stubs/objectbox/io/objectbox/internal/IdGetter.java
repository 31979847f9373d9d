// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
