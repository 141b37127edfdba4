package ai.dordevik.anurasdk.error;

/** A complete list of errors that could occur. */

public enum AnuraError {
    /**
     * Codes are grouped by range: 0 to 2 general, 9000s sign-in, 9020s sign-up, 10000 signal
     * quality, 10100s licensing, 10200 network, 10300s DFX. Store and compare getErrorCode values,
     * not ordinals, which do not match the codes.
     */
    OK(0), /** Success. */
    ERROR(1), /** General error. */
    WARNING(2), /** General warning. */
    GENERAL_SIGNIN_ERROR(9000), /** General signin error. */
    PASSWORD_INVALID(9001), /** password used invalid. */
    USER_INVALID(9002), /** User invalid. */
    LOGIN_METHOD_NOT_SUPPORTED(9003), /** Login method not supported. */
    ACCOUNT_UNVERIFIED(9004), /** Account unverified. */
    EMAIL_NOT_FOUND(9005), /** Email not found. */
    USER_NOT_AUTHORIZED(9006), /** User not authorized. */
    GENERAL_SIGNUP_ERROR(9020), /** General signup error. */
    USER_ALREADY_EXISTS(9021), /** User already exists. */
    LOW_SNR(10000), /** SnR is low. */
    LICENSE_EXPIRED(10100), /** User License is expired. */
    LICENSE_TOKEN_EXPIRED(10101), /** User License token is expired. */
    LICENSE_MAX_KEYS_USED(10102), /** Max number of users in a license is reached. Additional users cannot be added to the license. */
    NETWORK_ERROR(10200), /** Network error. */
    DFX_GENERAL_ERROR(10300), /** General DFX error. */
    DFX_VALIDATION_ERROR(10301), /** DFX validation error. */
    DFX_DISCONNECTED_ERROR(10302), /** DFX SDK disconnected. */
    DFX_RESTRICTED_ACCESS_ERROR(10303); /** Server-side access restriction enabled. */

    /**
     * Fixed per constant when the enum is initialized.
     */
    private final int errorCode;

    AnuraError(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Get the code of the error.
     *
     * @return Error code.
     */
    public int getErrorCode() {
        return this.errorCode;
    }
};
