/*
 * Presents bytes spread over several arrays as one ByteString and reads them in place through the
 * directory. The directory's first half holds cumulative end positions, and its second half holds
 * the start offset inside each array. Whole-content operations (digest, hashCode, toByteArray)
 * walk every segment in order. Indexed and range operations first pick a starting segment with
 * segmentIndex, then step forward, clipping the last piece to the requested limit. Text, base64,
 * toString and lowercase conversion all work on a flattened copy.
 */
package bytes

import bytesupport.segmentIndex
import java.security.MessageDigest

/**
 * An immutable byte string composed of segmented byte arrays.
 *
 * @param segments the data, split over several byte arrays.
 * @param directory offsets into [segments]: `directory[segments.size + s]` is the offset in
 *   `segments[s]` where segment `s` begins, and `directory[s]` is the byte index just past the
 *   end of segment `s`.
 */
class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

  /**
   * Builds a fresh flattened copy on every access, because the superclass only receives the empty
   * array passed to its constructor.
   */
  override val array: ByteArray
    get() = toByteArray()

  override val utf8: String
    get() = ByteString(toByteArray()).utf8

  /**
   * Equals the total byte count, because the last entry of the directory's first half is the end
   * position of the final segment.
   */
  override fun lastSegmentEnd(): Int = directory[segments.size - 1]

  override fun base64(): String = ByteString(toByteArray()).base64()

  /**
   * Each slice's length is the segment's end position minus the running pos. For directory [3, 7,
   * 0, 2], segment 0 feeds 3 bytes from offset 0, and segment 1 feeds 4 bytes from offset 2.
   */
  override fun digest(algorithm: String): ByteString {
    val digest = MessageDigest.getInstance(algorithm)
    var s = 0
    var pos = 0
    val segmentsSize = segments.size
    while (s < segmentsSize) {
      val segmentOffset = directory[segmentsSize + s]
      val nextSegmentOffset = directory[s]
      digest.update(segments[s], segmentOffset, nextSegmentOffset - pos)
      pos = nextSegmentOffset
      s++
    }
    val digestBytes = digest.digest()
    return ByteString(digestBytes)
  }

  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      other is ByteString -> other.size == size && rangeEquals(0, other, 0, size)
      else -> false
    }
  }

  /**
   * A cached value of 0 means not yet computed, so content that hashes to 0 is recomputed on every
   * call. The hash starts at 1 and folds each byte in order as 31 * result + byte.
   */
  override fun hashCode(): Int {
    var result = cachedHashCode
    if (result != 0) return result

    result = 1
    var s = 0
    var pos = 0
    val segmentsSize = segments.size
    while (s < segmentsSize) {
      val segmentOffset = directory[segmentsSize + s]
      val nextSegmentOffset = directory[s]
      val segment = segments[s]
      var i = segmentOffset
      val limit = segmentOffset + nextSegmentOffset - pos
      while (i < limit) {
        result = 31 * result + segment[i]
        i++
      }
      pos = nextSegmentOffset
      s++
    }
    cachedHashCode = result
    return result
  }

  fun toByteArray(): ByteArray {
    val result = ByteArray(size)
    var pos = 0
    var s = 0
    val segmentsSize = segments.size
    while (s < segmentsSize) {
      val segmentOffset = directory[segmentsSize + s]
      val nextSegmentOffset = directory[s]
      val count = nextSegmentOffset - pos
      System.arraycopy(segments[s], segmentOffset, result, pos, count)
      pos += count
      s++
    }
    return result
  }

  /**
   * With directory [3, 7, 0, 2] and segment 1 chosen for pos 5, segmentPos is 3 and segmentOffset
   * is 2, so the byte read is segments[1][4].
   */
  override fun getByte(pos: Int): Byte {
    checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
    val segment = segmentIndex(this, pos)
    val segmentPos = if (segment == 0) 0 else directory[segment - 1]
    val segmentOffset = directory[segments.size + segment]
    return segments[segment][pos - segmentPos + segmentOffset]
  }

  /**
   * Splits the range at segment boundaries and hands each piece to other's byte-array rangeEquals,
   * advancing otherPos by the same count. It returns false at the first piece that differs.
   */
  override fun rangeEquals(
    offset: Int,
    other: ByteString,
    otherOffset: Int,
    byteCount: Int
  ): Boolean {
    if (offset < 0 || offset > size - byteCount) return false

    val limit = offset + byteCount
    var s = segmentIndex(this, offset)
    var pos = offset
    var otherPos = otherOffset

    while (pos < limit) {
      val segmentPos = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentPos
      val segmentOffset = directory[segments.size + s]

      val partLimit = minOf(limit, segmentPos + segmentSize)

      if (!other.rangeEquals(otherPos, segments[s], segmentOffset + (pos - segmentPos), partLimit - pos)) {
        return false
      }

      otherPos += partLimit - pos
      pos = partLimit
      s++
    }

    return true
  }

  override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int
  ): Boolean {
    if (offset < 0 || offset > size - byteCount ||
      otherOffset < 0 || otherOffset > other.size - byteCount
    ) {
      return false
    }

    val limit = offset + byteCount
    var s = segmentIndex(this, offset)
    var pos = offset
    var otherPos = otherOffset

    while (pos < limit) {
      val segmentPos = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentPos
      val segmentOffset = directory[segments.size + s]

      val partLimit = minOf(limit, segmentPos + segmentSize)

      if (!arrayRangeEquals(
          segments[s], segmentOffset + (pos - segmentPos), other, otherPos, partLimit - pos
        )) {
        return false
      }

      otherPos += partLimit - pos
      pos = partLimit
      s++
    }

    return true
  }

  /**
   * Appends the range without copying bytes. Each piece becomes a Segment over the backing array,
   * marked shared and not owner, and is linked into the buffer's circular list. The buffer's size
   * grows by byteCount once, at the end.
   */
  override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
    val limit = offset + byteCount
    var pos = offset
    var s = segmentIndex(this, offset)

    while (pos < limit) {
      val segmentPos = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentPos
      val segmentOffset = directory[segments.size + s]

      val partLimit = minOf(limit, segmentPos + segmentSize)
      val start = segmentOffset + (pos - segmentPos)
      val end = start + partLimit - pos
      val segment = Segment(segments[s], start, end, share = true, owner = false)

      // An empty buffer gets the segment as a one-element ring pointing at itself; otherwise the
      // segment is pushed after the tail, head.prev.
      if (buffer.head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        buffer.head!!.prev!!.push(segment)
      }

      pos += partLimit - pos
      s++
    }

    buffer.size += byteCount
  }

  /** Returns a copy as a non-segmented byte string. */
  private fun toByteString(): ByteString = ByteString(toByteArray())

  override fun toString(): String = toByteString().toString()

  override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()
}
