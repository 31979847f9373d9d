/*
 * Adds a callback fired with the VastRequest once it has loaded.
 */
package g3;

import com.explorestack.iab.vast.VastRequest;

public interface f_2 extends c_2 {

    void onVastLoaded(VastRequest vastRequest);
}
