/*
 * Wraps the backend REST calls behind one shared object: each public method builds a parameter
 * map, path or query string and hands it to the HttpClient singleton with an action code that
 * names the request. Responses do not come back from these methods. They reach the single
 * registered Listener through the HttpClient callback installed in the constructor, so callers
 * branch on the action code in onResult. Callers should call setListener before issuing requests;
 * until then, results and errors are dropped by the null checks in that callback.
 */
package ai.dordevik.anurasdk.network;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class RestClient {

    /**
     * Action codes passed to HttpClient with each request so listeners can tell responses apart in
     * onResult; keep the values distinct, since a duplicate would make two requests
     * indistinguishable to the Listener.
     */
    public static final int ACTION_STATUS = 100;
    public static final int ACTION_GET_USER = 203;
    public static final int ACTION_UPDATE_PHONE = 204;
    public static final int ACTION_GET_ORGANIZATION = 700;
    public static final int ACTION_GET_ORGANIZATION_LOGO = 706;
    public static final int ACTION_GET_NOTE_USER = 300;
    public static final int ACTION_GET_META_USER = 301;
    public static final int ACTION_UPDATE_NOTE_USER = 302;
    public static final int ACTION_UPDATE_META_USER = 303;
    public static final int ACTION_CREATE_USER_PROFILE = 400;
    public static final int ACTION_LIST_PROFILES = 402;
    public static final int ACTION_REGISTER_LICENSE = 705;
    public static final int ACTION_GET_HISTORY = 1000;

    public static final int ACTION_LOGIN = 201;
    public static final int ACTION_REQUEST_LOGIN_CODE = 202;
    public static final int ACTION_CREATE_USER = 205;
    public static final int ACTION_LOGOUT = 206;
    public static final int ACTION_RESEND_CODE = 207;
    public static final int ACTION_UPDATE_USER = 208;
    public static final int ACTION_FORGOT_PASS = 209;
    public static final int ACTION_RESET_PASS = 210;
    public static final int ACTION_LOGIN_WITH_CODE = 211;
    public static final int ACTION_VERIFY_USER = 305;
    public static final int ACTION_UPDATE_QUESTIONNAIRE = 306;
    public static final int ACTION_WECHAT_SSO = 307;

    public static final int ACTION_GET_STUDY = 804;
    public static final int ACTION_GET_STUDY_FILE = 805;
    public static final int ACTION_GET_STUDY_HASH = 806;
    public static final int ACTION_EXPIRE_LICENSE = 702;

    public static final int ACTION_CREATE_GUEST_PROFILE = 408;

    public static final int ACTION_SEND_CONSENT = 900;
    public static final int ACTION_GET_CONSENT = 901;
    public static final int ACTION_WITHDRAW_CONSENT = 902;
    public static final int ACTION_UPDATE_CONSENT = 903;
    /**
     * Fixed values sent by registerLicense as DeviceTypeID and Identifier; callers cannot override
     * them.
     */
    private static final String LICENSE_DEVICE_TYPE_ID = "ANDROID_PHONE";
    private static final String LICENSE_IDENTIFIER = "DFXCLIENT";
    private static RestClient instance;
    private static final String TAG = RestClient.class.getSimpleName();

    /**
     * Single receiver for all results and errors; setListener replaces it, and null silently drops
     * every callback.
     */
    private Listener listener;

    public interface Listener {
        void onError(String jsonString, int errorCode);

        /**
         * Extended error callback that also carries the application action code; the empty default
         * lets implementers override only the two-argument form.
         */
        default void onError(String jsonString, int receivedErrorCode, int appActCode) {
            // Default implementation
        }

        void onResult(int actionCode, String jsonString);

    }

    /**
     * Lazily creates the shared instance on first call; every later call returns that same object,
     * so there is only one Listener slot and one HttpClient callback per process.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    /**
     * Registers itself as HttpClient's listener, so constructing a second RestClient would replace
     * this forwarding with a new one.
     */
    protected RestClient() {
        HttpClient.getInstance().setListener(new HttpClient.Listener() {
            @Override
            public void onError(int receivedErrorCode, String jsonString, int appActCode) {
                // Both error overloads are called in this order, so a listener that implements
                // both receives each error twice, once without and once with the app action code.
                if (listener != null) {
                    listener.onError(jsonString, receivedErrorCode);
                    listener.onError(jsonString, receivedErrorCode, appActCode);
                }
            }

            @Override
            public void onResult(int actionCode, String jsonString) {
                if (listener != null) {
                    listener.onResult(actionCode, jsonString);
                }
            }
        });
    }



    public void getStatus() {
        HttpClient.getInstance().get(ACTION_STATUS, DeepAffexDataSpec.getEndpointStatus(), null);
    }

    public void getOrganization(String authCode) {
        HttpClient.getInstance().get(ACTION_GET_ORGANIZATION, DeepAffexDataSpec.getEndpointOrganization(), authCode);
    }

    /**
     * The same value is sent under both Email and PhoneNumber, so the server receives it in both
     * fields regardless of what the value actually is.
     */
    public void forgotPassword(String authCode, String value, String type) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Email", value);

        params.put("PhoneNumber", value);

        HttpClient.getInstance().patch(ACTION_FORGOT_PASS, DeepAffexDataSpec.getEndpointForgotPass(), params, authCode);
    }

    /**
     * Registration is sent with a null auth code, so it can run before any login; the two fixed
     * constants are added alongside the caller's key, name and version.
     */
    public void registerLicense(String name, String version, String licenseKey) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Key", licenseKey);

        params.put("DeviceTypeID", LICENSE_DEVICE_TYPE_ID);

        params.put("Name", name);

        params.put("Identifier", LICENSE_IDENTIFIER);

        params.put("Version",version);

        HttpClient.getInstance().post(ACTION_REGISTER_LICENSE, DeepAffexDataSpec.getEndpointOrganizationsLicense(), params, null);
    }

    public void getLicenseStatus(String authCode) {
        HttpClient.getInstance().get(ACTION_EXPIRE_LICENSE, DeepAffexDataSpec.getEndpointLicenseExpire(), authCode);
    }

    public void getLogo(Context context, String orgId, String authCode) {
        // Builds the path as organization endpoint + "/" + orgId + "/logo"; this is the only
        // request here that passes a Context to HttpClient.
        HttpClient.getInstance().get(context, ACTION_GET_ORGANIZATION_LOGO, DeepAffexDataSpec.getEndpointOrganization() + "/" + orgId + "/logo", authCode);
    }

    public void getStudy(String authCode, String id) {
        String endpoint = DeepAffexDataSpec.getEndpointStudy();
        // The id is appended directly with no "/" inserted, unlike getLogo and requestLoginCode,
        // so the separator must come from the endpoint string itself.
        HttpClient.getInstance().get(ACTION_GET_STUDY, endpoint + id, authCode);
    }

    /**
     * Hash and file requests send an identical StudyID/SDKID body to different endpoints under
     * different action codes.
     */
    public void getHash(String authCode, String id, String guid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("StudyID", id);
        params.put("SDKID", guid);
        HttpClient.getInstance().post(ACTION_GET_STUDY_HASH, DeepAffexDataSpec.getEndpointStudyHash(), params, authCode);
    }

    public void getStudyFile(String authCode, String id, String guid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("StudyID", id);
        params.put("SDKID", guid);
        HttpClient.getInstance().post(ACTION_GET_STUDY_FILE, DeepAffexDataSpec.getEndpointStudyFile(), params, authCode);
    }

    public void createGuestProfile(String name, String authCode) {
        HashMap<String, String> params = new HashMap<>();
        // Name is fixed to "guest" and the caller's name argument is sent as Email;
        // createUserProfile does the same with "user", and both use the same profiles endpoint.
        params.put("Name", "guest");
        params.put("Email", name);
        HttpClient.getInstance().post(ACTION_CREATE_GUEST_PROFILE, DeepAffexDataSpec.getEndpointUsersProfiles(), params, authCode);
    }
    public void createUserProfile(String name, String authCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Name", "user");

        params.put("Email", name);

        HttpClient.getInstance().post(ACTION_CREATE_USER_PROFILE, DeepAffexDataSpec.getEndpointUsersProfiles(), params, authCode);
    }

    public void listProfiles(String authCode) {
        HttpClient.getInstance().get(ACTION_LIST_PROFILES, DeepAffexDataSpec.getEndpointUsersProfiles(), authCode);
    }

    public void requestLoginCode(String authCode, String phone, String orgKey) {
        // The org key and phone number become path segments, as endpoint + "/" + orgKey + "/" +
        // phone; neither value is URL-encoded here.
        HttpClient.getInstance().get(ACTION_REQUEST_LOGIN_CODE, DeepAffexDataSpec.getEndpointLoginWithCode() + "/" + orgKey + "/" + phone, authCode);
    }

    public void loginWithCode(String phoneNumber, String loginCode, String orgKey, String authCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("PhoneNumber", phoneNumber);

        params.put("LoginCode", loginCode);

        params.put("OrgKey", orgKey);

        HttpClient.getInstance().post(ACTION_LOGIN_WITH_CODE, DeepAffexDataSpec.getEndpointLoginWithCode(), params, authCode);
    }

    /**
     * Email and phone are both put into the body; HashMap accepts null values, so a caller may
     * pass either one as null.
     */
    public void login(String email, String phoneNumber, String password, String authCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Password", password);

        params.put("Email", email);

        params.put("PhoneNumber", phoneNumber);

        HttpClient.getInstance().post(ACTION_LOGIN, DeepAffexDataSpec.getEndpointUsersAuth(), params, authCode);
    }

    public void logout(String authCode) {
        HttpClient.getInstance().delete(ACTION_LOGOUT, DeepAffexDataSpec.getEndpointUsersAuth(), authCode);
    }


    public void createUser(String firstName, String lastName, String email, String phoneNumber, String password, String gender, String dob, String authCode) {
        HashMap<String, String> params = new HashMap<>();

        params.put("DateOfBirth", dob);

        params.put("Gender", gender);

        params.put("Password", password);

        params.put("Email", email);

        params.put("PhoneNumber", phoneNumber);

        params.put("LastName", lastName);

        params.put("FirstName", firstName);

        // RoleID is always set to a fixed role; callers cannot choose it.
        params.put("RoleID", "NURA_APP_USER");

        HttpClient.getInstance().post(ACTION_CREATE_USER, DeepAffexDataSpec.getEndpointUsers(), params, authCode);
    }

    /**
     * Sends the caller's map unchanged; it shares ACTION_UPDATE_USER and the users endpoint with
     * the field-based overload below, so listeners cannot tell the two apart.
     */
    public void updateUser(HashMap<String, String> params, String authCode) {
        HttpClient.getInstance().patch(ACTION_UPDATE_USER, DeepAffexDataSpec.getEndpointUsers(), params, authCode);
    }

    public void verifyUser(String code, String id, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("VerificationCode", code);
        params.put("ID", id);
        HttpClient.getInstance().post(ACTION_VERIFY_USER, DeepAffexDataSpec.getEndpointUserVerify(), params, token);
    }

    public void wechatLogin(String ssoCode, String token) {
        HashMap<String, String> params = new HashMap<>();
        String loginWechat = "WeChat";
        params.put("Provider", loginWechat);
        params.put("Code", ssoCode);
        HttpClient.getInstance().post(ACTION_WECHAT_SSO, DeepAffexDataSpec.getEndpointWXSso(), params, token);

    }

    public void getUser(String authCode) {
        HttpClient.getInstance().get(ACTION_GET_USER, DeepAffexDataSpec.getEndpointUsers(), authCode);
    }

    public void updatePhone(String authCode, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("PhoneNumber", phone);
        HttpClient.getInstance().patch(ACTION_UPDATE_PHONE, DeepAffexDataSpec.getEndpointUsers(), params, authCode);
    }

    public void updateUser(String authCode, String gender, String dob, String height, String weight, String email) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Gender", gender);

        params.put("DateOfBirth", dob);

        params.put("HeightCm", height);

        params.put("WeightKg", weight);

        params.put("Email", email);

        HttpClient.getInstance().patch(ACTION_UPDATE_USER, DeepAffexDataSpec.getEndpointUsers(), params, authCode);
    }

    public void getVerificationCode(String authCode, String id) {
        HttpClient.getInstance().get(ACTION_RESEND_CODE, DeepAffexDataSpec.getEndpointResendVerification() + id, authCode);
    }

    /**
     * The meta-user endpoint + id is shared by the get/update note, meta-user and questionnaire
     * calls; only the action code separates their responses.
     */
    public void getMUser(String authCode, String id) {
        HttpClient.getInstance().get(ACTION_GET_META_USER, DeepAffexDataSpec.getEndpointMetaUser() + id, authCode);
    }

    public void updateMUser(String authCode, String id, String height, String weight) {
        HashMap<String, String> params = new HashMap<>();

        // Unlike updateUser, which uses HeightCm/WeightKg, these keys are lowercase height and
        // weight.
        params.put("height", height);

        params.put("weight", weight);

        HttpClient.getInstance().patch(ACTION_UPDATE_META_USER, DeepAffexDataSpec.getEndpointMetaUser() + id, params, authCode);
    }

    public void updateQuestionnaire(String authCode, String id, String smoking, String diabetes
            , String antihypertensive, String BPMedication) {
        HashMap<String, String> params = new HashMap<>();

        params.put("smoking", smoking);

        params.put("diabetes", diabetes);

        params.put("antihypertensive", antihypertensive);

        params.put("bloodPressureMedication", BPMedication);

        AnuLogUtil.d(TAG, "Questionnaire Params: " + params);

        HttpClient.getInstance().patch(ACTION_UPDATE_QUESTIONNAIRE, DeepAffexDataSpec.getEndpointMetaUser() + id, params, authCode);
    }

    /**
     * Builds a fixed prefix of limit=1000, timestamp descending, and the given offset, then
     * appends each optional filter only when set. Dates count as set when greater than zero; the
     * string ids count as set when non-null and non-empty. For example, offset 0, fromDate 0,
     * toDate 5 and studyId "s1" give
     * "?limit=1000&orderBy=timestamp&order=desc&offset=0&dateTo=5&studyId=s1". Values are
     * concatenated without URL encoding.
     */
    public void getMeasurementHistory(String authCode, int offset, long fromDate, long toDate, String studyId, String orgID, String profileID ) {
        String endpoint = DeepAffexDataSpec.getEndpointHistory();

        String params = "?";

        String limit = "limit="+1000;

        String orderBy = "orderBy=timestamp";

        String order = "order=desc";

        String offs = "offset="+offset;

        params += (limit +"&"+ orderBy + "&"+order +"&"+ offs);

        if(fromDate > 0){
            params +=  "&dateFrom="+fromDate;
        }

        if(toDate > 0){
            params +=  "&dateTo="+toDate;
        }

        if (!TextUtils.isEmpty(studyId)) {
            params += "&studyId=" + studyId;
        }

        if(!TextUtils.isEmpty(orgID)){
            params +=  "&orgId=" + orgID;
        }

        if(!TextUtils.isEmpty(profileID)){
            params +=  "&profileId=" + profileID;
        }

        HttpClient.getInstance().get(ACTION_GET_HISTORY, endpoint + params, authCode);
    }

    // Consent

    public void sendConsent(String authCode, HashMap<String, String> params)
    {
        // params.toString() is evaluated for the log line, so params must be non-null or this
        // throws before the request is sent; the same holds for withdrawConsent and updateConsent.
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("consent").append(params.toString()).toString());
        HttpClient.getInstance().post(ACTION_SEND_CONSENT, DeepAffexDataSpec.getEndPointConsents(), params, authCode);
    }

    public void getConsent(String authCode, String consentId)
    {
        // Produces "?user_id=" + consentId on the consents endpoint; a null id becomes the text
        // "null" through string concatenation.
        String params ="?";
        String id = "user_id="+consentId;
        params += id;
        HttpClient.getInstance().get(ACTION_GET_CONSENT, DeepAffexDataSpec.getEndPointConsents() + params, authCode);
    }

    public void withdrawConsent(String authCode, HashMap<String, String> params)
    {
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("consent").append(params.toString()).toString());
        // Withdraw and update use the same PATCH endpoint and differ only in action code, so
        // whatever distinguishes them for the server must be in params.
        HttpClient.getInstance().patch(ACTION_WITHDRAW_CONSENT, DeepAffexDataSpec.getEndPointConsents(), params, authCode);
    }

    public void updateConsent(String authCode, HashMap<String, String> params)
    {
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("consent").append(params.toString()).toString());
        HttpClient.getInstance().patch(ACTION_UPDATE_CONSENT, DeepAffexDataSpec.getEndPointConsents(), params, authCode);
    }

    public void updateQuestionnaire(HashMap<String, String> params, String authCode, String userID)
    {
        HttpClient.getInstance().patch(ACTION_UPDATE_QUESTIONNAIRE, DeepAffexDataSpec.getEndpointMetaUser() + userID, params, authCode);
    }

    public void updateNote(String authCode, String id, String note) {
        HashMap<String, String> params = new HashMap<>();

        params.put("Note", note);

        HttpClient.getInstance().patch(ACTION_UPDATE_NOTE_USER, DeepAffexDataSpec.getEndpointMetaUser() + id, params, authCode);
    }

    public void getNote(String authCode, String id) {
        HttpClient.getInstance().get(ACTION_GET_NOTE_USER, DeepAffexDataSpec.getEndpointMetaUser() + id, authCode);
    }

    /**
     * Replaces any previous listener; only one receives callbacks at a time.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
