// Stand-in for the data store behind the credential toolkit's services (outside the app): the accounts
// an administrator provisioned, what each registration committed, and the digital courier's messages.
package com.jallatia.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CredentialStore {

    public static final class Account {
        public final String secureId;
        /** Handed to the user by the administrator; used up by the key commit of the registration. */
        public String registrationCode;
        public String passwordHash;
        public String passwordCrypt;
        public String passwordKeyCrypt;
        public List<String> challenges = new ArrayList<String>();
        public String challengeAnswerHash;
        public String signPkcs12;
        public String cipherPkcs12;
        public String signX509;
        public String cipherX509;
        public String keyPrincipal;
        public String keyAuthorityList;

        Account(String secureId) {
            this.secureId = secureId;
        }

        public boolean isRegistered() {
            return cipherPkcs12 != null;
        }
    }

    public static final class CourierMessage {
        public final int refId;
        public final String sender;
        public final List<String> recipients;

        CourierMessage(int refId, String sender, List<String> recipients) {
            this.refId = refId;
            this.sender = sender;
            this.recipients = recipients;
        }
    }

    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final List<CourierMessage> mMessages = new ArrayList<CourierMessage>();

    /** Provisions an account that may register with the given code. */
    public synchronized Account provision(String secureId, String registrationCode) {
        Account account = new Account(secureId);
        account.registrationCode = registrationCode;
        mAccounts.put(secureId.toLowerCase(), account);
        return account;
    }

    public synchronized Account get(String secureId) {
        return secureId == null ? null : mAccounts.get(secureId.toLowerCase());
    }

    synchronized CourierMessage addMessage(String sender, List<String> recipients) {
        CourierMessage message = new CourierMessage(mMessages.size() + 1, sender, recipients);
        mMessages.add(message);
        return message;
    }

    public synchronized List<CourierMessage> getMessages() {
        return new ArrayList<CourierMessage>(mMessages);
    }
}
