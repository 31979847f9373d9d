// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). The store keeps every
// object as its property values by property id, per entity id, and writes them all to one file
// in its directory after each change, so that a store opened again finds them.
package io.objectbox;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class BoxStore implements Closeable {
    private static final AtomicLong cursorHandles = new AtomicLong();
    /** The boxes whose put is in progress, by the cursor handle the collect calls carry. */
    private static final Map<Long, Box<?>> putsInProgress = new HashMap<>();

    private final File file;
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Objects by entity id, then object id. */
    private HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>> objects = new HashMap<>();
    /** The last id given out, by entity id: ids are not given twice. */
    private HashMap<Integer, Long> lastIds = new HashMap<>();
    private boolean closed;

    @SuppressWarnings("unchecked")
    BoxStore(File directory, byte[] model, List<EntityInfo<?>> entityInfos) {
        for (EntityInfo<?> info : entityInfos) entities.put(info.getEntityClass(), info);
        file = new File(directory, "objects.bin");
        try {
            Files.createDirectories(directory.toPath());
            Files.write(new File(directory, "model.txt").toPath(), model);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    objects = (HashMap<Integer, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
                    lastIds = (HashMap<Integer, Long>) in.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not open the store in " + directory, e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) throw new IllegalStateException("Store is closed");
        EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
        if (info == null) throw new IllegalArgumentException(entityClass + " is not a known entity");
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> new Box<>(this, info));
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    /** The stored objects of one entity, by id. */
    TreeMap<Long, HashMap<Integer, Object>> objectsOf(int entityId) {
        return objects.computeIfAbsent(entityId, id -> new TreeMap<>());
    }

    /** Notes an id given to an object of the entity; with 0, gives a new one: one more than any before. */
    long useId(int entityId, long id) {
        long last = lastIds.getOrDefault(entityId, 0L);
        if (id == 0) id = last + 1;
        lastIds.put(entityId, Math.max(last, id));
        return id;
    }

    void save() {
        File next = new File(file.getPath() + ".new");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(next))) {
            out.writeObject(objects);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + next, e);
        }
        try {
            Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Could not replace " + file, e);
        }
    }

    static long beginPut(Box<?> box) {
        long handle = cursorHandles.incrementAndGet();
        synchronized (putsInProgress) {
            putsInProgress.put(handle, box);
        }
        return handle;
    }

    static void endPut(long handle) {
        synchronized (putsInProgress) {
            putsInProgress.remove(handle);
        }
    }

    static Box<?> putInProgress(long handle) {
        synchronized (putsInProgress) {
            Box<?> box = putsInProgress.get(handle);
            if (box == null) throw new IllegalStateException("No put in progress on cursor " + handle);
            return box;
        }
    }
}
