/*
 * Posts a gzip-compressed text body to a URL on a background thread and delivers the decompressed
 * reply, or a typed error, to a listener on the main thread. requestConsent produces a
 * ConsentResult holding either a response or an exception, and onPostExecute routes it to onResult
 * or onError.
 */
package consent.core;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.explorestack.consent.exception.ConsentManagerException;
import com.explorestack.consent.exception.ConsentManagerNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.conn.ConnectTimeoutException;

public final class ConsentRequestTask extends AsyncTask {
  private final String body;
  private final ResultListener<String> callback;
  private final String url;

  public ConsentRequestTask(String url, String body, ResultListener<String> callback) {
    this.url = url;
    this.body = body;
    this.callback = callback;
  }

  /**
   * Maps failures: an unknown host becomes a network Request Error, a socket or connect timeout
   * becomes a network Request Timeout Error, and anything else, such as a malformed URL or a reply
   * that is not gzip, becomes an Internal Error.
   */
  private static ConsentResult errorResult(URLConnection connection, Exception exception) {
    Log.d("Consent Manager [IO]", "Network Error: " + exception + "(" + connection + ")");
    if (exception instanceof UnknownHostException) {
      return new ConsentResult(new ConsentManagerNetworkException("Request Error", exception));
    } else if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException) {
      return new ConsentResult(new ConsentManagerNetworkException("Request Timeout Error", exception));
    } else {
      return new ConsentResult(new ConsentManagerException("Internal Error", exception));
    }
  }

  private ConsentRequestTask.ConsentResult requestConsent() {
    HttpURLConnection connection = null;
    DataOutputStream outputStream = null;
    GZIPInputStream responseInputStream = null;
    try {
      connection = (HttpURLConnection) (new URL(this.url)).openConnection();
      connection.setRequestMethod("POST");
      // Both timeouts are five seconds, so a stalled server ends in a timeout error rather than
      // blocking the worker.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setRequestProperty("Accept-Encoding", "gzip");
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
      connection.setDoOutput(true);
      try {
        // The stream is closed in the finally block before getResponseCode, so the gzip trailer is
        // written and the body is complete when the status is requested.
        outputStream = new DataOutputStream(new GZIPOutputStream(connection.getOutputStream()));
        outputStream.write(this.body.getBytes("UTF-8"));
      } finally {
        if (outputStream != null) {
          outputStream.flush();
          outputStream.close();
        }
      }

      int responseCode = connection.getResponseCode();
      if (responseCode == 200) {
        try {
          byte[] buffer = new byte[1024];
          ByteArrayOutputStream responseBuilder = new ByteArrayOutputStream();
          // On the 200 path the reply is always read as gzip, whatever its Content-Encoding header
          // says.
          responseInputStream = new GZIPInputStream(connection.getInputStream());

          int readCount;
          while ((readCount = responseInputStream.read(buffer)) != -1) {
            responseBuilder.write(buffer, 0, readCount);
          }

          String response = responseBuilder.toString("UTF-8");
          // A 200 reply with an empty body counts as a network error, not a success.
          return TextUtils.isEmpty(response) ? new ConsentResult(new ConsentManagerNetworkException("Response is empty")) : new ConsentResult(response);
        } finally {
          if (responseInputStream != null) {
            responseInputStream.close();
          }
        }
      } else {
        Log.d("Consent Manager [IO]", "Network Error (" + responseCode + ")");
        // Any non-200 status yields an error without reading the body; for example, status 204
        // gives Response Error 204.
        return new ConsentResult(new ConsentManagerNetworkException("Response Error " + String.valueOf(responseCode)));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return errorResult(connection, e);
    } finally {
      if (connection != null) {
        // Runs on every path once the connection was opened, including early returns and
        // exceptions.
        connection.disconnect();
      }
    }
  }

  // ---------------------------
  // AsyncTask Implementation
  // ---------------------------

  @Override
  public final Object doInBackground(Object[] objects) {
    return requestConsent();
  }

  @Override
  protected final void onPostExecute(Object o) {
    ConsentResult consentResult = (ConsentResult) o;
    if (consentResult.success) {
      callback.onResult(consentResult.response);
    } else {
      callback.onError(consentResult.error);
    }
  }

  /**
   * Each constructor sets success to match which of error or response is non-null, and
   * onPostExecute relies on that pairing.
   */
  static final class ConsentResult {
    final ConsentManagerException error;
    final String response;
    final boolean success;

    ConsentResult(ConsentManagerException error) {
      response = null;
      success = false;
      this.error = error;
    }

    ConsentResult(String response) {
      this.response = response;
      success = true;
      error = null;
    }
  }
}
