/*
 * Base class for API clients that run blocking HttpURLConnection calls inside RxJava Singles. Each
 * send method builds its Single so that the request runs only when it is subscribed, on the
 * subscribing thread unless it is scheduled elsewhere. Authenticated variants attach language,
 * app, agent and session headers. All variants add a device header when a device id exists.
 * executeUrl performs the call and returns the status and body. handleResult then maps the status
 * either to the subclass's processSuccessResult or to an ErrorResponse error.
 */
package mobi.ixtevan.raylibrary.data.api.requests;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.data.api.errors.ApiError;
import mobi.ixtevan.raylibrary.data.api.errors.ErrorResponse;
import mobi.ixtevan.raylibrary.data.api.errors.ForceUpdateData;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.utils.language.AppLanguageUtility;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiAccess {
    private final String TAG = ApiAccess.class.getSimpleName();

    /**
     * Throws an Exception whose cause is an ErrorResponse with INVALID_SESSION when no session
     * token exists. The request is then never sent. Failures from the package manager lookup also
     * propagate to the caller.
     */
    private HashMap<String, String> generateAuthenticationHeader() throws Exception {
        HashMap<String, String> result = new HashMap<>();

        // Sends the device locale's language only when AppLanguageUtility reports it valid, and
        // otherwise falls back to "en".
        String language = AppLanguageUtility.isLanguageValid() ? Locale.getDefault().getLanguage() : "en";
        result.put("x-lang", language);

        String packageName = App.getAppContext().getPackageName();
        String appVersion = App.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        // Masking screenLayout leaves the screen size class, so LARGE and XLARGE both report
        // "tablet" and smaller sizes report "mobile".
        int screenSizeData = App.getAppContext().getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK;
        String screenSize =  screenSizeData >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "mobile";

        result.put("x-app", packageName);
        result.put("x-platform", "android");
        // Produces a comma-separated string of OS release, screen class, manufacturer and model,
        // app versionName and a density bucket, e.g. "android <release>, mobile, <manufacturer>
        // <model>, <version>, 2x".
        result.put("x-agent", "android " + Build.VERSION.RELEASE + ", " + screenSize + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", " + appVersion + ", " + getDensity());

        String sessionToken = Session.getSession();
        if (sessionToken == null)
            throw new Exception(new ErrorResponse(ApiError.INVALID_SESSION, ""));

        result.put("X-Session", sessionToken);

        return result;
    }

    /**
     * Buckets densityDpi against DENSITY_DEFAULT (160): up to 160 gives "1x", up to 320 gives
     * "2x", and anything above, e.g. 480, gives "3x".
     */
    private String getDensity()
    {
        int density = App.getAppContext().getResources().getDisplayMetrics().densityDpi;
        String densityStr;

        if (density <= DisplayMetrics.DENSITY_DEFAULT)
            densityStr = "1x";
        else if (density <= (DisplayMetrics.DENSITY_DEFAULT * 2))
            densityStr = "2x";
        else
            densityStr = "3x";

        return densityStr;
    }

    /**
     * Called only for HTTP 200, with the whole response body as one string. An exception thrown
     * here reaches the sender's catch block and is reported as an error instead of a success.
     */
    protected abstract ApiResponse processSuccessResult (String result) throws Exception;

    protected Single<ApiResponse> sendAuthenticatedGetRequest (final String url)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                	MyResponse myResponse = sendAuthenticatedRequest(url, HttpRequestMethod.GET, null);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    // Emitting after disposal would send the error to RxJava's global error
                    // handler instead of the subscriber, so the check is made first.
                    if (!e.isDisposed()) {
                        ApiError error;

                        // Unwraps the ErrorResponse cause thrown when the session is missing, so
                        // this sender reports INVALID_SESSION. Every other failure, including
                        // network errors, becomes BAD_RESPONSE.
                        if (ex.getCause() instanceof ErrorResponse)
                            error = ((ErrorResponse) ex.getCause()).getError();
                        else
                            error = ApiError.BAD_RESPONSE;
                        e.onError(new ErrorResponse(error, ""));
                    }
                }
            }
        });
    }

    /**
     * Any exception, from the network or from parsing, is reported as BAD_RESPONSE with an empty
     * message.
     */
    protected Single<ApiResponse> sendGetRequest (final String url)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                	MyResponse myResponse = sendUnauthenticatedRequest(url, HttpRequestMethod.GET, null);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    protected Single<ApiResponse> sendPostRequest (final String url, final JSONObject jsonObject)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                    String payloadDescription = "sendPostRequest: " + url + " | payload: " + (jsonObject != null ? jsonObject.toString() : "null");
                	MyResponse myResponse = sendUnauthenticatedRequest(url, HttpRequestMethod.POST, jsonObject);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    /**
     * A missing session also ends up as BAD_RESPONSE here, because only the authenticated GET
     * unwraps the exception's cause.
     */
    protected Single<ApiResponse> sendAuthenticatedPostRequest (final String url, final JSONObject jsonObject)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                    String payloadDescription = "sendAuthenticatedPutRequest: " + url + " | payload: " + (jsonObject != null ? jsonObject.toString() : "null");
                	MyResponse myResponse = sendAuthenticatedRequest(url, HttpRequestMethod.POST, jsonObject);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    protected Single<ApiResponse> sendPutRequest (final String url, final JSONObject jsonObject)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                    String payloadDescription = "sendPutRequest: " + url + " | payload: " + (jsonObject != null ? jsonObject.toString() : "null");
                	MyResponse myResponse = sendUnauthenticatedRequest(url, HttpRequestMethod.PUT, jsonObject);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    protected Single<ApiResponse> sendAuthenticatedPutRequest (final String url, final JSONObject jsonObject)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                    String payloadDescription = "sendAuthenticatedPutRequest: " + url + " | payload: " + (jsonObject != null ? jsonObject.toString() : "null");
                	MyResponse myResponse = sendAuthenticatedRequest(url, HttpRequestMethod.PUT, jsonObject);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    protected Single<ApiResponse> sendAuthenticatedDeleteRequest (final String url)
    {
        return Single.create(new SingleOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(SingleEmitter<ApiResponse> e)
            {
                try {
                	MyResponse myResponse = sendAuthenticatedRequest(url, HttpRequestMethod.DELETE, null);
                    handleResult(myResponse.status, myResponse.result, e);
                }
                catch (Exception ex)
                {
                    if (!e.isDisposed())
                        e.onError(new ErrorResponse(ApiError.BAD_RESPONSE, ""));
                }
            }
        });
    }

    /**
     * The only header sent is X-device, and only when a device id is available.
     */
    private MyResponse sendUnauthenticatedRequest(String url, HttpRequestMethod type, JSONObject payload) throws Exception {
        HashMap<String, String> header = new HashMap<>();
        if (FooDevice.getDeviceId() != null)
            header.put("X-device", FooDevice.getDeviceId());

        return executeUrl(url, type, header, payload);
    }

    /**
     * Adds X-device to the header map built by generateAuthenticationHeader, so a missing session
     * throws before any connection is opened.
     */
    private MyResponse sendAuthenticatedRequest(String url, HttpRequestMethod type, JSONObject payload) throws Exception {
        HashMap<String, String> header = generateAuthenticationHeader();
        if (FooDevice.getDeviceId() != null)
            header.put("X-device", FooDevice.getDeviceId());

        return executeUrl(url, type, header, payload);
    }

    /**
     * Only status 200 counts as success, so a 201 or 204, for example, is reported as
     * REQUEST_FAILED. A 405 body that is not a JSON object throws JSONException out of this
     * method, and the caller's catch turns it into BAD_RESPONSE.
     */
    private void handleResult(int responseCode, String responseValue, SingleEmitter<ApiResponse> emitter) throws Exception {
        if (responseCode == 200) {
            ApiResponse result = processSuccessResult(responseValue);
            emitter.onSuccess(result);
        }
        else if (responseCode == 401) {
            emitter.onError(new ErrorResponse(ApiError.INVALID_SESSION, ""));
        }
        else if (responseCode == 405) {
            // Gets the "meta.update" object from the body, or null when either key is absent, and
            // passes it to ForceUpdateData.
            ForceUpdateData forceUpdateData = new ForceUpdateData(getUpdateJsonObject(responseValue));
            emitter.onError(new ErrorResponse(ApiError.UPDATE_NEEDED, forceUpdateData));
        }
        else
        {
            emitter.onError(new ErrorResponse(ApiError.REQUEST_FAILED, "Something went wrong"));
        }
    }

    /**
     * Request headers must all be set before the output stream is opened, because opening it
     * starts the connection. A null method falls back to GET.
     */
    private MyResponse executeUrl(String url, HttpRequestMethod type, HashMap<String, String> headers, JSONObject payload) throws Exception {
        URL obj = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();


        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if (type == null)
            type = HttpRequestMethod.GET;

        connection.setRequestMethod(type.toString());
        connection.setDoInput(true);

        // A body is written only for a payload with at least one key, so an empty JSONObject sends
        // a request with no body and no Content-Type.
        if (payload != null && payload.length() > 0) {
            byte[] postData = payload.toString().getBytes("UTF-8");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Send payload
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
        }
        // When a body was written, getOutputStream has already connected, so this call changes
        // nothing in that case.
        connection.connect();

        int responseCode = connection.getResponseCode();
        InputStream inputStream;
        // For a status other than 200, getInputStream would throw on error codes, so the body is
        // read from the error stream instead. A 401 body, for example, is read this way.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }

        // the error stream is null when the server sent no body
        String value = inputStream != null ? readStream(inputStream) : "";
        if (inputStream != null)
        inputStream.close();

        return new MyResponse(responseCode, value);
    }

    /**
     * Joins the lines with no separator, so line breaks in the body are lost. Bytes are decoded
     * with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

    private ApiError generateError (int serverCode)
    {
        return ApiError.REQUEST_FAILED;
    }

    /**
     * Throws JSONException when the body is not a JSON object.
     */
    private JSONObject getUpdateJsonObject (String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.has("meta"))
        {
            JSONObject metaDataObject = jsonObject.getJSONObject("meta");
            if (metaDataObject.has("update"))
            {
                JSONObject updateJsonObject = metaDataObject.getJSONObject("update");
                return updateJsonObject;
            }
        }

        return null;
    }

    /**
     * Pairs the HTTP status code with the body text. The body is "" when the server returned no
     * stream.
     */
    private class MyResponse
    {
    	int status;
    	public String result;

    	MyResponse (int status, String result)
    	{
    		this.status = status;
    		this.result = result;
    	}
    }
    
    /**
     * Each constant's name is passed unchanged to setRequestMethod as the HTTP method string.
     */
    private enum HttpRequestMethod {
        GET, POST, PUT, DELETE
    }
}
