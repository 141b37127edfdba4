package ai.dordevik.anurasdk.network;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.Helpers;
import ai.dordevik.dfx.General;
import ai.dordevik.dfx.Measurements;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class implements the interaction with Deep Affex server using Web Socket protocol.
 * Each request sent is made of:
 * <ul>
 * <li>the action code followed by a space</li>
 * <li>a 10-digit request identifier</li>
 * <li>the serialized protobuf message</li>
 * </ul>
 */

@SuppressWarnings("unused")
public class DeepFXClient implements WebSockClient.Listener {
    /**
     * The explicit values are what go on the wire, not the ordinals. Reordering constants changes
     * nothing, but changing a value changes every request of that kind.
     */
    public enum Action {
        Status(100),
        CreateUser(200),
        Login(201),
        Logout(205),
        Verify(300),
        CreateUserProfile(400),
        ListProfile(402),
        RetrieveMeasurement(500),
        ListMeasurements(501),
        CreateMeasurements(504),
        SubscribeMeasurementsResults(510),
        MeasurementsData(506),
        StudiesList(805);

        private final int value;

        Action(final int value) {
            this.value = value;
        }

        public byte[] toByteArray() {
            // The code followed by one space. For example, CreateMeasurements gives the four bytes
            // "504 ".
            return (this.value + " ").getBytes(Charset.forName("UTF-8"));
        }

        public int value() {
            return this.value;
        }
    }

    /** Listener interface for the events of the Deep Affex client. */
    public interface Listener {
        /**
         * Callback when DFX client is connected.
         */
        void onDfxConnect();

        /**
         * Callback when DFX client is disconnected.
         * @param code Close code.
         * @param reason String of close reason.
         * @param remote Whether the connection was closed by the remote side.
         */
        void onDfxDisconnect(int code, String reason, boolean remote);

        /**
         * Callback when DFX client encounters any error.
         * @param error An Exception of the error.
         */
        void onDfxError(Exception error);

        /**
         * Callback when DFX client received message from the server.
         * @param msg Received message.
         */
        void onDfxMessage(ByteBuffer msg);
    }

    private static final String TAG = DeepFXClient.class.getSimpleName();

    /**
     * Created on first use by getInstance and then kept. There is no reset.
     */
    private static DeepFXClient instance; /** singleton instance of Deep Affex client. */

    /**
     * Retrieve singleton instance of Deep Affex client.
     * @return DeepFXClient
     */
    public static DeepFXClient getInstance() {
        // All callers share this one client, so its listener, token and socket are shared too.
        if (DeepFXClient.instance == null) {
            DeepFXClient.instance = new DeepFXClient();
        }
        return DeepFXClient.instance;
    }

    private WebSockClient webSockClient; /** Web Socket client. */
    private String authorization; /** Authorization Token **/
    private boolean connected; /** Connected state. */
    private Listener listener;

    /**
     * Private, so instances come only from getInstance. The client registers itself as the socket
     * listener, so every socket event passes through the callbacks below.
     */
    private DeepFXClient() {
        this.webSockClient = new WebSockClient();
        this.webSockClient.setListener(this);
    }

    /** Connect to Deep Affex server. */
    public void connect() {
        // A new header map is built on each call. The Authorization value is whatever
        // setTokenAuthorisation last stored, so set the token before calling connect.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", this.authorization);
        AnuLogUtil.d(DeepFXClient.TAG, "Connecting to DFX server");
        this.webSockClient.connect(DeepAffexDataSpec.WS_SERVER, headers, 10000);
    }

    /**
     * Create a Deep Affex measurement.
     * @param StudyID Study identifier.
     * @param UserProfileID User Profile identifier.
     * @param resolution Resolution to be used in measurement.
     */
    public void createMeasurement(String StudyID, String UserProfileID, final int resolution) {
        final DFXRequestCreateMeasurements dfxRequestCreateMeasurements = new DFXRequestCreateMeasurements(StudyID, UserProfileID, resolution);
        // Sent without checking the connected flag.
        this.webSockClient.send(dfxRequestCreateMeasurements.getByteArray());
    }
    
