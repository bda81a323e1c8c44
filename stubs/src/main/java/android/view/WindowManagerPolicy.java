/*
 * Stand-in for the Android 4.x host's android.view.WindowManagerPolicy (API 35 moved it into the
 * system server): only the types that the project's window policy names.
 */
package android.view;

/**
 * Its interfaces declare no methods in this stub, unlike Android's WindowManagerPolicy,
 * WindowManagerFuncs and WindowState.
 */
public interface WindowManagerPolicy {
    /** What the window manager offers the policy. */
    interface WindowManagerFuncs {
    }

    /** A window as the policy sees it. */
    interface WindowState {
    }
}
