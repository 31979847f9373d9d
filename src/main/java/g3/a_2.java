/*
 * Lists seventeen ad playback and interaction events, from creativeView through close.
 */
package g3;

public enum a_2 {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    skip,
    pause,
    rewind,
    resume,
    fullscreen,
    expand,
    collapse,
    acceptInvitation,
    close;
}
