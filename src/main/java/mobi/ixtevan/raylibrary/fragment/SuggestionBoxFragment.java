/*
 * Runs the suggestion box screen: a send tab with a type spinner, subject, message and anonymous
 * option, and a received tab listing suggestions. GUI binds the views and attaches the adapter to
 * the received list, and postGUI wires the tab and send clicks, opens the send tab and loads the
 * types. The types response fills the spinner and decides whether the anonymous checkbox and the
 * tab bar show. The received list is fetched again each time its tab opens. Each response callback
 * stops early when the fragment no longer has an activity.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.ReceivedFeedbackAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FeedbackTypeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.ReceivedFeedbackHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.FeedbackType;
import mobi.ixtevan.raylibrary.object.ReceivedFeedback;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFCheckBox;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * Suggestion box: sends a suggestion of a chosen type (anonymously when the domain allows it);
 * users who receive suggestions also get the list of the received ones (opened in SuggestionItemActivity).
 */
public class SuggestionBoxFragment extends RayBaseFragment {

    // DATA
    private ArrayList<FeedbackType> feedbackTypes = new ArrayList<>();
    /**
     * The adapter holds this same list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<ReceivedFeedback> receivedFeedbacks = new ArrayList<>();
    private ReceivedFeedbackAdapter receivedFeedbackAdapter;

    // views
    private LinearLayout tabsLayout;
    /**
     * The two tab labels act as tabs and are recoloured to mark the active one.
     */
    private FFTextView sendSuggestionTextView, receivedSuggestionsTextView, noSuggestionsTextView;
    private ScrollView sendLayout;
    private RelativeLayout receivedLayout;
    private Spinner feedbackTypeSpinner;
    private FFEditText subjectEditText, messageEditText;
    private FFCheckBox anonymousCheckBox;
    private FFButton sendButton;
    private RecyclerView receivedRecyclerView;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_suggestion_box;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        tabsLayout = (LinearLayout) findViewById(R.id.layout_tabs);
        sendSuggestionTextView = (FFTextView) findViewById(R.id.textView_send_suggestion);
        receivedSuggestionsTextView = (FFTextView) findViewById(R.id.textView_received_suggestions);
        sendLayout = (ScrollView) findViewById(R.id.layout_send);
        receivedLayout = (RelativeLayout) findViewById(R.id.layout_received);
        feedbackTypeSpinner = (Spinner) findViewById(R.id.spinner_feedback_type);
        subjectEditText = (FFEditText) findViewById(R.id.editText_subject);
        messageEditText = (FFEditText) findViewById(R.id.editText_message);
        anonymousCheckBox = (FFCheckBox) findViewById(R.id.checkBox_anonymous);
        sendButton = (FFButton) findViewById(R.id.button_send);
        receivedRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_received);
        noSuggestionsTextView = (FFTextView) findViewById(R.id.textView_no_suggestions);

        // The adapter must exist before getReceivedFeedback runs, since that callback notifies it.
        receivedFeedbackAdapter = new ReceivedFeedbackAdapter(mContext, receivedFeedbacks);
        receivedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        receivedRecyclerView.setAdapter(receivedFeedbackAdapter);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        sendSuggestionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendTab();
            }
        });
        receivedSuggestionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReceivedTab();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestion();
            }
        });

        // The send tab is shown first; the tab bar stays as the layout sets it until the types
        // response sets its visibility.
        showSendTab();
        getFeedbackTypes();
    }

    private void showSendTab() {
        sendSuggestionTextView.setTextColor(getResources().getColor(R.color.color_app));
        // Gray marks the inactive tab; the app color marks the active one.
        receivedSuggestionsTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
        sendLayout.setVisibility(View.VISIBLE);
        receivedLayout.setVisibility(View.GONE);
    }

    private void showReceivedTab() {
        receivedSuggestionsTextView.setTextColor(getResources().getColor(R.color.color_app));
        sendSuggestionTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
        receivedLayout.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.GONE);
        // Refetching on every show keeps the received list current each time the tab opens.
        getReceivedFeedback();
    }

    private void getFeedbackTypes() {
        Petition.getFeedbackTypes(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                FeedbackTypeHandler handler = (FeedbackTypeHandler) output;
                // Once the fragment is detached its views and context are no longer usable, so the
                // response is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Spinner positions line up with the indexes of feedbackTypes, which
                // sendSuggestion relies on to find the chosen type id.
                feedbackTypes.clear();
                feedbackTypes.addAll(handler.getFeedbackTypes());
                ArrayList<String> typeNames = new ArrayList<>();
                for (FeedbackType feedbackType : feedbackTypes) {
                    typeNames.add(feedbackType.getTypeName());
                }
                ArrayAdapter<String> typesAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, typeNames);
                typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                feedbackTypeSpinner.setAdapter(typesAdapter);

                // The anonymous option shows only when the response allows anonymous submissions.
                anonymousCheckBox.setVisibility(handler.isShowAnonymousSubmissions() ? View.VISIBLE : View.GONE);
                // Any nonzero receive flag shows the tabs; zero hides them, leaving only the send
                // form.
                tabsLayout.setVisibility(handler.getReceiveFlag() != 0 ? View.VISIBLE : View.GONE);
            }
        }).run();
    }

    private void sendSuggestion() {
        String subject = subjectEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();
        // Sending stops when no types have loaded yet, which leaves the spinner empty, or when the
        // trimmed subject or message is blank.
        if (feedbackTypes.size() == 0 || subject.equals("") || message.equals("")) {
            Toast.makeText(mContext, R.string.please_fill_all_the_required_fields, Toast.LENGTH_LONG).show();
            return;
        }
        // The spinner position indexes feedbackTypes: the third item has position 2, so
        // feedbackTypes.get(2).getId() is sent.
        int typeId = feedbackTypes.get(feedbackTypeSpinner.getSelectedItemPosition()).getId();

        Petition.sendFeedbackMessage(mContext, DomainManager.getActiveDomainId(), typeId, subject, message,
                anonymousCheckBox.isChecked()).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                if (getActivity() == null) {
                    return;
                }
                S.hideKeyboard(getActivity());
                // Fields are cleared only after a successful send; the chosen type is left as it
                // was.
                subjectEditText.getText().clear();
                messageEditText.getText().clear();
                anonymousCheckBox.setChecked(false);
                Toast.makeText(mContext, R.string.suggestion_box_sent, Toast.LENGTH_LONG).show();
            }
        }).run();
    }

    private void getReceivedFeedback() {
        Petition.getReceivedFeedback(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                ReceivedFeedbackHandler handler = (ReceivedFeedbackHandler) output;
                if (getActivity() == null) {
                    return;
                }
                receivedFeedbacks.clear();
                receivedFeedbacks.addAll(handler.getReceivedFeedbacks());
                receivedFeedbackAdapter.notifyDataSetChanged();
                // The empty-state text shows only when the refreshed list has no items.
                noSuggestionsTextView.setVisibility(receivedFeedbacks.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }).run();
    }

    @Override
    public String getGANAme() {
        return "Suggestion Box";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the display name looked up for the feature named "feedback".
        return new ToolbarConfig(Feature.getDisplayNameByName("feedback"), RayToolbar.Type.SUB, true);
    }
}
