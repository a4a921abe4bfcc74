package br.com.beltebex.project.Fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import br.com.beltebex.project.R;

/**
 * Base of the list fragments: shows and hides the progress_bar of the fragment's layout, or of
 * the screen that holds it.
 */
public class MainFragment extends Fragment {

    public void ShowProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    /**
     * Whether the fragment is still on screen, so an answer that arrives later may touch its views.
     */
    public boolean validarIsVisivel() {
        return isAdded() && isVisible();
    }

    private void setProgressBarVisibility(int visibility) {
        View progressBar = getView() != null ? getView().findViewById(R.id.progress_bar) : null;
        if (progressBar == null && getActivity() != null)
            progressBar = getActivity().findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(visibility);
    }
}
