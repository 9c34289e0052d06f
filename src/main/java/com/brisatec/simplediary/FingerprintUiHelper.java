/*
 * Drives the fingerprint prompt's icon and message text from FingerprintManagerCompat callbacks
 * and hands the final outcome to a Callback. startListening begins an authentication with a fresh
 * CancellationSignal, and stopListening cancels it and marks the cancel as its own, so the error
 * callback that follows shows nothing. Errors, help messages and failed matches show a warning
 * that mResetErrorTextRunnable turns back into the hint after one second. Success shows a success
 * message and calls onAuthenticated one second later, and an error not caused by stopListening
 * calls onError after the same delay.
 */
package com.brisatec.simplediary;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {

    private static final long ERROR_TIMEOUT_MILLIS = 1000;
    private static final long SUCCESS_DELAY_MILLIS = 1000;

    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private Context context;
    private boolean mSelfCancelled;


    FingerprintUiHelper(Context context, ImageView icon, TextView errorTextView, Callback callback) {
        this.context = context;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    /**
     * Starts listening for fingerprint events.
     *
     * @param cryptoObject the crypto object to be used for authentication.
     */
    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // When Util reports fingerprint authentication unavailable, nothing is started, so neither
        // Callback method will ever be called.
        if (!Util.isFingerprintAuthAvailable(context)) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        // Reset for each new session; otherwise a stopListening from an earlier session would keep
        // hiding real errors.
        mSelfCancelled = false;
        Util.getFingerprintManagerCompat(context)
                .authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * Stops listening for fingerprint events.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            // Set before cancel() because cancelling makes the framework deliver
            // onAuthenticationError, and this flag silences that call.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Skips the cancellation error produced by stopListening. A real error shows its text and,
        // one second later, ends the prompt through onError.
        if (!mSelfCancelled) {
            showError(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        Log.i("sinwhod","지문인식 실패");
        showError(mIcon.getResources().getString(
                R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        mErrorTextView.setVisibility(View.VISIBLE);
        // Drops any pending reset so the hint does not overwrite the success message during the
        // one-second wait before onAuthenticated.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color));
        // Removing the earlier reset first restarts the one-second timer. With errors at 0 ms and
        // 600 ms, the hint comes back at 1600 ms, not at 1000 ms.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    public interface Callback {

        void onAuthenticated();

        void onError();
    }
}
