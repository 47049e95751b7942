/*
 * Holds one wallet transaction, copied field by field from snake_case JSON keys with no checks. It
 * has no setters, so the values parsed in the constructor are all it ever holds. The id fields
 * link it to source and destination accounts, and result and failureReason describe the outcome as
 * the server sent it.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class WalletTransaction extends RayBaseObject {
	
	/**
	 * All numbers, date included, are stored as int and read through optInt.
	 */
	private int id, instance, srcSvaId, dstSvaId, amount, srcBalance, date;
	private String currency, type, srcCurrency, result, failureReason, reference, memo;
	
	/**
	 * Every key is read with an opt method, so an absent key gives that method's default instead
	 * of throwing.
	 */
	public WalletTransaction(JSONObject json){
		this.id = json.optInt("id");
		this.instance = json.optInt("instance");
		this.srcSvaId = json.optInt("src_sva_id");
		this.dstSvaId = json.optInt("dst_sva_id");
		this.amount = json.optInt("amount");
		this.currency = json.optString("currency");
		this.type = json.optString("type");
		this.srcBalance = json.optInt("src_balance");
		this.srcCurrency = json.optString("src_currency");
		this.date = json.optInt("date");
		this.result = json.optString("result");
		this.failureReason = json.optString("failure_reason");
		this.reference = json.optString("reference");
		this.memo = json.optString("memo");
	}

	public int getId() {
		return id;
	}

	public int getInstance() {
		return instance;
	}

	public int getSrcSvaId() {
		return srcSvaId;
	}

	public int getDstSvaId() {
		return dstSvaId;
	}

	public int getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getType() {
		return type;
	}

	public int getSrcBalance() {
		return srcBalance;
	}

	public String getSrcCurrency() {
		return srcCurrency;
	}

	public int getDate() {
		return date;
	}

	public String getResult() {
		return result;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public String getReference() {
		return reference;
	}

	public String getMemo() {
		return memo;
	}

}