    /**
     * Create a Deep Affex measurement.
     *
     * @param StudyID Study identifier.
     * @param UserProfileID User Profile identifier.
     * @param resolution Resolution to be used in measurement.
     * @param partnerID Partner identifier.
     */
    public void createMeasurement(String StudyID, String UserProfileID, final int resolution, String partnerID) {
        final DFXRequestCreateMeasurements dfxRequestCreateMeasurements = new DFXRequestCreateMeasurements(StudyID, UserProfileID, resolution, partnerID);
        this.webSockClient.send(dfxRequestCreateMeasurements.getByteArray());
    }

    /** Disconnect from Deep Affex server. */
    public void disconnect() {
        webSockClient.disconnect();
        AnuLogUtil.d(DeepFXClient.TAG, "Disconnected from DFX server ");
    }

    /**
     * Query the status of the server.
     */
    public void getStatus() {
        final DFXRequestGetStatus dfxRequestGetStatus = new DFXRequestGetStatus();
        this.webSockClient.send(dfxRequestGetStatus.getByteArray());
    }

    /**
     * Whether the client is connected to the server.
     * @return Status if sdk is connected or not.
     */
    public synchronized boolean isConnected() {
        return this.connected;
    }

    /**
     * Get a list of Deep Affex measurements.
     * @param dateTime Start date.
     * @param endDate End date.
     * @param limit Number of measurements to show.
     * @param offset offset.
     * @param UserProfileID User profile name.
     */
    public void listMeasurements(final String dateTime, final String endDate, final int limit, final int offset, final String UserProfileID) {
        // limit and offset go into the query as given, with no range check here.
        final DFXRequestListMeasurements dfxRequestListMeasurements = new DFXRequestListMeasurements(dateTime, endDate, limit, offset, UserProfileID);
        this.webSockClient.send(dfxRequestListMeasurements.getByteArray());
    }

    /**
     * Callback from WebSockClient when Deep Affex client is disconnected from the server.
     */
    @Override
    public void onWebSocketClose(final int code, final String reason, final boolean remote) {
        // The listener runs while this object's lock is held. Other threads calling isConnected or
        // setListener wait until the callback returns, so a callback must not block on such a
        // thread.
        synchronized (this) {
            // Cleared before the listener runs, so a callback that calls isConnected sees false.
            this.connected = false;
            if (this.listener != null) {
                this.listener.onDfxDisconnect(code, reason, remote);
            }
        }
    }

    /**
     * Callback from WebSockClient when Deep Affex client encounters an error from the server.
     */
    @Override
    public void onWebSocketError(final Exception exp) {
        // An error does not call onDfxDisconnect; only the close callback does that.
        AnuLogUtil.e(DeepFXClient.TAG, MessageUtils.startBuilder("Web Socket Error! ").append(exp.getMessage()).toString());
        this.connected = false;
        synchronized (this) {
            if (this.listener != null) {
                this.listener.onDfxError(exp);
            }
        }
    }

    /**
     * Callback from WebSockClient when Deep Affex client received a binary msg from the server.
     */
    @Override
    public void onWebSocketMessage(final ByteBuffer msg) {
        synchronized (this) {
            if (this.listener != null) {
                // The listener receives the same buffer object that the socket delivered.
                this.listener.onDfxMessage(msg);
            }
        }
    }

    /**
     * Callback from WebSockClient when Deep Affex client received a text msg from the server.
     * Text messages are ignored.
     */
    @Override
    public void onWebSocketMessage(String msg) {

    }

    /**
     * Callback from WebSockClient when Deep Affex client is connected to the server.
     */
    @Override
    public void onWebSocketOpen() {
        synchronized (this) {
            // Set before the listener runs, so the callback sees isConnected return true.
            this.connected = true;
            if (this.listener != null) {
                this.listener.onDfxConnect();
            }
        }
    }

    /**
     * Retrieve information about a measurement.
     * @param id Measurement identifier.
     */
    public void retrieveMeasurement(String id) {
        final DFXRequestRetrieveMeasurement retrieveMeasurement = new DFXRequestRetrieveMeasurement(id);
        this.webSockClient.send(retrieveMeasurement.getByteArray());
    }

