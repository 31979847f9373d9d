// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). A cursor is handed to the
// entity's generated put, whose collect calls pass property values with their property ids (id 0:
// no value) to the box the cursor handle belongs to.
package io.objectbox;

public abstract class Cursor<T> {
    /** The handle the collect calls carry. */
    protected final long cursor;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /** Three strings, a byte array, three longs, three ints, a float and a double. */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
            int idStr1, String valueStr1, int idStr2, String valueStr2, int idStr3, String valueStr3,
            int idBA1, byte[] valueBA1, int idLong1, long valueLong1, int idLong2, long valueLong2,
            int idLong3, long valueLong3, int idInt1, int valueInt1, int idInt2, int valueInt2,
            int idInt3, int valueInt3, int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return BoxStore.putInProgress(cursor).collect(keyIfComplete, flags, new Object[]{
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idBA1, valueBA1,
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idInt1, (long) valueInt1, idInt2, (long) valueInt2, idInt3, (long) valueInt3,
                idFloat1, valueFloat1, idDouble1, valueDouble1});
    }

    /** Four strings. */
    protected static long collect400000(long cursor, long keyIfComplete, int flags,
            int idStr1, String valueStr1, int idStr2, String valueStr2,
            int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return BoxStore.putInProgress(cursor).collect(keyIfComplete, flags, new Object[]{
                idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idStr4, valueStr4});
    }

    /** Four longs. */
    protected static long collect004000(long cursor, long keyIfComplete, int flags,
            int idLong1, long valueLong1, int idLong2, long valueLong2,
            int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return BoxStore.putInProgress(cursor).collect(keyIfComplete, flags, new Object[]{
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3, idLong4, valueLong4});
    }
}
