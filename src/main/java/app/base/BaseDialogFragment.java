package app.base;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's own dialog fragments. Each subclass builds its dialog in
 * onCreateDialog; callers show it with show(FragmentManager, tag).
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