    /**
     * Send a chunk of measurement data to the server.
     * @param id Measurement identifier.
     * @param chunkOrder Chunk order.
     * @param startTime Start time.
     * @param endTime end time.
     * @param duration measurement duration.
     * @param meta byte[] meta.
     * @param payload byte[] payload.
     * @param action action used in measurement.
     */
    public void sendMeasurementsData(final String id, final int chunkOrder, final long startTime, final long endTime, final float duration, final byte[] meta, final byte[] payload, final String action) {
        // Sent without checking connected. meta and payload are copied into the message.
        final DFXRequestMeasurementData dfxRequestMeasurementData = new DFXRequestMeasurementData(id, chunkOrder, startTime, endTime, duration, meta, payload, action);
        this.webSockClient.send(dfxRequestMeasurementData.getByteArray());
    }

    /**
     * Set the listener of the Deep Affex client.
     * @param listener Listener interface.
     */
    public synchronized void setListener(final Listener listener) {
        // Replaces any previous listener. Passing null stops all callbacks, since each callback
        // checks for null.
        this.listener = listener;
    }

    /**
     * Set a authorization token.
     * @param token Authorization token string.
     */
    public void setTokenAuthorisation(final String token) {
        // Read only by connect, so a new token reaches the server on the next connect.
        this.authorization = token;
    }

    /**
     * Subscribe to Deep Affex measurement results.
     * @param id Measurement identifier.
     */
    public void subscribeMeasurementsResults(String id) {
        final DFXRequestSubscribeMeasurementsResults subscribeMeasurementsResults = new DFXRequestSubscribeMeasurementsResults(id);
        this.webSockClient.send(subscribeMeasurementsResults.getByteArray());
    }

