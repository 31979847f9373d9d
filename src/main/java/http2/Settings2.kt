/*
 * Stores up to ten integer settings indexed by id. A bitmask records which ids hold values. The
 * typed accessors return a default when their bit is clear, and merge copies only the entries set
 * in the other instance.
 */
package http2

class Settings2 {
    // Bit i is set when values[i] holds a value.
    private var flags: Int = 0
    private val values = IntArray(10)

    operator fun set(id: Int, value: Int): Settings2 {
        // Ids outside 0 to 9 are ignored without error. Returning this lets calls be chained.
        if (id >= 0 && id < values.size) {
            flags = flags or (1 shl id)
            values[id] = value
        }
        return this
    }

    operator fun get(id: Int): Int {
        // The flags are not checked, so an unset id reads as 0 and an id outside 0 to 9 throws.
        return values[id]
    }

    fun size(): Int {
        // Counts set bits, so this is the number of ids holding values, not the array length.
        return Integer.bitCount(flags)
    }

    /**
     * Mask 2 is bit 1, so this reads id 1, or -1 if unset. Likewise 0x80 is id 7 with default
     * 65535, 0x10 is id 4, and 0x20 is id 5.
     */
    val headerTableSize: Int
        get() = if ((flags and 2) != 0) values[1] else -1

    fun initialWindowSize(): Int {
        return if ((flags and 0x80) != 0) values[7] else 65535
    }

    fun maxConcurrentStreams(): Int {
        return if ((flags and 0x10) != 0) values[4] else Int.MAX_VALUE
    }

    fun maxFrameSize(defaultValue: Int): Int {
        return if ((flags and 0x20) != 0) values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        return (flags and (1 shl id)) != 0
    }

    fun merge(other: Settings2) {
        var i = 0
        while (i < 10) {
            if (other.isSet(i)) {
                set(i, other.get(i))
            }
            i++
        }
    }

    companion object
}
