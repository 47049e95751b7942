// Stand-in for android.arch.lifecycle.ViewModel (android.arch.lifecycle:viewmodel 1.1.1, not served).
package android.arch.lifecycle;

public abstract class ViewModel {
    /**
     * Called when the ViewModelStore that holds this ViewModel is cleared.
     */
    protected void onCleared() {
    }
}
