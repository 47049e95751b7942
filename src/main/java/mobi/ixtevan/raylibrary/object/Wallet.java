/*
 * Reads a wallet reply whose data sits under a nested "response" object: status, message, balance
 * and a list of transactions. Missing parts leave the defaults, and the list starts empty and is
 * only filled by the constructor.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Wallet extends RayBaseObject {
	
	 private ArrayList<WalletTransaction> svaTransactions = new ArrayList<WalletTransaction>();
	 private String status, message;
	 private int balance;
	
	public Wallet(JSONObject json){
		// Without "response", status and message stay null, balance stays 0 and the list stays
		// empty.
		JSONObject json2 = json.optJSONObject("response");
		if (json2 == null) {
			return;
		}
		
		this.status = json2.optString("status");
		this.message = json2.optString("message");
		this.balance = json2.optInt("balance");
		
		// Without a transactions array the scalar fields are still set, but the list stays empty.
		JSONArray jSwallet = json2.optJSONArray("transactions");
		if (jSwallet == null) {
			return;
		}
		
		for (int i = 0; i < jSwallet.length(); i++) {
			// A bad entry is printed and skipped, so the remaining entries are still parsed.
			try {
				svaTransactions.add(new WalletTransaction(jSwallet.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public int getBalance() {
		return balance;
	}

	/**
	 * Returns the wallet's own list, so changes made by the caller show up in the wallet.
	 */
	public ArrayList<WalletTransaction> getSvaTransactions() {
		return svaTransactions;
	}
	
}
