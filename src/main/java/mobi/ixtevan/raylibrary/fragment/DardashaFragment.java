/*
 * Base fragment for chat screens that listen for local broadcasts. Subclasses supply the filter
 * through getIntentFilter and handle matching intents in broadcastReceived, which ChatReceiver
 * forwards to. The receiver is registered in onResume and unregistered in onPause and onDestroy.
 * isReceiverRegistered prevents registering twice or unregistering a receiver that is not
 * registered. The default filter has no actions and the default handler does nothing.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class DardashaFragment extends RayBaseFragment {
    protected boolean isReceiverRegistered = false;
    private static final String TAG = "DardashaFragment";

    /**
     * Subclasses override this to name the actions they listen for. The empty default matches no
     * broadcasts.
     */
    protected IntentFilter getIntentFilter(){
        IntentFilter filters = new IntentFilter();
        return  filters;
    }

    /**
     * Hook that ChatReceiver calls for each matching intent; the default ignores it.
     */
    protected void broadcastReceived(Context context, Intent intent){

    }

    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastReceived(context, intent);
        }
    }

    protected ChatReceiver chatReceiver;

    private void registerReceiver(){
        // Registers only when not already registered, only after the receiver exists and only
        // while attached to an activity.
        if(!isReceiverRegistered && chatReceiver != null && getActivity() != null ){
            LocalBroadcastManager.getInstance(mContext).registerReceiver(chatReceiver,
                    getIntentFilter());
            isReceiverRegistered = true;
            Log.v("chat_dev", "Registered receiver!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        // Creates the receiver that onResume later registers.
        chatReceiver = new ChatReceiver();
    }

    @Override
    public void GUI(Bundle savedInstanceState){
        super.GUI(savedInstanceState);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.chats), RayToolbar.Type.SUB, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("frag_dev" , "onActivityCreated fragment");
    }


    @Override
    public void onDestroy() {
        Log.i(TAG,"Destroyed "+this.getClass().toString());
        super.onDestroy();
        unregisterReceiver();
    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // The flag makes the later of onPause and onDestroy do nothing when the earlier one
        // already unregistered.
        if(isReceiverRegistered){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(chatReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }
}
