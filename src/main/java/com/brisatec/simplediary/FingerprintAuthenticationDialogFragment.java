/*
 * Wraps the fingerprint prompt in a dialog fragment whose lifetime drives the sensor. The helper
 * is built with the icon and status views when the view is created, listens between resume and
 * pause, and calls back here. Each callback forwards to the SecretAuthorize set beforehand.
 */
package com.brisatec.simplediary;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fingerprint unlock dialog. It listens through FingerprintUiHelper while shown and reports the
 * outcome to SecretAuthorize: a match calls success(), an error calls fail(); both close it.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    /**
     * This must be set through setCallback before any result arrives, because both callbacks call
     * it with no null check.
     */
    private SecretAuthorize mCallback;
    private FingerprintUiHelper mFingerprintUiHelper;

    public interface SecretAuthorize {
        void success();

        void fail();
    }

    public void setCallback(SecretAuthorize callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        mFingerprintUiHelper = new FingerprintUiHelper(getActivity(),
                view.findViewById(R.id.fingerprint_icon),
                view.findViewById(R.id.fingerprint_status), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening restarts on each resume and stops on each pause, so the sensor is watched only
        // while the dialog is in the foreground.
        mFingerprintUiHelper.startListening(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // The dialog is dismissed before the outcome is reported, for both success and error.
        dismiss();
        mCallback.success();
    }

    @Override
    public void onError() {
        dismiss();
        mCallback.fail();
    }
}
