/*
 * Declares one callback for a VAST request failure with an integer error code.
 */
package g3;

import android.content.Context;

import com.explorestack.iab.vast.VastRequest;

public interface c_2 {

    void onVastError(Context context, VastRequest vastRequest, int errorCode);
}
