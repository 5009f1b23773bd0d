package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All state of one stand-in server: accounts, sessions, transactions, device tokens, the mails
 * "sent" (password and PIN resets, verification links), pending email verifications, upgrade
 * requests, reserved tokens, the open bills (bills.tsv) and what was paid on them, the inquiries
 * waiting for their payment, the vouchers and tokens issued and the Finpay payment codes. Nothing
 * here is static (except the read-only region, product and payee lists), so each server instance
 * starts fresh from the seed files.
 *
 * The server calls every handler while holding this object's lock, so handlers can read and
 * change accounts and transactions without more locking. The methods are synchronized too, so
 * a test may call them from its own thread while the server is running.
 */
public final class Store {

    /** The seed file's columns, in any order; the header line names them. */
    static final List<String> COLUMNS = Arrays.asList("email", "password", "pin", "name", "phone", "type",
            "balance", "address", "cityId", "city", "provinceId", "province", "active", "whitelabel");

    private final Map<String, Account> accountsByEmail = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessionsByIdTmoney = new HashMap<String, Session>();
    private final List<Transaction> transactions = new ArrayList<Transaction>();
    private final Map<String, String> deviceTokensByImei = new LinkedHashMap<String, String>();
    private final List<String> resetMails = new ArrayList<String>();
    private final List<Mail> mails = new ArrayList<Mail>();
    /** Verification code -> email of the account it activates; a used code is removed. */
    private final Map<String, String> verificationCodes = new LinkedHashMap<String, String>();
    private final List<UpgradeRequest> upgradeRequests = new ArrayList<UpgradeRequest>();
    private final List<ReservedToken> reservedTokens = new ArrayList<ReservedToken>();
    private Regions regions;
    private List<Product> products;
    private List<Payee> payees;
    private List<Bill> bills;
    /** transactionID -> what its inquiry quoted, until (and after) its payment. */
    private final Map<String, Inquiry> inquiries = new HashMap<String, Inquiry>();
    private final List<Voucher> vouchers = new ArrayList<Voucher>();
    private final List<FinpayCode> finpayCodes = new ArrayList<FinpayCode>();
    private long finpayTtlMillis = 180L * 60L * 1000L;
    private final SecureRandom random = new SecureRandom();
    private long sessionTtlMillis = 60L * 60L * 1000L;
    private long reservedTokenTtlMillis = 30L * 60L * 1000L;
    private long lastTransactionNo = 0;

    // ---- seeding ----

