package image.cache

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class CallContinuation(private val call: Call, continuation: CancellableContinuation<Response>) : Callback, (Throwable?) -> Unit {

    private val continuation = continuation

    // Cancels the call when the waiting coroutine is cancelled.
    override fun invoke(cause: Throwable?) {
        // Exceptions from cancel are swallowed so this cancellation handler never throws.
        try {
            call.cancel()
        } catch (ignored: Throwable) {
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // The failure reaches the coroutine only when the call was not cancelled.
        if (!call.isCanceled()) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Any response resumes the coroutine, including error status codes.
        continuation.resume(response)
    }
}
