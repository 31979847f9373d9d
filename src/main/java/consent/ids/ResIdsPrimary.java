/*
 * Holds one integer resource identifier constant, referenced elsewhere by name.
 */
package consent.ids;

public final class ResIdsPrimary {
  public static final int com_explorestack_progress = 2131427387;
}