    /** Reads accounts from a tab-separated file with a header line (see {@link #COLUMNS}). */
    public static Store fromTsv(InputStream in) throws IOException {
        Store store = new Store();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int lineNo = 0;
        Map<String, Integer> index = null;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (index == null) {
                index = new HashMap<String, Integer>();
                for (int i = 0; i < cells.length; i++) {
                    index.put(cells[i].trim(), i);
                }
                for (String column : COLUMNS) {
                    if (!index.containsKey(column)) {
                        throw new IOException("accounts file: header has no column '" + column + "'");
                    }
                }
                continue;
            }
            if (cells.length != index.size()) {
                throw new IOException("accounts file line " + lineNo + ": " + cells.length
                        + " cells, the header has " + index.size());
            }
            store.add(accountFrom(cells, index, lineNo));
        }
        return store;
    }

    private static Account accountFrom(String[] cells, Map<String, Integer> index, int lineNo)
            throws IOException {
        String type = cell(cells, index, "type");
        if (!Account.TYPE_BASIC.equals(type) && !Account.TYPE_FULL.equals(type)) {
            throw new IOException("accounts file line " + lineNo + ": type must be 1 or 2, not '" + type + "'");
        }
        long balance;
        try {
            balance = Long.parseLong(cell(cells, index, "balance"));
        } catch (NumberFormatException e) {
            throw new IOException("accounts file line " + lineNo + ": balance is not a whole number");
        }
        Account a = new Account(cell(cells, index, "email"), cell(cells, index, "password"),
                cell(cells, index, "pin"), cell(cells, index, "name"), cell(cells, index, "phone"),
                type, balance);
        a.address = cell(cells, index, "address");
        a.cityId = cell(cells, index, "cityId");
        a.city = cell(cells, index, "city");
        a.provinceId = cell(cells, index, "provinceId");
        a.province = cell(cells, index, "province");
        a.active = yes(cell(cells, index, "active"));
        a.whitelabel = yes(cell(cells, index, "whitelabel"));
        return a;
    }

    private static String cell(String[] cells, Map<String, Integer> index, String column) {
        return cells[index.get(column)].trim();
    }

    private static boolean yes(String value) {
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equals("1");
    }

    // ---- accounts ----

    public synchronized void add(Account account) {
        if (accountsByEmail.containsKey(account.email)) {
            throw new IllegalArgumentException("two accounts with email " + account.email);
        }
        accountsByEmail.put(account.email, account);
    }

    /** The account with this email (any case, spaces trimmed), or null. */
    public synchronized Account account(String email) {
        return accountsByEmail.get(Account.normalizeEmail(email));
    }

    public synchronized Account accountByIdTmoney(String idTmoney) {
        for (Account a : accountsByEmail.values()) {
            if (a.idTmoney.equals(idTmoney)) return a;
        }
        return null;
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account a : accountsByEmail.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    public synchronized Collection<Account> accounts() {
        return Collections.unmodifiableList(new ArrayList<Account>(accountsByEmail.values()));
    }

    // ---- sessions ----

    public synchronized void setSessionTtlMillis(long millis) {
        sessionTtlMillis = millis;
    }

    /** Starts a session with a fresh random token, replacing the account's previous one. */
    public synchronized Session signIn(Account account, String imei) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        Session session = new Session(account, token.toString(), System.currentTimeMillis() + sessionTtlMillis, imei);
        sessionsByIdTmoney.put(account.idTmoney, session);
        return session;
    }

    /**
     * The account of a live session matching all three values the app sends, or null when any
     * is missing, does not match, was replaced or signed out, or has expired.
     */
    public synchronized Account checkSession(String idTmoney, String idFusion, String token) {
        if (idTmoney == null || idFusion == null || token == null || token.isEmpty()) {
            return null;
        }
        Session session = sessionsByIdTmoney.get(idTmoney);
        if (session == null || !session.token.equals(token) || !session.account.idFusion.equals(idFusion)) {
            return null;
        }
        if (session.isExpired(System.currentTimeMillis())) {
            sessionsByIdTmoney.remove(idTmoney);
            return null;
        }
        return session.account;
    }

    /** The account's live session, or null. */
    public synchronized Session session(Account account) {
        return sessionsByIdTmoney.get(account.idTmoney);
    }

    /** Ends the account's session; true if there was one. */
    public synchronized boolean endSession(Account account) {
        return sessionsByIdTmoney.remove(account.idTmoney) != null;
    }

    // ---- transactions ----

    /** A new pending transaction of the account, already in the list, with fresh id and refNo. */
    public synchronized Transaction newTransaction(Account account) {
        lastTransactionNo++;
        String id = String.format("%012d", 100000000000L + lastTransactionNo);
        String refNo = String.format("REF%09d", lastTransactionNo);
        Transaction t = new Transaction(id, refNo, account, formatTime(System.currentTimeMillis()));
        transactions.add(t);
        return t;
    }

    public synchronized Transaction transaction(String id) {
        for (Transaction t : transactions) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    /** The account's transactions with this status (Transaction.STATUS_...), oldest first. */
    public synchronized List<Transaction> transactions(Account account, String status) {
        List<Transaction> mine = new ArrayList<Transaction>();
        for (Transaction t : transactions) {
            if (t.account == account && t.status.equals(status)) mine.add(t);
        }
        return mine;
    }

    /** The account's transactions, oldest first (inquiries not paid stay PENDING). */
    public synchronized List<Transaction> transactions(Account account) {
        List<Transaction> mine = new ArrayList<Transaction>();
        for (Transaction t : transactions) {
            if (t.account == account) mine.add(t);
        }
        return mine;
    }

    public synchronized List<Transaction> allTransactions() {
        return Collections.unmodifiableList(new ArrayList<Transaction>(transactions));
    }

    // ---- devices and mails ----

    public synchronized void recordDeviceToken(String imei, String token) {
        deviceTokensByImei.put(imei, token);
    }

    public synchronized String deviceToken(String imei) {
        return deviceTokensByImei.get(imei);
    }

    public synchronized void recordResetMail(String email) {
        resetMails.add(Account.normalizeEmail(email));
        recordMail(new Mail(email, Mail.KIND_PASSWORD_RESET, "Ubah password",
                "Klik link berikut untuk mengubah password akun Anda.", "", "",
                formatTime(System.currentTimeMillis())));
    }

    /** Emails a password-reset link was "sent" to, in order. */
    public synchronized List<String> resetMails() {
        return Collections.unmodifiableList(new ArrayList<String>(resetMails));
    }

    /** Adds a mail to the sent list. */
    public synchronized void recordMail(Mail mail) {
        mails.add(mail);
    }

    /** Every mail "sent", oldest first. */
    public synchronized List<Mail> mails() {
        return Collections.unmodifiableList(new ArrayList<Mail>(mails));
    }

    /** The mails "sent" to this email (any case), oldest first. */
    public synchronized List<Mail> mails(String email) {
        String to = Account.normalizeEmail(email);
        List<Mail> out = new ArrayList<Mail>();
        for (Mail m : mails) {
            if (m.to.equals(to)) out.add(m);
        }
        return out;
    }

    /** The newest mail of this kind (a Mail.KIND_ constant) sent to this email, or null. */
    public synchronized Mail lastMail(String email, String kind) {
        String to = Account.normalizeEmail(email);
        for (int i = mails.size() - 1; i >= 0; i--) {
            Mail m = mails.get(i);
            if (m.to.equals(to) && m.kind.equals(kind)) return m;
        }
        return null;
    }

    /**
     * The verification link of the newest sign-up mail to this email
     * ("https://api.payapp.example/aktivasi/CODE.html"), or null when none was sent.
     */
    public synchronized String verificationLink(String email) {
        Mail m = lastMail(email, Mail.KIND_VERIFICATION);
        return m == null ? null : m.link;
    }

    /** The PIN told by the newest PIN-reset mail to this email, or null when none was sent. */
    public synchronized String resetPin(String email) {
        Mail m = lastMail(email, Mail.KIND_PIN_RESET);
        return m == null ? null : m.pin;
    }

    // ---- sign-up and verification ----

    /** A fresh random 6-digit PIN, different from notThis (may be null). */
    public synchronized String newPin(String notThis) {
        String pin;
        do {
            pin = String.format("%06d", random.nextInt(1000000));
        } while (pin.equals(notThis));
        return pin;
    }

    /** A new unused verification code (24 upper-case hex digits) that activates the account. */
    public synchronized String newVerificationCode(Account account) {
        String code;
        do {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02X", b & 0xff));
            }
            code = out.toString();
        } while (verificationCodes.containsKey(code));
        verificationCodes.put(code, account.email);
        return code;
    }

    /**
     * Uses a verification code: the account it was made for, now active, or null when the code is
     * unknown or was already used (a code works once).
     */
    public synchronized Account useVerificationCode(String code) {
        String email = verificationCodes.remove(code == null ? "" : code.trim());
        if (email == null) return null;
        Account account = account(email);
        if (account == null) return null;
        account.active = true;
        return account;
    }

    /** The codes not yet used, each with the email it activates (for tests). */
    public synchronized Map<String, String> pendingVerificationCodes() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(verificationCodes));
    }

    // ---- upgrade requests ----

    public synchronized UpgradeRequest addUpgradeRequest(Account account, Request request) {
        UpgradeRequest r = new UpgradeRequest(account, request, formatTime(System.currentTimeMillis()));
        upgradeRequests.add(r);
        return r;
    }

    /** Every upgrade request, oldest first. */
    public synchronized List<UpgradeRequest> upgradeRequests() {
        return Collections.unmodifiableList(new ArrayList<UpgradeRequest>(upgradeRequests));
    }

    /** The newest upgrade request of the account with this email, or null. */
    public synchronized UpgradeRequest upgradeRequest(String email) {
        String key = Account.normalizeEmail(email);
        for (int i = upgradeRequests.size() - 1; i >= 0; i--) {
            if (upgradeRequests.get(i).account.email.equals(key)) return upgradeRequests.get(i);
        }
        return null;
    }

    /**
     * Approves the newest pending request of this email, as the back office would: the account
     * becomes type "2" with the request's address, city and province. False when none is pending.
     */
    public synchronized boolean approveUpgrade(String email) {
        UpgradeRequest r = upgradeRequest(email);
        if (r == null || !r.isPending()) return false;
        Account a = r.account;
        a.type = Account.TYPE_FULL;
        a.address = r.customerAddress;
        a.cityId = r.customerCityId;
        a.provinceId = r.customerProvinceId;
        Regions.Place city = regions().city(r.customerCityId);
        Regions.Place province = regions().province(r.customerProvinceId);
        a.city = city == null ? "" : city.name;
        a.province = province == null ? "" : province.name;
        r.status = UpgradeRequest.STATUS_APPROVED;
        return true;
    }

    // ---- reserved tokens ----

    public synchronized void setReservedTokenTtlMillis(long millis) {
        reservedTokenTtlMillis = millis;
    }

    /** Reserves a fresh 8-digit token code for the account, valid for the token lifetime (30 min). */
    public synchronized ReservedToken reserveToken(Account account) {
        String code;
        do {
            code = String.format("%08d", 10000000 + random.nextInt(90000000));
        } while (reservedToken(code) != null);
        long now = System.currentTimeMillis();
        ReservedToken t = new ReservedToken(code, account, now + reservedTokenTtlMillis, formatTime(now));
        reservedTokens.add(t);
        return t;
    }

    /** The token with this code, or null. */
    public synchronized ReservedToken reservedToken(String code) {
        for (ReservedToken t : reservedTokens) {
            if (t.code.equals(code)) return t;
        }
        return null;
    }

    /** The account's reserved tokens, oldest first. */
    public synchronized List<ReservedToken> reservedTokens(Account account) {
        List<ReservedToken> mine = new ArrayList<ReservedToken>();
        for (ReservedToken t : reservedTokens) {
            if (t.account == account) mine.add(t);
        }
        return mine;
    }

    /** Every reserved token, oldest first. */
    public synchronized List<ReservedToken> reservedTokens() {
        return Collections.unmodifiableList(new ArrayList<ReservedToken>(reservedTokens));
    }

    // ---- products, payees and bills ----

    /** The products: products.tsv unless a test set others. */
    public synchronized List<Product> products() {
        if (products == null) {
            products = Product.standard();
        }
        return products;
    }

    public synchronized void setProducts(List<Product> products) {
        this.products = Collections.unmodifiableList(new ArrayList<Product>(products));
    }

    /** The product with this code (trimmed), or null. */
    public synchronized Product product(String code) {
        String key = code == null ? "" : code.trim();
        for (Product p : products()) {
            if (p.code.equals(key)) return p;
        }
        return null;
    }

    /** The GO-PAY customers, bank accounts and meters: payees.tsv unless a test set others. */
    public synchronized List<Payee> payees() {
        if (payees == null) {
            payees = Payee.standard();
        }
        return payees;
    }

    public synchronized void setPayees(List<Payee> payees) {
        this.payees = Collections.unmodifiableList(new ArrayList<Payee>(payees));
    }

    /** The payee of this kind with this code and number (both trimmed), or null. */
    public synchronized Payee payee(String kind, String code, String number) {
        String c = code == null ? "" : code.trim();
        String n = number == null ? "" : number.trim();
        for (Payee p : payees()) {
            if (p.kind.equals(kind) && p.code.equals(c) && p.number.equals(n)) return p;
        }
        return null;
    }

    /** Every bill line, paid or not, in file order: this server's copy of bills.tsv unless a test set others. */
    public synchronized List<Bill> bills() {
        if (bills == null) {
            bills = Bill.standard();
        }
        return Collections.unmodifiableList(new ArrayList<Bill>(bills));
    }

    public synchronized void setBills(List<Bill> bills) {
        this.bills = new ArrayList<Bill>(bills);
    }

    /** The lines of this product and customer/bill number (both trimmed), paid or not, in file order. */
    public synchronized List<Bill> bills(String productCode, String number) {
        String c = productCode == null ? "" : productCode.trim();
        String n = number == null ? "" : number.trim();
        List<Bill> out = new ArrayList<Bill>();
        for (Bill b : bills()) {
            if (b.productCode.equals(c) && b.number.equals(n)) out.add(b);
        }
        return out;
    }

    /** True when the bill of this product and number exists and every line of it is paid. */
    public synchronized boolean isBillPaid(String productCode, String number) {
        List<Bill> lines = bills(productCode, number);
        for (Bill b : lines) {
            if (!b.isPaid()) return false;
        }
        return !lines.isEmpty();
    }

    // ---- inquiries, issued vouchers and tokens ----

    synchronized void remember(Inquiry inquiry) {
        inquiries.put(inquiry.transaction.id, inquiry);
    }

    synchronized Inquiry inquiry(String transactionId) {
        return inquiries.get(transactionId == null ? "" : transactionId.trim());
    }

    /**
     * Issues what the product hands out for this (paid) transaction: one value per entry of the
     * product's "issues" column, each unique among the vouchers issued so far.
     */
    public synchronized Voucher issueVoucher(Transaction transaction, Product product) {
        long now = System.currentTimeMillis();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : product.issues.entrySet()) {
            String value;
            do {
                value = generate(e.getValue(), now);
            } while (!e.getValue().startsWith("date") && issued(value));
            fields.put(e.getKey(), value);
        }
        Voucher v = new Voucher(transaction, product, fields, formatTime(now));
        vouchers.add(v);
        return v;
    }

    private boolean issued(String value) {
        for (Voucher v : vouchers) {
            if (v.fields.containsValue(value)) return true;
        }
        return false;
    }

    private String generate(String generator, long now) {
        if (generator.startsWith("digits")) {
            return digits(Integer.parseInt(generator.substring("digits".length())));
        }
        if (generator.equals("password")) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 8; i++) out.append(letters.charAt(random.nextInt(letters.length())));
            return out.toString();
        }
        if (generator.equals("username")) {
            return "wifi" + digits(8);
        }
        if (generator.equals("date")) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(now + 30L * 24L * 60L * 60L * 1000L));
        }
        if (generator.equals("datetime")) {
            return formatTime(now + 24L * 60L * 60L * 1000L);
        }
        throw new IllegalArgumentException("unknown generator '" + generator + "' in " + Product.FILE);
    }

    private String digits(int length) {
        StringBuilder out = new StringBuilder();
        out.append(1 + random.nextInt(9));
        while (out.length() < length) out.append(random.nextInt(10));
        return out.toString();
    }

    /** Every voucher and token issued, oldest first. */
    public synchronized List<Voucher> vouchers() {
        return Collections.unmodifiableList(new ArrayList<Voucher>(vouchers));
    }

    /** The account's vouchers and tokens, oldest first. */
    public synchronized List<Voucher> vouchers(Account account) {
        List<Voucher> mine = new ArrayList<Voucher>();
        for (Voucher v : vouchers) {
            if (v.account == account) mine.add(v);
        }
        return mine;
    }

    /** The voucher or token a transaction issued, or null. */
    public synchronized Voucher voucher(Transaction transaction) {
        for (Voucher v : vouchers) {
            if (v.transaction == transaction) return v;
        }
        return null;
    }

    // ---- Finpay payment codes ----

    public synchronized void setFinpayTtlMillis(long millis) {
        finpayTtlMillis = millis;
    }

    public synchronized long finpayTtlMillis() {
        return finpayTtlMillis;
    }

    /** A fresh 12-digit payment code for topping up the account by amount (180 minutes by default). */
    public synchronized FinpayCode newFinpayCode(Account account, long amount) {
        String code;
        do {
            code = digits(12);
        } while (finpayCode(code) != null);
        long now = System.currentTimeMillis();
        FinpayCode f = new FinpayCode(code, account, amount, formatTime(now), now + finpayTtlMillis);
        finpayCodes.add(f);
        return f;
    }

    /** The payment code with these digits, or null. */
    public synchronized FinpayCode finpayCode(String code) {
        for (FinpayCode f : finpayCodes) {
            if (f.code.equals(code)) return f;
        }
        return null;
    }

    /** The account's payment codes, oldest first. */
    public synchronized List<FinpayCode> finpayCodes(Account account) {
        List<FinpayCode> mine = new ArrayList<FinpayCode>();
        for (FinpayCode f : finpayCodes) {
            if (f.account == account) mine.add(f);
        }
        return mine;
    }

    /** Every payment code, oldest first. */
    public synchronized List<FinpayCode> finpayCodes() {
        return Collections.unmodifiableList(new ArrayList<FinpayCode>(finpayCodes));
    }

    // ---- regions ----

    /** The provinces and cities: regions.tsv unless a test set others. */
    public synchronized Regions regions() {
        if (regions == null) {
            regions = Regions.standard();
        }
        return regions;
    }

    public synchronized void setRegions(Regions regions) {
        this.regions = regions;
    }

    // ---- helpers ----

    /** "yyyy-MM-dd HH:mm:ss" in the machine's time zone. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    // ---- cash-withdrawal receiver codes and QR user API keys ----

    private final Set<String> receiverCodes = new HashSet<String>();
    private final Map<String, String> userApiKeysByIdTmoney = new HashMap<String, String>();

    /** A fresh 6-digit code with which the cash of a paid withdrawal is collected. */
    public synchronized String newReceiverCode() {
        String code;
        do {
            code = digits(6);
        } while (!receiverCodes.add(code));
        return code;
    }

    /** The account's QR user API key, or null when none was issued. */
    public synchronized String userApiKey(Account account) {
        return userApiKeysByIdTmoney.get(account.idTmoney);
    }

    /** Issues the account's QR user API key (32 hex digits). */
    public synchronized String newUserApiKey(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b & 0xff));
        }
        userApiKeysByIdTmoney.put(account.idTmoney, key.toString());
        return key.toString();
    }
}
