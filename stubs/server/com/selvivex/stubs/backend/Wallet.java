/*
 * Backend stand-in, the wallet (WalletService /wallet/*): opening the wallet member and verifying its phone, the
 * balance and its records, bank cards (card BIN lookup, bind with an SMS code, default, unbind) and withdrawal
 * orders. The card BIN table and the fee rates start empty; tests add rows. What the user info shows of the wallet
 * (thirdPlatformUserDTO, kept in Profiles.thirdPlatformUsers) follows opening and verifying here; its contractNo is made
 * on the signing web page, which is not served here, so only a test sets it. Money moves only through a trade in
 * Payments that a test marked paid; nothing here sets one paid.
 */
package com.selvivex.stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Wallet {

    /** The wallet of one user. */
    public static class Account {
        /** Created by /wallet/add. */
        public boolean member;
        /** 1 once the account phone was verified with the code sent to it. */
        public int authStatus;
        public double balance;
        public final List<Card> cards = Collections.synchronizedList(new ArrayList<>());
        public String defaultCardId;
        /** Records {walletRecordId, amount, createTime (s), recordChannel, recordType}, newest first. */
        public final List<Map<String, Object>> records = Collections.synchronizedList(new ArrayList<>());

        public Card card(String id) {
            synchronized (cards) {
                for (Card card : cards) if (card.id.equals(id)) return card;
            }
            return null;
        }

        /** Adds a record of money that moved: recordType 0 withdrawal, 1 top-up, 2 order income, 3 spending. */
        public void record(double amount, int channel, int type) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("walletRecordId", "WR" + ids.incrementAndGet());
            record.put("amount", amount);
            record.put("createTime", System.currentTimeMillis() / 1000);
            record.put("recordChannel", channel);
            record.put("recordType", type);
            records.add(0, record);
        }
    }

    /** A bound bank card: the full number stays here, the app sees it masked. */
    public static class Card {
        public final String id, number, bankName, phone, holder, idCard;
        public final int cardType;

        Card(String id, String number, String bankName, int cardType, String phone, String holder, String idCard) {
            this.id = id;
            this.number = number;
            this.bankName = bankName;
            this.cardType = cardType;
            this.phone = phone;
            this.holder = holder;
            this.idCard = idCard;
        }

        String masked() {
            return number.substring(0, 4) + "****" + number.substring(number.length() - 4);
        }
    }

    /** A card BIN (first digits of a card number): its bank and card type (1 debit, 2 credit). */
    public static class Bin {
        public final String bankName;
        public final int cardType;

        public Bin(String bankName, int cardType) {
            this.bankName = bankName;
            this.cardType = cardType;
        }
    }

    /** Wallets by user id. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Card BINs the bank side knows, by prefix. */
    public static final Map<String, Bin> bins = new ConcurrentHashMap<>();
    /** Fee rates by tradeType (3 withdrawal). */
    public static final Map<Integer, Double> feeRates = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone (what a person would read on the phone). */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Card binds waiting for their SMS code, by tranceNum. */
    private static final Map<String, Card> pendingCards = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    static final AtomicLong ids = new AtomicLong(70000);

    public static Account account(String userId) {
        return accounts.computeIfAbsent(userId, id -> new Account());
    }

    public static String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Sends a new SMS code to a phone. */
    static String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        return code;
    }

    /** The user info's thirdPlatformUserDTO {authStatus, contractNo} of a user, made when the wallet member is. */
    private static Map<String, Object> thirdPlatformUser(String userId) {
        return Profiles.get().thirdPlatformUsers.computeIfAbsent(userId, id -> {
            Map<String, Object> dto = Collections.synchronizedMap(new LinkedHashMap<>());
            dto.put("authStatus", 0);
            return dto;
        });
    }

    /** A card bound before the test, as after a bind with its SMS code; the first card becomes the default. */
    public static Card addCard(String userId, String number, String bankName, int cardType, String phone) {
        return add(account(userId), new Card("C" + ids.incrementAndGet(), number, bankName, cardType, phone, null, null));
    }

    private static Card add(Account account, Card card) {
        account.cards.add(card);
        if (account.defaultCardId == null) account.defaultCardId = card.id;
        return card;
    }

    /** The wallet of the caller, which must be open (member created and phone verified). */
    static Account open(Backend backend, Backend.Call call) {
        Account account = account(backend.accounts.current(call).id);
        if (!account.member || account.authStatus != 1) throw new Backend.ApiError(1, "请先开通钱包");
        return account;
    }

    static Card card(Account account, String cardId) {
        Card card = cardId == null ? null : account.card(cardId);
        if (card == null) throw new Backend.ApiError(1, "银行卡不存在");
        return card;
    }

    static double amount(Backend.Call call, String name) {
        double amount;
        try {
            amount = Double.parseDouble(call.required(name));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(1, "金额格式不正确");
        }
        if (!(amount > 0)) throw new Backend.ApiError(1, "金额必须大于0");
        return amount;
    }

    private static void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Backend.ApiError(1, "验证码错误");
        codes.remove(phone);
    }

    private static Map<String, Object> cardBean(Card card) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("bankCardId", card.id);
        bean.put("bankName", card.bankName);
        bean.put("bankCardNo", card.masked());
        bean.put("phone", card.phone);
        return bean;
    }

    private static Bin bin(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) throw new Backend.ApiError(1, "银行卡号格式不正确");
        for (int n = 8; n >= 4; n--) {
            Bin bin = bins.get(cardNo.substring(0, n));
            if (bin != null) return bin;
        }
        throw new Backend.ApiError(1, "暂不支持该银行卡");
    }

    static void register(Backend backend) {
        backend.route("POST", "/wallet/add", call -> {
            String userId = backend.accounts.current(call).id;
            account(userId).member = true;
            thirdPlatformUser(userId);
            return null;
        });
        backend.route("POST", "/wallet/send/code", call -> {
            Accounts.User user = backend.accounts.current(call);
            if (!account(user.id).member) throw new Backend.ApiError(1, "请先开通钱包");
            sendCode(user.phone);
            return null;
        });
        backend.route("POST", "/wallet/phoneRealName/bindValidate", call -> {
            Accounts.User user = backend.accounts.current(call);
            if (!user.id.equals(call.param("userId"))) throw new Backend.ApiError(1, "用户不一致");
            Account account = account(user.id);
            if (!account.member) throw new Backend.ApiError(1, "请先开通钱包");
            checkCode(user.phone, call.param("verificationCode"));
            account.authStatus = 1;
            thirdPlatformUser(user.id).put("authStatus", 1);
            return null;
        });
        backend.route("POST", "/wallet/balance", call -> open(backend, call).balance);
        backend.route("POST", "/wallet/withdraw/can/amount", call -> open(backend, call).balance);
        backend.route("POST", "/wallet/rate/fee", call -> {
            backend.accounts.current(call);
            Map<String, Object> fee = new LinkedHashMap<>();
            fee.put("rate", feeRates.getOrDefault(Integer.parseInt(call.required("tradeType")), 0.0));
            return fee;
        });
        backend.route("POST", "/wallet/record/details", call -> {
            Account account = open(backend, call);
            int pageNum = Integer.parseInt(call.required("pageNum"));
            int pageSize = Integer.parseInt(call.required("pageSize"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (account.records) {
                for (int i = (pageNum - 1) * pageSize; i < Math.min(pageNum * pageSize, account.records.size()); i++) {
                    list.add(account.records.get(i));
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            return page;
        });
        backend.route("POST", "/wallet/bankCard/list/get", call -> {
            Account account = open(backend, call);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (account.cards) {
                for (Card card : account.cards) list.add(cardBean(card));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bankCardVOList", list);
            return data;
        });
        backend.route("POST", "/wallet/bankCard/default/get", call -> {
            Account account = open(backend, call);
            Card card = account.defaultCardId == null ? null : account.card(account.defaultCardId);
            Map<String, Object> data = new LinkedHashMap<>();
            if (card != null) {
                data.put("bankCardId", card.id);
                data.put("bankName", card.bankName);
                data.put("bankNo", card.masked());
                data.put("phone", card.phone);
            }
            return data;
        });
        backend.route("POST", "/wallet/bankCard/default/update", call -> {
            Account account = open(backend, call);
            account.defaultCardId = card(account, call.param("bankCardId")).id;
            return null;
        });
        backend.route("POST", "/wallet/bankCard/status/update", call -> {
            Account account = open(backend, call);
            Card card = card(account, call.param("bankCardId"));
            account.cards.remove(card);
            if (card.id.equals(account.defaultCardId)) {
                account.defaultCardId = account.cards.isEmpty() ? null : account.cards.get(0).id;
            }
            return null;
        });
        backend.route("POST", "/wallet/cardBin/get", call -> {
            backend.accounts.current(call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cardType", bin(call.param("cardNo")).cardType);
            return data;
        });
        backend.route("POST", "/wallet/bankCard/add", call -> {
            open(backend, call);
            String number = call.param("bankNo");
            Bin bin = bin(number);
            String phone = call.required("phone");
            if (!phone.matches("1\\d{10}")) throw new Backend.ApiError(1, "银行预留手机号格式不正确");
            String idCard = call.required("idCard");
            if (!idCard.matches("\\d{17}[\\dXx]")) throw new Backend.ApiError(1, "身份证号格式不正确");
            if (bin.cardType != 1 && (isBlank(call.param("validate")) || isBlank(call.param("cvv2")))) {
                throw new Backend.ApiError(1, "信用卡需填写有效期和CVV2");
            }
            String tranceNum = "T" + ids.incrementAndGet();
            pendingCards.put(tranceNum, new Card("C" + ids.incrementAndGet(), number, bin.bankName, bin.cardType,
                    phone, call.required("userName"), idCard));
            sendCode(phone);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bankName", bin.bankName);
            data.put("cardType", String.valueOf(bin.cardType));
            data.put("tranceNum", tranceNum);
            return backend.gson.toJson(data);
        });
        backend.route("POST", "/wallet/bankCard/add/confirm", call -> {
            Account account = open(backend, call);
            Card card = pendingCards.get(call.required("tranceNum"));
            if (card == null || !card.number.equals(call.param("bankNo")) || !card.phone.equals(call.param("phone"))) {
                throw new Backend.ApiError(1, "绑卡申请不存在");
            }
            checkCode(card.phone, call.param("verificationCode"));
            pendingCards.remove(call.param("tranceNum"));
            add(account, card);
            return null;
        });
        backend.route("POST", "/wallet/withdraw/add", call -> {
            Account account = open(backend, call);
            double amount = amount(call, "recordAmount");
            Card card = card(account, call.param("withdrawBankCardId"));
            if (amount > account.balance) throw new Backend.ApiError(1, "可提现金额不足");
            Payments.Trade trade = Payments.open(backend.accounts.current(call), 3, 0, null, 5, amount, card);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bizOrderNo", trade.bizOrderNo);
            data.put("tradeNo", trade.tradeNo);
            return data;
        });
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
