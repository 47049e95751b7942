/*
 * Exercises the delivery-address screens reached from the food checkout, against one ApiServer
 * shared by the class. openAddresses signs in, puts one item in the cart and opens the address
 * chooser. The tests then add an address through the map picker or a community location, fill the
 * form, and check both the rows shown and the address strings the server keeps. Results between
 * screens are handed back by hand with receiveResult, because each screen is built separately by
 * FoodOrderTest.next.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.AddressInfoActivity;
import mobi.ixtevan.raylibrary.activity.BddLocationsListActivity;
import mobi.ixtevan.raylibrary.activity.BddSelectLocationActivity;
import mobi.ixtevan.raylibrary.activity.ChooseAddressActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.MyLocationMapActivity;
import standin.ApiServer;

/** Delivery addresses from the checkout: list, add on the map picker, edit, delete, the required fields, the community's locations. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Adds one address and deletes an older one, so the server's count ends where it began; a
     * second openAddresses shows the same count after a fresh sign-in.
     */
    @Test
    public void addressIsAddedOnTheMapThenEditedAndDeleted() throws Exception {
        ChooseAddressActivity choose = openAddresses();
        // The expected row count is read from the server, so the test holds whatever number of
        // addresses the account starts with.
        int saved = server.food.getAddresses("lena@harbor.example").size();
        assertEquals(saved, FoodOrderTest.count(choose, R.id.recyclerView_addresses, saved));

        // add: the map picker is moved to the place, the geocoder names it, the user types the rest
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) choose.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        choose.findViewById(R.id.btn_add_address).performClick();
        // Peeked, not taken: the intent stays in place for FoodOrderTest.next, and this request is
        // kept so the result can be returned later.
        Intent mapRequest = shadowOf(choose).peekNextStartedActivityForResult().intent;
        MyLocationMapActivity map = FoodOrderTest.next(choose, MyLocationMapActivity.class);
        Address place = new Address(Locale.US);
        place.setCountryName("Lebanon");
        place.setLocality("Beirut");
        place.setSubAdminArea("Mar Mikhael");
        place.setFeatureName("Armenia street");
        place.setAddressLine(0, "Armenia street, Beirut");
        place.setLatitude(33.8975);
        place.setLongitude(35.5260);
        // The map's private geocoder field is reached by reflection and made to answer every
        // lookup with this one place.
        shadowOf((Geocoder) ReflectionHelpers.getField(map, "geocoder")).setFromLocation(Collections.singletonList(place));
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(33.8975, 35.5260))));
        // The async map callback moves the camera to the place's coordinates; idling runs it
        // before Done is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.btn_done).performClick();
        AddressInfoActivity info = FoodOrderTest.next(map, AddressInfoActivity.class);
        // The street field is filled from the place's feature name.
        assertEquals("Armenia street", FoodOrderTest.text(info, R.id.editText_street));

        // The name is checked before the street: an empty form reports the name, and only once a
        // name is typed does a cleared street give its own toast.
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("Please specify address name", ShadowToast.getTextOfLatestToast());
        type(info, R.id.editText_address_name, "Studio");
        type(info, R.id.editText_street, "");
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("Please specify address street", ShadowToast.getTextOfLatestToast());
        type(info, R.id.editText_street, "Armenia street");
        type(info, R.id.editText_building, "Loft 5");
        info.findViewById(R.id.btn_save).performClick();
        // Save finishes the form once the server call returns, and the server then holds the
        // address as name: locality, street.
        assertTrue(SignedInApp.waitFor(() -> info.isFinishing()));
        assertTrue(server.food.getAddresses("lena@harbor.example").contains("Studio: Beirut, Armenia street"));
        // Answers the picker's request with the form's result, as the chain of screens would have
        // returned it to the chooser.
        shadowOf(choose).receiveResult(mapRequest, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(saved + 1, FoodOrderTest.count(choose, R.id.recyclerView_addresses, saved + 1));
        // The row text joins locality, sub-admin area, street and building: Beirut, Mar Mikhael,
        // Armenia street, Loft 5. The new row sits at position saved, after the rows that were
        // already there.
        assertEquals("Beirut, Mar Mikhael, Armenia street, Loft 5",
                ((TextView) FoodOrderTest.row(choose.findViewById(R.id.recyclerView_addresses), saved).findViewById(R.id.textView_address_location)).getText().toString());

        // edit the new address's name, then delete the old office
        AddressInfoActivity edit = edit(choose, saved);
        // Renaming updates the server entry in place, from Studio to Studio loft.
        type(edit, R.id.editText_address_name, "Studio loft");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(SignedInApp.waitFor(() -> server.food.getAddresses("lena@harbor.example").contains("Studio loft: Beirut, Armenia street")));
        // Position 0 is the older office row; deleting it brings the count back to saved, with one
        // added and one removed.
        AddressInfoActivity office = edit(choose, 0);
        office.findViewById(R.id.btn_delete_address).performClick();
        assertTrue(SignedInApp.waitFor(() -> !server.food.getAddresses("lena@harbor.example").contains("Office: Beirut, Sursock street")));
        assertEquals(saved, server.food.getAddresses("lena@harbor.example").size());

        // A new sign-in and a new chooser read the list from the server again.
        ChooseAddressActivity again = openAddresses();
        assertEquals(saved, FoodOrderTest.count(again, R.id.recyclerView_addresses, saved));
    }

    @Test
    public void communityLocationBecomesAnAddress() throws Exception {
        ChooseAddressActivity choose = openAddresses();
        choose.findViewById(R.id.bdd_add_address).performClick();
        BddSelectLocationActivity select = FoodOrderTest.next(choose, BddSelectLocationActivity.class);
        StandInServer.settle();
        select.findViewById(R.id.btn_save).performClick();
        assertEquals("Please specify the location", ShadowToast.getTextOfLatestToast());

        // Waits on the screen's private addresses list, read by reflection, so the list screen has
        // both entries to show; the result of the wait is not asserted.
        SignedInApp.waitFor(() -> ((ArrayList<?>) ReflectionHelpers.getField(select, "addresses")).size() == 2);
        select.findViewById(R.id.textView_location).performClick();
        Intent request = shadowOf(select).peekNextStartedActivityForResult().intent;
        BddLocationsListActivity locations = FoodOrderTest.next(select, BddLocationsListActivity.class);
        RecyclerView list = locations.findViewById(R.id.recyclerView_locations_list);
        assertEquals(2, list.getAdapter().getItemCount());
        FoodOrderTest.tapRow(list, "Harbor rooftop");
        SignedInApp.tap(locations.getWindow().getDecorView(), "Done");
        shadowOf(select).receiveResult(request, Activity.RESULT_OK, shadowOf(locations).getResultIntent());
        assertEquals("Harbor rooftop", FoodOrderTest.text(select, R.id.textView_location));
        type(select, R.id.editText_address_name, "Rooftop desk");
        select.findViewById(R.id.btn_save).performClick();
        assertTrue(SignedInApp.waitFor(() -> server.food.getAddresses("lena@harbor.example").contains("Rooftop desk: Beirut, Harbor road")));
    }

    /** from the main screen: the Food tile, a menu item into the cart, the checkout's change of address */
    private static ChooseAddressActivity openAddresses() throws Exception {
        // Each call signs in again and adds one item, because the checkout is the way into the
        // chooser.
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        OrderMenuActivity menu = FoodOrderTest.openMenu(main, FoodOrderTest.openFood(main), "Sushi Bay");
        FoodOrderTest.openItem(menu, 0, "Salmon roll").findViewById(R.id.btn_add).performClick();
        FoodOrderTest.resume(menu);
        SignedInApp.tap(menu.getWindow().getDecorView(), FoodOrderTest.text(menu, R.id.textView_checkout_count));
        CheckOutActivity checkout = FoodOrderTest.next(menu, CheckOutActivity.class);
        checkout.findViewById(R.id.textView_edit_location).performClick();
        return FoodOrderTest.next(checkout, ChooseAddressActivity.class);
    }

    /** taps the edit icon of the address row; the address screen it opens */
    private static AddressInfoActivity edit(ChooseAddressActivity choose, int position) {
        // FoodOrderTest.row scrolls the row into view first; positions count from 0.
        SignedInApp.tap(FoodOrderTest.row(choose.findViewById(R.id.recyclerView_addresses), position).findViewById(R.id.imageView_edit));
        return FoodOrderTest.next(choose, AddressInfoActivity.class);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
