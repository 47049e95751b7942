/*
 * Lists wallet top-up locations for the active domain. GUI builds a vertical layout manager and
 * binds the list and a toolbar close button. postGUI attaches the manager and requests the
 * locations, whose success callback refills the shared list and installs a fresh adapter over it.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.WalletLocationsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.LocationsHandler;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class WalletTopUpLocationsActivity extends RayBaseActivity
{
  private RecyclerView locationsRecyclerView;

  private LinearLayoutManager layoutManager;

  private WalletLocationsAdapter walletLocationsAdapter;

  /**
   * Reused across loads: it is cleared and refilled on each successful response, so a repeated
   * load replaces entries rather than appending them.
   */
  private List<String> locations = new ArrayList<>();

  @Override
  public void preGUI(Bundle savedInstanceState)
  {
    super.preGUI(savedInstanceState);
  }

  @Override
  public void GUI(Bundle savedInstanceState)
  {
    super.GUI(savedInstanceState);

    layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

    locationsRecyclerView = findViewById(R.id.recyclerView_locations);

    // The right toolbar button only closes this screen.
    toolbar.setRightButton(R.drawable.ex2, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
  }

  @Override
  public void postGUI(Bundle savedInstanceState)
  {
    super.postGUI(savedInstanceState);

    // The layout manager is attached before the request, so the list can lay out as soon as an
    // adapter arrives.
    locationsRecyclerView.setLayoutManager(layoutManager);
    getLocations();
  }

  private void getLocations()
  {
    Petition.getWalletLocations(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(this)
    {
      @Override
      public void onSuccessful(Object resultObject, boolean updateGUI)
      {
        LocationsHandler locationsHandler = (LocationsHandler) resultObject;

        locations.clear();
        locations.addAll(locationsHandler.getLocationsArray());

        // A new adapter wraps the same list on each success, replacing any earlier one.
        walletLocationsAdapter = new WalletLocationsAdapter(WalletTopUpLocationsActivity.this.mContext, locations);
        locationsRecyclerView.setAdapter(walletLocationsAdapter);
        walletLocationsAdapter.notifyDataSetChanged();
      }
    }).run();
  }

  @Override
  protected ToolbarConfig toolbarConfig()
  {
    return new ToolbarConfig(getString(R.string.top_up_locations), RayToolbar.Type.SUB, true);
  }

  @Override
  public int getContentView(Bundle savedInstanceState)
  {
    return R.layout.activity_top_up_locations;
  }
}
