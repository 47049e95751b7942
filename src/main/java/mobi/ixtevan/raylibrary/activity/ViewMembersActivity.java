/*
 * Lists the members of a company passed in through the starting intent and opens a chat with
 * whichever member is tapped. preGUI copies the company name and member list out of the intent,
 * and GUI looks up the views. postGUI then wires the tap listener, builds the adapter over the
 * member list and hooks the search box to the adapter's filter. The company name becomes the
 * toolbar title, and the active domain's small image is set as the toolbar's right button.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.ContactsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RecyclerItemClickListener;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class ViewMembersActivity extends RayBaseActivity {

    /*
 * General
 */
    private String companyName;

    /*
     * Members
     */
    ArrayList<User> members = new ArrayList<User>();

    private ContactsAdapter membersAdapter;

    /*
     * GUI
     */

    private LinearLayoutManager mLayoutManager;
    private RecyclerView membersRecyclerView;
    private ImageView searchBackImageView;
    private FFEditText searchEditText;

@Override
    public void preGUI(Bundle savedInstanceState) {
        // Both extras are read before super.preGUI, so companyName is already set if the base
        // class asks toolbarConfig for its title during that call. The members extra must be
        // present: if it is missing, getSerializable returns null and addAll throws.
        companyName = getIntent().getStringExtra("company_name");
        members.addAll((ArrayList<User>) getIntent().getExtras().getSerializable("members"));

        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        membersRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_contacts);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());

        membersRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, membersRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(mContext, ChatActivity.class);
                i.putExtra("participant", membersAdapter.getItem(position).getUserid());
                i.putExtra("domain_id", membersAdapter.getItem(position).getDomainId());
                i.putExtra("nickname", membersAdapter.getItem(position).getNickname());
                i.putExtra("avatarurl", membersAdapter.getItem(position).getAvatarurl());

                mContext.startActivity(i);

            }


            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Runs after the touch listener is added, which works because the listener reads
        // membersAdapter only when a tap arrives.
        createAdapter();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty or whitespace-only text goes to the filter as an empty constraint, so "
                // " filters by "". Any other text is passed as typed and untrimmed, so " ab"
                // filters by " ab".
                if (!charSequence.toString().isEmpty()) {
                    if (charSequence.toString().trim().length() > 0) {
                        membersAdapter.getFilter().filter(charSequence);
                    } else {
                        membersAdapter.getFilter().filter("");
                    }
                } else {
                    membersAdapter.getFilter().filter("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    private void createAdapter(){
        membersAdapter = new ContactsAdapter(mContext,members, false,null);

        mLayoutManager =
                new LinearLayoutManager(mContext);


        membersRecyclerView.setLayoutManager(mLayoutManager);
        membersRecyclerView.setAdapter(membersAdapter);

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the company name from the intent, which is null if that extra was missing.
        return new ToolbarConfig(companyName, RayToolbar.Type.SUB,true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_all_contacts;
    }
}
