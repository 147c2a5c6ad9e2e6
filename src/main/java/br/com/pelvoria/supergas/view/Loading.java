package br.com.pelvoria.supergas.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The "please wait" dialog shown while a request runs. It cannot be cancelled by the user.
 */
public class Loading extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The indeterminate progress bar is the whole content of the dialog.
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    /**
     * Not shown once the screen's state is saved (a transaction then would throw).
     */
    public void show(FragmentManager fragmentManager) {
        // A skipped show leaves the dialog unattached, so the later dismiss does nothing.
        if (!fragmentManager.isStateSaved()) {
            show(fragmentManager, "Loading");
        }
    }

    /**
     * Does nothing when the dialog was never shown; works after the state is saved.
     */
    @Override
    public void dismiss() {
        // getFragmentManager is null until the dialog is shown.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
