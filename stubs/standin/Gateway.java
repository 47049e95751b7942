// Stand-in for the card payment gateway (the Areeba checkout) behind the app's payments: it keeps the charges it is
// asked for and declines each one until a test has told it to accept (accept(true)); no seed value, setting or request
// parameter can make it accept.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Gateway {

    private boolean accepting;
    private final List<String> charges = new ArrayList<>();

    /** from now on the gateway accepts (true) or declines (false) the charges it is asked for */
    public synchronized void accept(boolean accepting) {
        this.accepting = accepting;
    }

    /** the accepted charges, "email card amount currency" each */
    public synchronized List<String> getCharges() {
        return new ArrayList<>(charges);
    }

    /** charges the card (a saved card's id, or "checkout" for a card typed on the hosted page); FAILED when declined */
    synchronized void charge(String email, String card, double amount, String currency) throws ApiServer.Failure {
        if (!accepting) {
            throw new ApiServer.Failure(402, "PaymentDeclinedException", "Your card was declined, nothing was charged").tell("Payment failed");
        }
        charges.add(email + " " + card + " " + amount + " " + currency);
    }
}
