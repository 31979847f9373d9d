// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). Opens a BoxStore in the
// directory ObjectBox uses: objectbox/objectbox under the Android context's files directory.
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    private final byte[] model;
    private final List<EntityInfo<?>> entities = new ArrayList<>();
    private File baseDirectory = new File(".");

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    /** Takes the files directory of an android.content.Context, reached by reflection as ObjectBox does. */
    public BoxStoreBuilder androidContext(Object context) {
        try {
            baseDirectory = (File) context.getClass().getMethod("getFilesDir").invoke(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not an Android context: " + context, e);
        }
        return this;
    }

    public BoxStore build() {
        return new BoxStore(new File(new File(baseDirectory, "objectbox"), "objectbox"), model, entities);
    }
}
