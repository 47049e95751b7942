/*
 * Shows the entities of the Feature passed in the arguments under "feature", with a search box
 * opened from the toolbar. preGUI reads the feature. GUI binds a RecyclerView to a shared list,
 * loads the unfiltered results and wires the search controls. Every fetch goes through
 * getCommunityProfiles, which refills that list and records the term in lastSearchedValue so that
 * an identical search is skipped. Both getCommunityProfiles and toolbarConfig dereference feature,
 * so the arguments must supply it before GUI runs.
 */
package mobi.ixtevan.raylibrary.fragment.Entity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.EntitiesAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EntitiesHandler;
import mobi.ixtevan.raylibrary.object.Entity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class EntityFragment extends RayBaseFragment {

	private RecyclerView profilesListView;
	/**
	 * The adapter holds this same list, so results are cleared and re-added in place rather than
	 * the field being reassigned.
	 */
	private ArrayList<Entity> communityProfilesList = new ArrayList<Entity>();
	private EntitiesAdapter profilesListAdapter;
	
	private TextView label;
	private ImageView searchBackImageView;
	private FFEditText searchEditText;
	/**
	 * The term whose results are on screen; the empty string means the unfiltered list. It changes
	 * only when a fetch succeeds.
	 */
	private String lastSearchedValue = "";
	private Feature feature;

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		if(getArguments()!=null)
			this.feature = (Feature)getArguments().getSerializable("feature");
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		super.GUI(savedInstanceState);
		profilesListView 		= (RecyclerView)findViewById(R.id.listView_community_profiles);
		label 					= (TextView)findViewById(R.id.textView_label);
		searchEditText 			= (FFEditText)findViewById(R.id.editText_search);
		searchBackImageView 	= (ImageView)findViewById(R.id.imageView_search_back);
		
		profilesListAdapter = new EntitiesAdapter(mContext, communityProfilesList,false);
		LinearLayoutManager layout = new LinearLayoutManager(mContext);
		profilesListView.setLayoutManager(layout);
		profilesListView.setAdapter(profilesListAdapter);
		// The empty term loads every entity, and an empty reply then shows the "no items
		// available" text.
		getCommunityProfiles("");
		
		toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
		toolbar.setExtraButton(R.drawable.search, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchEditText.setVisibility(View.VISIBLE);
				searchBackImageView.setVisibility(View.VISIBLE);
				S.showSoftKeyboard(getActivity(), searchEditText);
			}});
		
		setUpSearchView();
	}

	private void setUpSearchView() {
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
			   @Override
			   public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) 
			   {
				   S.hideKeyboard(getActivity());
				   // Skips the request when the text matches the term already shown, so submitting
				   // "abc" twice fetches once. Returning false leaves the editor action to its
				   // default handling.
				   if(!searchEditText.getText().toString().equals(lastSearchedValue))
			    		getCommunityProfiles(searchEditText.getText().toString());
			    	return false;
			   }
			});
			
			searchBackImageView.setOnClickListener(new View.OnClickListener(){
				@Override
			    public void onClick(View view) {
					// Refetches only when a filter is showing; closing an unused search box makes
					// no request.
					if(!lastSearchedValue.equals("")){
						getCommunityProfiles("");
					}
					searchEditText.getText().clear();
					searchEditText.setVisibility(View.GONE);
					searchBackImageView.setVisibility(View.GONE);
					S.hideKeyboard(getActivity());
				}
			});
	}

	private void getCommunityProfiles(final String valueSearch) {
		FooPetition petition = Petition.getEntities(mContext,feature.getName(),valueSearch)
				.setPetitionListener(new PetitionListener(getActivity()){
			@Override
			public void onSuccessful(Object output, boolean fromCache) {
				EntitiesHandler handler = (EntitiesHandler)output;
				communityProfilesList.clear();
				communityProfilesList.addAll(handler.getEntities());
				profilesListAdapter.notifyDataSetChanged();
				// Picks the screen state: any results show the list, no results with a term show
				// "no results found", and no results without a term show "no items available".
				if(communityProfilesList.size()>0){
					label.setVisibility(View.GONE);
					profilesListView.setVisibility(View.VISIBLE);
				}else{
					if(valueSearch.length()>0){
						label.setVisibility(View.VISIBLE);
						label.setText(getResources().getString(R.string.no_results_found));
						profilesListView.setVisibility(View.GONE);
					}
					else{
						label.setVisibility(View.VISIBLE);
						label.setText(getResources().getString(R.string.no_items_available));
						profilesListView.setVisibility(View.GONE);
					}
				}
				// This is set only inside the success callback, so after a failed request the same
				// term can be submitted again.
				lastSearchedValue = valueSearch;
			}
		});
		
		// The listener ignores fromCache, so cached and fresh outputs are rendered the same way.
		petition.setShouldCache(true, true);
		petition.run();
	}

	@Override
	public void postGUI(Bundle savedInstanceState) {
		super.postGUI(savedInstanceState);
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_community_profile_list;

	}

	@Override
	protected ToolbarConfig toolbarConfig() {
		return new ToolbarConfig(feature.getDisplayName(), RayToolbar.Type.SUB, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
