/*
 * Base fragment with the same preGUI, getContentView, GUI, postGUI pattern as BaseActivity. preGUI
 * runs in onCreate, before any view exists. The layout is inflated in onCreateView and kept in
 * mView. Once the view is created, Foo.View.onCreate processes it, and then GUI and postGUI run.
 * mContext is set on attach, or falls back to the inflater's context, and is cleared on destroy.
 */
package mobi.ixtevan.framework.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixtevan.framework.Foo;

public abstract class BaseFragment extends Fragment {

    protected View mView;

    protected Context mContext;

    protected boolean changeActionBar = false;

    /**
     * mView is only set in onCreateView, so this works from GUI onward but not in preGUI.
     */
    protected final <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preGUI(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = inflater.getContext();
        }

        // The view is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        mView = inflater.inflate(getContentView(savedInstanceState), container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Foo.View.onCreate runs before GUI, so any changes it makes to the view are already in
        // place when subclass code reads it.
        Foo.View.onCreate(view);
        GUI(savedInstanceState);
        postGUI(savedInstanceState);
    }

    /**
     * Metodo a ejecutar previo a GUI
     *
     * @param savedInstanceState
     */
    public void preGUI(Bundle savedInstanceState) {

    }

    public abstract int getContentView(Bundle savedInstanceState);

    public abstract void GUI(Bundle savedInstanceState);

    /**
     * Metodo a ejecutar posterior a GUI
     *
     * @param savedInstanceState
     */
    public void postGUI(Bundle savedInstanceState) {

    }

}
