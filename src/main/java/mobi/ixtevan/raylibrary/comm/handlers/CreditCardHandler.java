/*
 * Builds a CreditCard list from the cards array of a response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.CreditCard;

public class CreditCardHandler extends BaseHandler {

    private ArrayList<CreditCard> cardsList;

    public CreditCardHandler() {
        super();
        // Created once and appended to on each success, so a reused handler returns cards from
        // every response it has handled.
        cardsList = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // list of cards
        JSONArray cardsArray = this.response.getJSONArray("cards");
        for (int i = 0; i < cardsArray.length(); i++) {
            cardsList.add(new CreditCard(cardsArray.optJSONObject(i)));
        }
    }

    public ArrayList<CreditCard> getCardsList() {
        return cardsList;
    }

}
