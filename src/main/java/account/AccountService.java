package account;

import app.account.AccountRepository;

import java.util.Set;

/** The account checks of the sign-in form, as the form's listener calls them (AccountRepository). */
public final class AccountService {
    /** Server error codes that end the session (AccountRepository.knownErrors). */
    public static final Set<String> keys = AccountRepository.knownErrors;

    private AccountService() {
    }

    /** The Spanish message for a server or form error code (AccountRepository.errorMessage). */
    public static String getMessage(String code) {
        return AccountRepository.errorMessage(code);
    }
}
