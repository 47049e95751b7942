// Stand-in for the app's REST API, wallet: each user's stored-value wallet in a community (balance, transactions), its
// terms, the pay codes a merchant redeems before they expire (with their QR image served at qr_url), the top-up
// locations, transaction exports (recorded, as the mail would carry them), PIN recovery by the account password and
// closing the wallet against a pay-out code.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class WalletApi {

    private static final String QR = "wallet/qr/";

    private final ApiServer api;
    private final JsonObject seed;
    private final JsonObject policy;
    private final List<Wallet> wallets = new ArrayList<>();
    private final Map<String, PayCode> codes = new LinkedHashMap<>();
    private final List<String> exports = new ArrayList<>();
    /** seconds added to the clock by elapse() */
    private long elapsed;
    private int nextId = 1;

    WalletApi(ApiServer api) {
        this.api = api;
        seed = api.seedJson.getAsJsonObject("wallet");
        policy = seed.getAsJsonObject("policy");
        for (JsonElement json : seed.getAsJsonArray("wallets")) {
            Wallet wallet = api.gson.fromJson(json, Wallet.class);
            for (Transaction transaction : wallet.transactions) {
                transaction.id = nextId++;
                transaction.date = now() + transaction.days * 86400L;
            }
            wallets.add(wallet);
        }
        api.route("v1/Wallet/GetWallet", true, this::getWallet);
        api.route("v1/Wallet/AcceptPolicy", true, this::acceptPolicy);
        api.route("v1/Wallet/RequestCode", true, this::requestCode);
        api.route("v1/Wallet/GetTopUpLocations", true, this::getTopUpLocations);
        api.route("v1/Wallet/ExportTransactions", true, this::exportTransactions);
        api.route("v1/Wallet/ForgotPassword", true, this::forgotPassword);
        api.route("v1/Wallet/CloseWallet", true, this::closeWallet);
    }

    /** the merchant's till takes the pay code: the amount leaves the wallet unless the code is unknown, used or expired */
    public synchronized boolean redeem(String code) {
        PayCode payCode = codes.get(code);
        if (payCode == null || payCode.used || now() > payCode.expires || payCode.wallet.balance < payCode.amount) {
            return false;
        }
        payCode.used = true;
        payCode.wallet.balance -= payCode.amount;
        Transaction transaction = new Transaction();
        transaction.id = nextId++;
        transaction.amount = -payCode.amount;
        transaction.type = payCode.type;
        transaction.memo = payCode.type.equals("CLOSE") ? "Wallet closed, balance paid out" : "Paid with code " + code;
        transaction.date = now();
        payCode.wallet.transactions.add(0, transaction);
        return true;
    }

    /** time passes for the pay codes */
    public synchronized void elapse(int seconds) {
        elapsed += seconds;
    }

    /** "email domain" of each export asked for */
    public synchronized List<String> getExports() {
        return new ArrayList<>(exports);
    }

    private JsonObject getWallet(Call call) throws ApiServer.Failure {
        Wallet wallet = wallet(call);
        JsonArray transactions = new JsonArray();
        for (Transaction transaction : wallet.transactions) {
            JsonObject json = api.gson.toJsonTree(transaction).getAsJsonObject();
            json.remove("days");
            json.addProperty("currency", currency());
            json.addProperty("src_currency", currency());
            json.addProperty("src_balance", balanceAfter(wallet, transaction));
            json.addProperty("result", "SUCCESS");
            transactions.add(json);
        }
        JsonObject state = new JsonObject();
        state.addProperty("status", wallet.closed ? "CLOSED" : "OPEN");
        state.addProperty("message", "");
        state.addProperty("balance", wallet.balance);
        state.add("transactions", transactions);
        JsonObject json = new JsonObject();
        json.add("response", state);
        JsonObject response = new JsonObject();
        response.addProperty("month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        response.addProperty("currency", currency());
        response.add("wallet", json);
        response.add("new_policy_to_accept", policy);
        response.add("last_accepted_policy", wallet.acceptedPolicy);
        response.addProperty("should_accept_policy", policy.equals(wallet.acceptedPolicy) ? 0 : 1);
        response.addProperty("allow_cash_topups", seed.get("allow_cash_topups").getAsInt());
        response.addProperty("allow_cc_topups", seed.get("allow_cc_topups").getAsInt());
        return response;
    }

    /** the wallet's balance right after the transaction: today's balance less what the later transactions moved */
    private static int balanceAfter(Wallet wallet, Transaction transaction) {
        int balance = wallet.balance;
        for (Transaction later : wallet.transactions) {
            if (later.date > transaction.date || later.date == transaction.date && later.id > transaction.id) {
                balance -= later.amount;
            }
        }
        return balance;
    }

    // the app sends the text of the policy it showed, without the community: it is the policy of all the user's wallets
    private JsonObject acceptPolicy(Call call) throws ApiServer.Failure {
        if (!policy.get("policy").getAsString().equals(call.require("policy"))) {
            throw new ApiServer.Failure(400, "PolicyChangedException", "These terms are not the current ones").tell("Wallet");
        }
        for (String domainId : call.user.domains) {
            wallet(call.user.email, domainId).acceptedPolicy = policy;
        }
        return new JsonObject();
    }

    private JsonObject requestCode(Call call) throws ApiServer.Failure {
        Wallet wallet = openWallet(call);
        int amount = Integer.parseInt(call.require("amount"));
        if (amount <= 0 || amount > wallet.balance) {
            throw new ApiServer.Failure(400, "InsufficientBalanceException", "The amount must be between 1 and your balance of "
                    + wallet.balance + " " + currency()).tell("Wallet");
        }
        return payCode(wallet, amount, call.require("type"));
    }

    // a user who declined new terms may still close the wallet
    private JsonObject closeWallet(Call call) throws ApiServer.Failure {
        Wallet wallet = wallet(call);
        if (wallet.closed) {
            throw new ApiServer.Failure(403, "WalletNotOpenException", "This wallet is closed").tell("Wallet");
        }
        wallet.closed = true;
        JsonObject response = payCode(wallet, wallet.balance, "CLOSE");
        response.addProperty("amount", wallet.balance);
        response.addProperty("currency", currency());
        return response;
    }

    private JsonObject payCode(Wallet wallet, int amount, String type) {
        PayCode payCode = new PayCode();
        payCode.wallet = wallet;
        payCode.amount = amount;
        payCode.type = type;
        payCode.expires = now() + seed.get("code_seconds").getAsInt();
        String code;
        do {
            code = String.format("%06d", api.random.nextInt(1000000));
        } while (codes.containsKey(code));
        codes.put(code, payCode);
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("qr_url", api.getBaseUrl() + QR + code + ".png");
        response.addProperty("seconds_valid", seed.get("code_seconds").getAsInt());
        return response;
    }

    private JsonObject getTopUpLocations(Call call) throws ApiServer.Failure {
        wallet(call);
        JsonObject response = new JsonObject();
        response.add("topup_locations", seed.get("topup_locations"));
        return response;
    }

    private JsonObject exportTransactions(Call call) throws ApiServer.Failure {
        exports.add(call.user.email + " " + api.memberDomain(call).id);
        return new JsonObject();
    }

    private JsonObject forgotPassword(Call call) throws ApiServer.Failure {
        wallet(call);
        JsonObject response = new JsonObject();
        response.addProperty("valid", call.user.password.equals(call.str("password")));
        return response;
    }

    /** the user's wallet in the call's community; one opens, empty, on first use */
    private Wallet wallet(Call call) throws ApiServer.Failure {
        return wallet(call.user.email, api.memberDomain(call).id);
    }

    private Wallet wallet(String email, String domainId) {
        for (Wallet wallet : wallets) {
            if (wallet.user.equals(email) && wallet.domainId.equals(domainId)) {
                return wallet;
            }
        }
        Wallet wallet = new Wallet();
        wallet.user = email;
        wallet.domainId = domainId;
        wallets.add(wallet);
        return wallet;
    }

    /** a wallet whose terms are accepted and which is not closed */
    private Wallet openWallet(Call call) throws ApiServer.Failure {
        Wallet wallet = wallet(call);
        if (wallet.closed || !policy.equals(wallet.acceptedPolicy)) {
            throw new ApiServer.Failure(403, "WalletNotOpenException", wallet.closed ? "This wallet is closed" : "Please accept the terms first").tell("Wallet");
        }
        return wallet;
    }

    private String currency() {
        return seed.get("currency").getAsString();
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + elapsed;
    }

    /** the text as a QR code, a 200 px PNG */
    static byte[] qrPng(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** the QR image of a pay code (GET wallet/qr/{code}.png) */
    synchronized boolean serves(Call call) throws IOException {
        if (!call.route.startsWith(QR)) {
            return false;
        }
        String code = call.route.substring(QR.length()).replace(".png", "");
        byte[] body = new byte[0];
        if (codes.containsKey(code)) {
            body = qrPng(code);
            call.exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        call.exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream stream = call.exchange.getResponseBody()) {
            stream.write(body);
        }
        return true;
    }

    private static class Wallet {
        String user;
        String domainId;
        int balance;
        boolean closed;
        JsonObject acceptedPolicy;
        List<Transaction> transactions = new ArrayList<>();
    }

    private static class Transaction {
        int id;
        int amount;
        String type;
        String memo;
        String reference;
        /** days from the stand-in's start (seed) */
        int days;
        long date;
    }

    private static class PayCode {
        Wallet wallet;
        int amount;
        String type;
        long expires;
        boolean used;
    }
}