    /**
     * This class is used as a protocol to send a request to create a measurement to Deep Affex.
     */
    private class DFXRequestCreateMeasurements extends DFXRequest {
        DFXRequestCreateMeasurements(String StudyID, String UserProfileID, final int resolution) {
            super();
            GeneratedMessageV3 msg;
            // Protobuf builder setters reject null, so a null StudyID or UserProfileID throws
            // NullPointerException here before anything is sent.
            msg = Measurements.CreateRequest.newBuilder()
                    .setStudyID(StudyID)
                    .setResolution(resolution)
                    .setUserProfileID(UserProfileID)
                    .build();
            byte[] requestAction = Action.CreateMeasurements.toByteArray();
            // The ten-digit field holds the action code again, zero padded: 504 becomes
            // "0000000504". The whole header is "504 0000000504", followed by the protobuf bytes.
            byte[] requestId = String.format(Locale.US, "%010d", Action.CreateMeasurements.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }

        /**
         * Constructor with additional PartnerID parameter.
         *
         * @param StudyID Study identifier.
         * @param UserProfileID User Profile identifier.
         * @param resolution Resolution to be used in measurement.
         * @param PartnerID Partner identifier.
         */
        DFXRequestCreateMeasurements(String StudyID, String UserProfileID, final int resolution, String PartnerID) {
            super();
            GeneratedMessageV3 msg;
            // Same as the constructor above apart from the partner identifier. A null PartnerID
            // also throws NullPointerException.
            msg = Measurements.CreateRequest.newBuilder()
                    .setStudyID(StudyID)
                    .setResolution(resolution)
                    .setUserProfileID(UserProfileID)
                    .setPartnerID(PartnerID)
                    .build();
            byte[] requestAction = Action.CreateMeasurements.toByteArray();
            byte[] requestId = String.format(Locale.US, "%010d", Action.CreateMeasurements.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }
    }

    /**
     * This class is used as a protocol to send a request for the server status to Deep Affex.
     */
    private class DFXRequestGetStatus extends DFXRequest {
        DFXRequestGetStatus() {
            super();
            GeneratedMessageV3 msg;
            msg = General.StatusRequest.newBuilder()
                    .build();
            byte[] requestAction = Action.Status.toByteArray();
            // Even an empty status request gets the full header, "100 0000000100".
            byte[] requestId = String.format(Locale.US, "%010d", Action.Status.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }
    }

    /**
     * This class is used as a protocol to send a request to retrieve a list of measurements to Deep Affex.
     */
    private class DFXRequestListMeasurements extends DFXRequest {
        DFXRequestListMeasurements(String dateTime, String endDate, final int limit, final int offset, String UserProfileName) {
            super();
            GeneratedMessageV3 msg;
            // The last argument of listMeasurements is set as the user profile name field.
            Measurements.ListRequest.QueryValues queryValues = Measurements.ListRequest.QueryValues.newBuilder()
                    .setDate(dateTime)
                    .setEndDate(endDate)
                    .setLimit(limit)
                    .setOffset(offset)
                    .setUserProfileName(UserProfileName)
                    .build();
            msg = Measurements.ListRequest.newBuilder()
                    .setQuery(queryValues)
                    .build();
            byte[] requestAction = Action.ListMeasurements.toByteArray();
            byte[] requestId = String.format(Locale.US, "%010d", Action.ListMeasurements.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }
    }

    /**
     * This class is used as a protocol to subscribe to the results of a specific measurement at Deep Affex.
     */
    private class DFXRequestSubscribeMeasurementsResults extends DFXRequest {
        DFXRequestSubscribeMeasurementsResults(String id) {
            super();
            GeneratedMessageV3 msg;
            Measurements.SubscribeResultsRequest.ParamValues paramValues = Measurements.SubscribeResultsRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();
            // The request identifier inside the message is always "0000000900", separate from the
            // "0000000510" in the header.
            msg = Measurements.SubscribeResultsRequest.newBuilder()
                    .setRequestID(String.format(Locale.US, "%010d", 900))
                    .setParams(paramValues)
                    .build();
            byte[] requestAction = Action.SubscribeMeasurementsResults.toByteArray();
            byte[] requestId = String.format(Locale.US, "%010d", Action.SubscribeMeasurementsResults.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());

        }
    }

    /**
     * This class is used as a protocol to send measurement data for a specific measurement ID to Deep Affex.
     */
    private class DFXRequestMeasurementData extends DFXRequest {
        DFXRequestMeasurementData(String id, int chunkOrder, long startTime, long endTime, float duration, byte[] meta, byte[] payload, String action) {
            super();
            GeneratedMessageV3 msg;
            Measurements.DataRequest.ParamValues paramValues = Measurements.DataRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();
            // ByteString.copyFrom copies the arrays, so the caller may reuse meta and payload
            // after this call. A null array throws NullPointerException.
            msg = Measurements.DataRequest.newBuilder()
                    .setParams(paramValues)
                    .setChunkOrder(chunkOrder)
                    .setStartTime(startTime)
                    .setEndTime(endTime)
                    .setDuration(duration)
                    .setMeta(ByteString.copyFrom(meta))
                    .setPayload(ByteString.copyFrom(payload))
                    .setAction(action)
                    .build();
            byte[] requestAction = Action.MeasurementsData.toByteArray();
            byte[] requestId = String.format(Locale.US, "%010d", Action.MeasurementsData.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }
    }

    /**
     * This class is used as a protocol to send a request to retrieve information about a measurement to Deep Affex.
     */
    private class DFXRequestRetrieveMeasurement extends DFXRequest {
        DFXRequestRetrieveMeasurement(String id) {
            super();
            GeneratedMessageV3 msg;
            Measurements.RetrieveRequest.ParamValues params = Measurements.RetrieveRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();
            msg = Measurements.RetrieveRequest.newBuilder()
                    .setParams(params)
                    .build();
            byte[] requestAction = Action.RetrieveMeasurement.toByteArray();
            byte[] requestId = String.format(Locale.US, "%010d", Action.RetrieveMeasurement.value()).getBytes(Charset.forName("UTF-8"));
            this.request = Helpers.concat(Helpers.concat(requestAction, requestId), msg.toByteArray());
        }
    }

    /**
     * This class is an abstract protocol to send requests to Deep Affex.
     */
    private abstract class DFXRequest {
        /**
         * Set by each subclass constructor, and null until that assignment runs.
         */
        protected byte[] request;

        /**
         * Returns the stored array itself, not a copy.
         */
        byte[] getByteArray() {
            return this.request;
        }
    }
}
