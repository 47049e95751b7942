/*
 * Holds a subscription package's id, payment amount and currency, periodicity, title, description
 * and status. Every value is set once in the constructor and read through getters, with no
 * setters.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * A paid subscription package.
 */
public class Subscription extends RayBaseObject {

    private static final long serialVersionUID = -8905526381731120376L;

    private int id;
    /**
     * The amount is kept as a string exactly as given; nothing here parses it into a number, so
     * any arithmetic on it needs a conversion first.
     */
    private String paymentAmount;
    private String paymentCurrency;
    private String subscriptionPeriodicity;
    private String title;
    private String description;
    /**
     * Kept as a free string; nothing here limits it to a fixed set of values.
     */
    private String status;

    /**
     * All seven values go in through this constructor and are stored unchanged.
     */
    public Subscription(int id, String paymentAmount, String paymentCurrency, String subscriptionPeriodicity,
                        String title, String description, String status) {
        this.id = id;
        this.paymentAmount = paymentAmount;
        this.paymentCurrency = paymentCurrency;
        this.subscriptionPeriodicity = subscriptionPeriodicity;
        this.title = title;
        this.description = description;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public String getSubscriptionPeriodicity() {
        return subscriptionPeriodicity;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }
}
