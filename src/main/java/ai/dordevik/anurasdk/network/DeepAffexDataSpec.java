package ai.dordevik.anurasdk.network;

import ai.dordevik.anurasdk.output.format.MessageUtils;

/** DeepAffexDataSpec contains a list of constants used to connect to the Deep Affex server. */

public class DeepAffexDataSpec {

    /**
     * These hosts are public and not final. Every getter below reads them at call time, so
     * assigning a new host redirects every endpoint built afterwards. DeepFXClient.connect reads
     * WS_SERVER on each call. No check is made on the assigned value.
     */
    public static String REST_SERVER = "https://api.vitals.example:9443";
    /**
     * Only getEndpointHistory uses this host. Every other REST endpoint is built on REST_SERVER.
     */
    public static String REST_HISTORY_SERVER = "https://dashboard.vitals.example";
    public static String WS_SERVER = "wss://api.vitals.example:9080";

    /**
     * Retrieve the REST endpoint to retrieve consent text.
     *
     * @return REST endpoint for the consents.
     */
    public static String getEndPointConsents() {
        // Each call uses a new builder, so concurrent callers share no buffer.
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/consents");
    }

    /**
     * Retrieve the REST endpoint to retrieve the forgot password.
     *
     * @return REST endpoint for the forgot password.
     */
    public static String getEndpointForgotPass() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/sendreset/mobile");
    }

    /**
     * Retrieve the REST endpoint for the user history.
     *
     * @return REST endpoint for the user history.
     */
    public static String getEndpointHistory() {
        StringBuilder result = new StringBuilder();
        // Built on REST_HISTORY_SERVER, so changing REST_SERVER alone does not move this endpoint.
        return MessageUtils.appendBoth(result, REST_HISTORY_SERVER, "/api/search/history");
    }

    /**
     * Retrieve the REST endpoint for the license expiration.
     *
     * @return REST endpoint for the license expiration.
     */
    public static String getEndpointLicenseExpire() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/auth");
    }

    /**
     * Retrieve the REST endpoint to retrieve login with code.
     *
     * @return REST endpoint for the login with code.
     */
    public static String getEndpointLoginWithCode() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/auth/code");
    }

    /**
     * Retrieve the REST endpoint to retrieve user meta.
     *
     * @return REST endpoint for the user meta.
     */
    public static String getEndpointMetaUser() {
        StringBuilder result = new StringBuilder();
        // Ends with a slash, so anything the caller appends goes straight after it without another
        // separator.
        return MessageUtils.appendBoth(result, REST_SERVER, "/meta/");
    }

    /**
     * Retrieve the REST endpoint for the organization.
     *
     * @return REST endpoint for the organization.
     */
    public static String getEndpointOrganization() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/organizations");
    }

    /**
     * Retrieve the REST endpoint for the organization license.
     *
     * @return REST endpoint for the organization license.
     */
    public static String getEndpointOrganizationsLicense() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/organizations/licenses");
    }

    /**
     * Retrieve the REST endpoint for the resend verification code.
     *
     * @return REST endpoint for the resend verification code.
     */
    public static String getEndpointResendVerification() {
        StringBuilder result = new StringBuilder();
        // Ends with a slash, so appended text follows it directly.
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/verificationcode/");
    }

    /**
     * Retrieve the Rest endpoint for the status.
     *
     * @return Rest endpoint for the status.
     */
    public static String getEndpointStatus() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/status");
    }

    /**
     * Retrieve the REST endpoint for the study.
     *
     * @return REST endpoint for the study.
     */
    public static String getEndpointStudy() {
        StringBuilder result = new StringBuilder();
        // Ends with a slash, unlike the study file path below, so appended text follows it
        // directly.
        return MessageUtils.appendBoth(result, REST_SERVER, "/studies/");
    }

    /**
     * Retrieve the REST endpoint for the studyfile.
     *
     * @return REST endpoint for the study file.
     */
    public static String getEndpointStudyFile() {
        StringBuilder result = new StringBuilder();
        // The study hash endpoint is this same path followed by "/hash".
        return MessageUtils.appendBoth(result, REST_SERVER, "/studies/sdkconfig");
    }

    /**
     * Retrieve the REST endpoint for the study hash.
     *
     * @return REST endpoint for the study hash.
     */
    public static String getEndpointStudyHash() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/studies/sdkconfig/hash");
    }


    /**
     * Retrieve the REST endpoint to retrieve user verify.
     *
     * @return REST endpoint for the user verification.
     */
    public static String getEndpointUserVerify() {
        StringBuilder result = new StringBuilder();
        // Ends with a slash, so appended text follows it directly.
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/verify/");
    }

    /**
     * Retrieve the REST endpoint to create user.
     *
     * @return REST endpoint for the users.
     */
    public static String getEndpointUsers() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users");
    }

    /**
     * Retrieve the REST endpoint for the user authorization.
     *
     * @return REST endpoint for the user authorization.
     */
    public static String getEndpointUsersAuth() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/auth");
    }

    /**
     * Retrieve the REST endpoint for the user profiles.
     *
     * @return REST endpoint for the user profiles.
     */
    public static String getEndpointUsersProfiles() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/profiles");
    }


    /**
     * Retrieve the REST endpoint to retrieve wx sso.
     *
     * @return REST endpoint for the sso login.
     */
    public static String getEndpointWXSso() {
        StringBuilder result = new StringBuilder();
        return MessageUtils.appendBoth(result, REST_SERVER, "/users/auth/sso");
    }
}
