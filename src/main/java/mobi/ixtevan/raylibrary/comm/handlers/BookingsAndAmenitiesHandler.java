/*
 * Parses a room booking response that may carry any mix of amenity options, upcoming bookings,
 * booking categories, a show-amenities flag and a paged bookings list. Each section is read only
 * when its key is present, so one handler serves calls that return different subsets. Sections
 * absent from a response leave their field untouched: lists and Boolean fields stay null on a
 * fresh handler, while the int totals stay zero. A present list is rebuilt from scratch rather
 * than appended to.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.RoomOption;

/**
 * Handler for requests for amenities in Room Bookings module
 */

public class BookingsAndAmenitiesHandler extends BaseHandler {

    ArrayList<RoomOption> amenities;
    ArrayList<Booking> upcomingBookings;
    ArrayList<Category> categories;
    /**
     * Boxed Boolean, so a response without show_amenities leaves null, which callers can tell
     * apart from false.
     */
    Boolean showAmenities;

    private ArrayList<Booking> bookingsArray;
    Boolean hasMore;
    private int total;
    private int lastPage;
    /**
     * Kept as a String read with getString, while total and lastPage are ints.
     */
    String currentPage;


    public BookingsAndAmenitiesHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        if (this.response.has("all_amenities")) {
            amenities = new ArrayList<>();
            JSONArray amenitiesJA = this.response.getJSONArray("all_amenities");
            for (int i = 0; i < amenitiesJA.length(); i++) {
                amenities.add(new RoomOption(amenitiesJA.getJSONObject(i)));
            }
        }
        if (this.response.has("upcoming_bookings")) {
            upcomingBookings = new ArrayList<>();
            JSONArray bookingsJA = this.response.getJSONArray("upcoming_bookings");
            for (int i = 0; i < bookingsJA.length(); i++) {
                upcomingBookings.add(new Booking(bookingsJA.getJSONObject(i)));
            }
        }
        if (this.response.has("categories")) {
            categories = new ArrayList<>();
            JSONArray categoriesJA = this.response.getJSONArray("categories");
            for (int i = 0; i < categoriesJA.length(); i++) {
                // Each Category is given Booking.class as its class argument, the same way
                // CategoriesHandler passes its own clazz.
                categories.add(new Category(categoriesJA.getJSONObject(i), Booking.class));
            }
        }
        if (this.response.has("show_amenities")) {
            showAmenities = this.response.getBoolean("show_amenities");
        }

        // bookings and upcoming_bookings both become Booking lists but are held in separate fields
        // with separate getters.
        if (this.response.has("bookings")) {
            bookingsArray = new ArrayList<>();
            JSONArray bookingsJA = this.response.getJSONArray("bookings");
            for (int i = 0; i < bookingsJA.length(); i++) {
                bookingsArray.add(new Booking(bookingsJA.getJSONObject(i)));
            }
        }
        // Each paging value is set only when its key appears, so a response missing one keeps the
        // value left by an earlier response.
        if (this.response.has("total")) {
            total = this.response.getInt("total");
        }
        if (this.response.has("current_page")) {
            currentPage = this.response.getString("current_page");
        }
        if (this.response.has("last_page")) {
            lastPage = this.response.getInt("last_page");
        }
        if (this.response.has("has_more")) {
            hasMore = this.response.getBoolean("has_more");
        }


    }

    public ArrayList<RoomOption> getAmenities() {
        return amenities;
    }

    public ArrayList<Booking> getUpcomingBookings() {
        return upcomingBookings;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public Boolean isAmenities() {
        return showAmenities;
    }

    public ArrayList<Booking> getBookingsArray() {
        return bookingsArray;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public int getTotal() {
        return total;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }
}
