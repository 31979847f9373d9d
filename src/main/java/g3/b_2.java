/*
 * Receives a VastActivity's lifecycle callbacks: shown, clicked with an f3.b_2 click type and URL,
 * completed, and dismissed with a finished flag; errors arrive through c_2.
 */
package g3;

import com.explorestack.iab.vast.VastRequest;
import com.explorestack.iab.vast.activity.VastActivity;

public interface b_2 extends c_2 {
    void onVastShown(VastActivity vastActivity, VastRequest vastRequest);

    void onVastDismiss(VastActivity vastActivity, VastRequest vastRequest, boolean finished);

    void onVastClick(VastActivity vastActivity, VastRequest vastRequest, f3.b_2 vastClickType, String url);

    void onVastComplete(VastActivity vastActivity, VastRequest vastRequest);
}
