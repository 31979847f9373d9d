/*
 * Holds two integer resource identifier constants, referenced elsewhere by name.
 */
package consent.ids;

public final class ResIdsSecondary {
  public static final int com_explorestack_account = 2131689507;
  public static final int com_explorestack_consent_secondary = 2131689510;
}
