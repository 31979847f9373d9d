/*
 * Reads text through the back camera with the Play services text recognizer and offers any token
 * that TrackingNumber recognizes as a tracking number, returning it under EXTRA_TRACKING_NUMBER.
 * onCreate builds the camera source only when the recognizer is operational, and then registers
 * for surface callbacks. surfaceCreated starts the camera if CAMERA permission is held, or else
 * requests it so that onRequestPermissionsResult can start it. Detections arrive in
 * receiveDetections, and each recognized token is posted through the handler to update the dialog,
 * where Add returns the number and finishes.
 */
package com.solsarix.parcel.tracker.ui.detect

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.tracking_number.TrackingNumber

class DetectTrackingNumberActivity : AppCompatActivity(), SurfaceHolder.Callback, Detector.Processor<TextBlock> {

  // UI
  lateinit var toolbar: Toolbar
  lateinit var flDialog: FrameLayout
  lateinit var ivClose: ImageView
  lateinit var tvTrackingNumber: TextView
  lateinit var tvCarrier: TextView
  lateinit var btnAdd: MaterialButton

  private lateinit var mRunnable: Runnable
  /**
   * Created in onCreate on the main thread, so runnables posted from receiveDetections run where
   * views may be changed.
   */
  private lateinit var handler: Handler

  private var surfaceView: SurfaceView? = null
  /**
   * Stays null when the recognizer is not operational; surfaceCreated and surfaceDestroyed
   * dereference it with !!.
   */
  private var cameraSource: CameraSource? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_detect_tracking_number)

    toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)

    supportActionBar!!.apply {
      setHomeAsUpIndicator(R.drawable.ic_back)
      setDisplayHomeAsUpEnabled(true)
    }
    setActionBarTitle("Scan text")

    handler = Handler()

    flDialog = findViewById(R.id.flDialog)
    ivClose = findViewById(R.id.ivClose)
    ivClose.setOnClickListener { hideDialog() }
    tvTrackingNumber = findViewById(R.id.tvTrackingNumber)
    tvCarrier = findViewById(R.id.tvCarrier)
    btnAdd = findViewById(R.id.btnAdd)

    surfaceView = findViewById(R.id.surface_view)

    // Needs Google Play services for the detection
    val textRecognizer = TextRecognizer.Builder(applicationContext).build()

    // In this branch no camera source is built and no surface callback is added, so the preview
    // never starts and no detections arrive.
    if (!textRecognizer.isOperational) {
      Log.e("DetectTrackingNumberActivity", "Detector dependencies are not yet available")
    } else {
      // The requested 2 fps limits how often frames reach the recognizer and therefore
      // receiveDetections.
      cameraSource = CameraSource.Builder(applicationContext, textRecognizer)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setRequestedPreviewSize(1280, 1024)
        .setRequestedFps(2.0f)
        .setAutoFocusEnabled(true)
        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
        .build()

      // The camera is not started here: it needs the surface, so surfaceCreated starts it.
      surfaceView?.holder?.addCallback(this)

      textRecognizer.setProcessor(this)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when(item.itemId) {
      android.R.id.home -> {
        close()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  @SuppressLint("MissingPermission")
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    when(requestCode) {
      // Request code 1 matches the request in surfaceCreated; only the first result is checked
      // because only CAMERA is requested.
      1 -> if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        try {
          cameraSource!!.start(surfaceView!!.holder)
        }catch (e: Exception) {
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
  }

  override fun receiveDetections(detections: Detector.Detections<TextBlock>) {
    // Builds one string from block and line values, each followed by "/", with element values
    // appended directly after their line, then splits on "/". E.g. one block and line "AB 12" with
    // elements "AB" and "12" gives "AB 12/AB 12/AB 12/AB12", with tokens "AB 12" three times and
    // "AB12".
    val items = detections.detectedItems
    val strBuilder = StringBuilder()

    for(i in 0 until items.size()) {
      strBuilder.append(items.valueAt(i).value)
      strBuilder.append("/")

      for(j in 0 until items.size()) {
        val item = items.valueAt(j)
        strBuilder.append(item.value)
        strBuilder.append("/")

        for (line in item.components) {
          Log.v("lines", line.value)
          strBuilder.append(line.value)
          strBuilder.append("/")

          for (element in line.components) {
            Log.v("element", element.value)
            strBuilder.append(element.value)
          }
        }
      }
    }

    val tokens = strBuilder.toString().split("/")
    for(token in tokens) {
      val parsedNumber = TrackingNumber.parse(token.trim())
      // Every recognized token posts its own runnable, so later posts overwrite the dialog and the
      // last match is what stays shown.
      if (parsedNumber.isCourierRecognized) {
        val showNumber = Runnable {
          // Update dialog
          showTrackingNumber(token.trim(), parsedNumber.getCourierName())
        }

        this.mRunnable = showNumber
        handler.post(showNumber)
      }
    }

  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
  }

  /**
   * Invoked when the surface is created
   * Checks the permissions
   */
  override fun surfaceCreated(holder: SurfaceHolder) {
    // Without permission it requests it with code 1 and returns; onRequestPermissionsResult then
    // starts the camera if permission is granted.
    try {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        return
      } else {
        cameraSource!!.start(surfaceView!!.holder)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    // Paired with the start in surfaceCreated; the source itself is released in onDestroy.
    cameraSource!!.stop()
  }

  override fun release() {
  }

  override fun onDestroy() {
    super.onDestroy()
    cameraSource?.release()
  }

  private fun showTrackingNumber(trackingNumber: String, carrierName: String) {
    flDialog.visibility = View.VISIBLE
    tvTrackingNumber.text = trackingNumber
    tvCarrier.text = carrierName
    // Replaces any earlier listener, so Add returns the number currently displayed.
    btnAdd.setOnClickListener {
      returnTrackingNumber(trackingNumber)
    }
  }

  /**
   * The caller reads EXTRA_TRACKING_NUMBER from the result intent.
   */
  private fun returnTrackingNumber(trackingNumber: String) {
    val intent = Intent()
    intent.putExtra(EXTRA_TRACKING_NUMBER, trackingNumber)
    setResult(
      Activity.RESULT_OK,
      intent
    )
    finish()
  }

  private fun hideDialog() {
    // Only hides the dialog; the next recognized token shows it again.
    flDialog.visibility = View.GONE
  }

  private fun setActionBarTitle(title: String) {
    supportActionBar!!.setTitle(title)
  }

  private fun close() {
    finish()
  }

  companion object {
    const val EXTRA_TRACKING_NUMBER = "EXTRA_TRACKING_NUMBER"
  }

}
