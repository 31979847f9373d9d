package g3;

/**
 * Two-way choice between non-rewarded and rewarded modes.
 */
public enum g_2 {
    NonRewarded,
    Rewarded;
}
