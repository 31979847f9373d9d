/*
 * Drives a looping attention animation on a paywall's subscribe button, chosen once by the
 * buttonAnimation string passed to start(). Each style loads its view animations from resources
 * and chains them through AnimationListener callbacks. The end of one step starts the next, and
 * the last step restarts the first, so the loop runs without a timer. The arrow and scale styles
 * share counters in fields across those callbacks to add a pause after a fixed number of cycles.
 * Arrow and highlight animate optional overlay views, while scale and swing animate the button
 * itself.
 */
package app.paywall.button

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.R

class PaywallButtonAnimator(
    private val context: Context,
    val arrowView: ImageView?,
    val highlightView: ImageView?,
    val btnSubscribe: MaterialButton,
    private val buttonAnimation: String,
    private val paywallId: String
) {
    /**
     * Counts finished right-then-left arrow passes and is reset to 0 when the pause ends, so
     * within a cycle it only runs from 1 to 4.
     */
    private var arrowCount: Int = 0
    /**
     * Counts finished zoom-in-then-out pulses; it is a field because separate listener objects
     * must read and update the same value.
     */
    private var scaleCount: Int = 0

    private fun startArrowAnimation() {
        // With no arrow view this style does nothing at all, and no other style is started in its
        // place.
        if (arrowView == null) return
        // Only the three ids in the companion object get the teal tint, and MULTIPLY blends that
        // color with the drawable's own pixels instead of replacing them.
        if (paywallId == A_PAYWALL_DOWNSELL_ID || paywallId == A_PAYWALL_ID || paywallId == A_PAYWALL_VARIANTS_ID){
            arrowView.setColorFilter(ContextCompat.getColor(context, R.color.teal_200), PorterDuff.Mode.MULTIPLY)
        }
        arrowView.visibility = View.VISIBLE
        // Each step needs its own Animation instance because its listener decides which step comes
        // next.
        val arrowMoveRight = AnimationUtils.loadAnimation(context, R.anim.btn_arrow_move_right)
        val arrowMoveLeft = AnimationUtils.loadAnimation(context, R.anim.btn_arrow_move_left)
        val arrowMoveDelay = AnimationUtils.loadAnimation(context, R.anim.btn_arrow_move_delay)
        arrowMoveRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                arrowView.startAnimation(arrowMoveLeft)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        arrowMoveLeft.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Each left move ends one pass; on the 4th (the count goes 1, 2, 3, 4) the arrow
                // pauses instead of moving right again, so four back-and-forth swings run before
                // each delay.
                arrowCount++
                if (arrowCount == 4) {
                    arrowView.startAnimation(arrowMoveDelay)
                } else {
                    arrowView.startAnimation(arrowMoveRight)
                }
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        arrowMoveDelay.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Resetting here rather than in the left listener keeps the count at 4 during the
                // pause and starts the next cycle from zero.
                arrowCount = 0
                arrowView.startAnimation(arrowMoveRight)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // fillAfter keeps each step's end transform on the view, so the arrow stays where a step
        // left it until the next step replaces it.
        arrowMoveRight.fillAfter = true
        arrowMoveLeft.fillAfter = true
        arrowMoveDelay.fillAfter = true
        // Starts the chain; after this the listeners keep it running, and this class never cancels
        // it.
        arrowView.startAnimation(arrowMoveRight)
    }

    private fun startHighlightAnimation() {
        if (highlightView == null) return
        highlightView.visibility = View.VISIBLE
        val btnHighlightMove: Animation

        // The same three companion ids select a different movement resource, and every other
        // paywall uses the default one.
        if (paywallId == A_PAYWALL_DOWNSELL_ID || paywallId == A_PAYWALL_ID || paywallId == A_PAYWALL_VARIANTS_ID){
            btnHighlightMove = AnimationUtils.loadAnimation(context, R.anim.btn_hl_move_right2)
        } else {
            btnHighlightMove = AnimationUtils.loadAnimation(context, R.anim.btn_hl_move_right)
        }

        val btnHighlightDelay = AnimationUtils.loadAnimation(context, R.anim.btn_hl_delay)
        btnHighlightMove.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Move and delay alternate forever, one sweep then one pause, so no counter is
                // needed.
                highlightView.startAnimation(btnHighlightDelay)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        btnHighlightDelay.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                highlightView.startAnimation(btnHighlightMove)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        btnHighlightMove.fillAfter = true
        btnHighlightDelay.fillAfter = true
        highlightView.startAnimation(btnHighlightMove)
    }

    private fun startScaleAnimation() {
        val scaleZoomIn = AnimationUtils.loadAnimation(context, R.anim.btn_scale_zoom_in)
        val scaleZoomOut = AnimationUtils.loadAnimation(context, R.anim.btn_scale_zoom_out)
        val scaleDelay = AnimationUtils.loadAnimation(context, R.anim.btn_scale_delay)

        scaleZoomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(scaleZoomOut)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        scaleZoomOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // After two pulses (the count goes 1, then 2) the button pauses; any other value
                // loops straight back to zoom in.
                scaleCount++
                if (scaleCount == 2) {
                    btnSubscribe.startAnimation(scaleDelay)
                } else {
                    btnSubscribe.startAnimation(scaleZoomIn)
                }
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        scaleDelay.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Resetting before the restart gives the next cycle exactly two pulses again.
                scaleCount = 0
                btnSubscribe.startAnimation(scaleZoomIn)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        btnSubscribe.startAnimation(scaleZoomIn)
    }

    private fun startSwingAnimation() {
        val swingPoint1 = AnimationUtils.loadAnimation(context, R.anim.btn_swing_point1)
        val swingPoint2 = AnimationUtils.loadAnimation(context, R.anim.btn_swing_point2)
        val swingPoint3 = AnimationUtils.loadAnimation(context, R.anim.btn_swing_point3)
        val swingPoint4 = AnimationUtils.loadAnimation(context, R.anim.btn_swing_point4)
        val swingDelay = AnimationUtils.loadAnimation(context, R.anim.btn_swing_delay)

        // The swing points run in fixed order 1, 2, 3, 4, then the delay, then 1 again; with no
        // counter, every full swing is followed by a pause.
        swingPoint1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(swingPoint2)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        swingPoint2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(swingPoint3)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        swingPoint3.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(swingPoint4)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        swingPoint4.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(swingDelay)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        swingDelay.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                btnSubscribe.startAnimation(swingPoint1)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        btnSubscribe.startAnimation(swingPoint1)
    }

    /**
     * buttonAnimation must match one of these strings exactly, and any other value starts no
     * animation; calling start again reuses whatever counter values remain from the earlier run.
     */
    fun start() {
        when (buttonAnimation) {
            "highlight" -> startHighlightAnimation()
            "arrow" -> startArrowAnimation()
            "scale" -> startScaleAnimation()
            "swing" -> startSwingAnimation()
        }
    }

    /**
     * These paywall ids switch the arrow tint and the highlight resource, compared by exact string
     * equality against paywallId.
     */
    companion object {
        const val A_PAYWALL_DOWNSELL_ID = "A.Paywall.i3"
        const val A_PAYWALL_VARIANTS_ID = "A.Paywall.c"
        const val A_PAYWALL_ID = "A.Paywall.c2"
    }
}
