package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * An add-on or customization item chosen for a food item in the cart.
 */
public class SelectedFoodItem extends RayBaseObject {

    private static final long serialVersionUID = -1476330215802547983L;

    private int id;
    private String price;

    public SelectedFoodItem(int id, String price) {
        this.id = id;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }
}
