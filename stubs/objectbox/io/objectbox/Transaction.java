// Stand-in for ObjectBox on machines its native library isn't served for (Linux on Arm; the pom's
// objectbox-stand-in profile builds it there, in place of objectbox-java). Puts run one at a time
// under the store's lock, so a transaction holds nothing.
package io.objectbox;

public class Transaction {
}
