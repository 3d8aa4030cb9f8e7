/*
 * Sends the app's HTTP requests to the consignee backend with Retrofit and OkHttp and hands each
 * result to one shared listener as plain text. Each public method builds a new Retrofit instance
 * and client, sets its own headers (often the session token), enqueues one asynchronous call and
 * returns at once. The callback passes the body text to onResponse on success, and passes a status
 * code, error text or exception message to onFailure otherwise. When debug mode was on at
 * construction, most methods also fill the single shared OPRequestLog with request and response
 * details and store it. getGoogleRoute and uploadPodOrSignature use a client limited to TLS 1.2 on
 * API level 21 and above; every other method always uses the plain timeout client from
 * getClientConfig.
 */
package com.zalritra.consignee.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zalritra.consignee.model.OPRequestLog;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.register.OPRegisterUserInfo;
import com.zalritra.consignee.utils.OPShareDataUtils;
import com.zalritra.consignee.utils.OPSystemUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The type Op network manager.
 */
public class OPNetworkManager {
    private static final String TAG = "OPNetworkManager";

    /**
     * The Network service listener.
     */
    private OPNetworkManagerListener networkServiceListener;
    /**
     * Formats request and response timestamps for the request log to millisecond precision, with
     * no time-zone marker, in the device's default locale. One instance serves every method and
     * callback. SimpleDateFormat keeps mutable state while formatting. Retrofit on Android runs
     * enqueue callbacks on the main thread, so the format calls made from callbacks do not overlap
     * one another.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
    /**
     * When true, getOkHttpClient adds ResponseInterceptor to the client it builds; getClientConfig
     * never adds it. No code in this class assigns it after this initialiser.
     */
    private boolean needInterceptor = false;

    /**
     * Used for every OPApi, OPUserInfo, shared-preference and request-log lookup, both when a
     * request is built and again inside its callback. It therefore has to remain usable until the
     * last enqueued call has reported back.
     */
    private Context mContext;
    /**
     * Read once, in the constructor. A later change to the debug setting does not turn request
     * logging on or off for an instance that already exists.
     */
    private boolean debugEnabled;
    /**
     * One log object that every request of this instance reuses. A method writes the request
     * fields before it enqueues, and the callback later writes the response fields and stores the
     * entry. If a second request starts before the first one's callback runs, the stored entry
     * pairs the newer request fields with whichever response arrives first.
     */
    private OPRequestLog requestLog;

    /**
     * Instantiates a new Op network manager.
     *
     * @param context the context
     */
    public OPNetworkManager(Context context) {
        // Fixes the debug flag and the log object for the life of this instance. No listener is
        // set here, so every result is silently dropped until setNetworkManagerListener has been
        // called.
        this.mContext = context;
        debugEnabled = OPSystemUtils.isDebugEnabled(context);
        requestLog = new OPRequestLog();
    }

    /**
     * Gets network manager listener.
     *
     * @return the network manager listener
     */
    public OPNetworkManagerListener getNetworkManagerListener() {
        return networkServiceListener;
    }

    /**
     * Sets network manager listener.
     *
     * @param networkServiceListener the network service listener
     */
    public void setNetworkManagerListener(OPNetworkManagerListener networkServiceListener) {
        // Each callback reads this field when it runs, not when its request starts. A listener set
        // after a call was enqueued still receives that call's result, and replacing the listener
        // sends any pending results to the new one.
        this.networkServiceListener = networkServiceListener;
    }

    /**
     * Gets a client with the configured connect, read and write timeouts.
     * @return OkHttpClient object
     */
    private OkHttpClient getClientConfig(String method) {
        // OPApi returns a timeout for each HTTP method, treated here as milliseconds and turned
        // into whole seconds by integer division: 30000 gives 30 and 1500 gives 1. Any value under
        // 1000 gives 0, which OkHttp reads as no timeout at all.
        int api_con_timeout = OPApi.getApiConTimeout(mContext, method) / 1000;
        OkHttpClient client = new OkHttpClient();
        // The same seconds value is used for connect, read and write. This client has no
        // interceptor and no TLS restriction, so OkHttp's default connection specs apply, and both
        // http and https URLs are accepted.
        return client.newBuilder()
                .connectTimeout(api_con_timeout, TimeUnit.SECONDS)
                .readTimeout(api_con_timeout, TimeUnit.SECONDS)
                .writeTimeout(api_con_timeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Gets ok http client restricted to TLS 1.2.
     *
     * @return the ok http client
     */
    private OkHttpClient getOkHttpClient(String method, boolean isIncrease) {

        // Both callers in this class pass false, so the timeout comes from OPApi with the same
        // milliseconds-to-seconds division as getClientConfig. Passing true replaces it with a
        // fixed value. Only read and connect timeouts are set below, so the write timeout stays at
        // OkHttp's default.
        int api_con_timeout = isIncrease ? 20000 : OPApi.getApiConTimeout(mContext, method) / 1000;

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.readTimeout(api_con_timeout, TimeUnit.SECONDS);
        client.connectTimeout(api_con_timeout, TimeUnit.SECONDS);

        // Each security step below catches its own checked exceptions, prints the stack trace and
        // carries on with the next step. None of them stops the method or reaches the caller.
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        try {
            // A null input stream makes load create a new, empty key store instead of reading one,
            // so this key store holds no entries.
            keyStore.load(null, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        SSLContext sslContext = null;
        try {
            // Asks for a general TLS context. The protocol versions and cipher suites actually
            // offered are narrowed later by the connection spec, not here.
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            trustManagerFactory.init(keyStore);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        KeyManagerFactory keyManagerFactory = null;
        try {
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            keyManagerFactory.init(keyStore, "keystore_pass".toCharArray());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        // Default system trust managers are used for server certificate validation
        try {
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Must come after sslContext.init: SSLContext refuses to give a socket factory before it
        // has been initialised. Every connection this client opens uses the context set up just
        // above.
        client.sslSocketFactory(sslContext.getSocketFactory());

        // Replaces OkHttp's default list with one spec that allows only TLS 1.2 and three
        // AES-128-GCM suites with ECDHE or DHE key exchange. A server that offers none of these
        // fails the handshake, and the call ends in onFailure with the exception message. The list
        // has no CLEARTEXT spec, so this client refuses plain http URLs.
        client.connectionSpecs(Collections.singletonList(new ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build()));
        // Added with addInterceptor, it runs as an application interceptor: once per call, and it
        // sees the final response after any redirects.
        if (needInterceptor)
            client.addInterceptor(new ResponseInterceptor());

        return client.build();
    }

    /**
     * The interface Language list service.
     */
    public interface LanguageListService {
        /**
         * Gets language list.
         *
         * @param url the url
         * @return the language list
         */
        @GET
        @Headers("Content-Type: application/json")
        Call<ResponseBody> getLanguageList(@Url String url);
    }

    /**
     * The interface Google route service.
     */
    public interface GoogleRouteService {
        /**
         * Gets google route.
         *
         * @param url the url (request url)
         * @return the route
         */
        @GET
        Call<ResponseBody> getRoute(@Url String url);
    }

    /**
     * Gets google route.
     *
     * @param routeUrl the route url
     */
    public void getGoogleRoute(String routeUrl) {
        // Fetches any route URL and passes the raw response text to the listener. The base URL is
        // only needed to build Retrofit. An absolute routeUrl given through @Url replaces it
        // entirely, while a relative one is resolved against it.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Google Route Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit;
        // Below API level 21 this uses the plain timeout client. From 21 on it uses the TLS
        // 1.2-only client, whose timeout is also read from OPApi under GET.
        if (Build.VERSION.SDK_INT < 21) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(OPApi.getApiUrl(mContext))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClientConfig("GET"))
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(OPApi.getApiUrl(mContext))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getOkHttpClient("GET", false))
                    .build();
        }
        // GoogleRouteService declares a GET with no path of its own, so the full address always
        // comes from the @Url argument.
        GoogleRouteService googleRouteService = retrofit.create(GoogleRouteService.class);
        Log.d(TAG, "onResponse: IKT-Get-Route url: GET " + routeUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(routeUrl);
            requestLog.setRequestEntity("");
            // The header text stored in the log is a fixed description written here; it is not
            // read from the outgoing request, and GoogleRouteService declares no headers.
            requestLog.setRequestHeader("Content-Type: application/json, Accept: application/json");
        }
        Call<ResponseBody> call = googleRouteService.getRoute(routeUrl);
        // enqueue returns at once and OkHttp runs the call on its own thread pool. Exactly one of
        // onResponse or onFailure is called afterwards, on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                    response) {
                // Every HTTP status, errors included, arrives in onResponse. Only exactly 200
                // counts as success here, so a 201 or 202 reaches onFailure as the text 201 or
                // 202.
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Get-Route-Code: " + code);
                if (200 == code) {
                    try {
                        // For a 200, Retrofit supplies a non-null body. string() reads it to the
                        // end and closes it, so this string is the only copy and the body cannot
                        // be read again. A failure partway through the read lands in the catch
                        // below.
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-Get-Route-response: " + responseData);
                        // The listener gets only the body text. The status code and response
                        // headers are not passed on.
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        // The status line arrived but reading the body failed. The exception
                        // message, which may be null, goes to both the log and onFailure. A
                        // listener can tell it apart from a status failure only by its text.
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // The status number becomes the failure text, so a 404 reaches onFailure as
                    // 404. The error body is left unread, and the server's explanation is lost.
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called for transport failures such as a timeout, an unknown host or a failed TLS
                // handshake, never for HTTP error statuses. Here the listener is told before the
                // log is stored, the reverse of the order in onResponse. t.getMessage() may be
                // null.
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onResponse: IKT-Get-Route-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Get language list call.
     */
    public void getLanguageList() {
        // Fetches the available languages with no token header. The request shape and the
        // reporting rules match getGoogleRoute, except that this method always uses the plain
        // timeout client regardless of API level.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Language List Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        LanguageListService languageListService = retrofit.create(LanguageListService.class);
        // The full URL goes through @Url, so the base URL passed to the builder serves only
        // Retrofit's construction. Both come from the same getApiUrl call, so they name the same
        // server.
        String langUrl = OPApi.getApiUrl(mContext) + "/consignee-api/languages/available";
        Log.d(TAG, "getLanguageList: IKT-get-lang-url: " + langUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(langUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }
        // Content-Type comes from the @Headers annotation on LanguageListService; no Accept or
        // token header is sent.
        Call<ResponseBody> call = languageListService.getLanguageList(langUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Lang-List-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-Lang-List-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-Lang-List-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Label list service.
     */
    public interface LabelListService {
        /**
         * Gets label list.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param token       the token
         * @param url         the url
         * @return the label list
         */
        @GET
        Call<ResponseBody> getLabelList(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("x-openport-token") String token, @Url String url);
    }

    /**
     * Gets label list.
     *
     * @param languageCode the language code
     */
    public void getLabelList(String languageCode) {
        // Fetches the label texts for one language. It authenticates with the token read from
        // shared preferences, not with the OPUserInfo login token that the shipment calls use.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Label List Request");
            requestLog.setRequestMethod("GET");
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        LabelListService labelListService = retrofit.create(LabelListService.class);

        // Reads the value stored under the key token in the OPEN_PORT_SP preferences. If this
        // returns null, Retrofit leaves out a header whose value is null, so the request goes out
        // with no x-openport-token header.
        String securityToken = OPShareDataUtils.getSharedStringData(mContext, "OPEN_PORT_SP", "token");
        // The language code is appended to the query string as given, so en gives the query
        // lang=en, and an empty code sends lang with no value.
        String langUrl = OPApi.getApiUrl(mContext) + "/consignee-api/languages?lang=" + languageCode;
        Log.d(TAG, "getLabelList: IKT-get-label-url: " + langUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(langUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/vnd.openport.delivery.v2+json, Accept: application/json");
        }
        // Content-Type and Accept are passed as header arguments here rather than fixed in the
        // interface. Both label calls use the vendor v2 JSON media type for Content-Type.
        Call<ResponseBody> call = labelListService.getLabelList("application/vnd.openport.delivery.v2+json", "application/json", securityToken,  langUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,@NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Label-List-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-Label-List-response: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // The reporting on a non-200 status is the same as in the other GET methods:
                    // the log and the listener both get the code as text.
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-Label-List-onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * The interface Language update service.
     */
    public interface LanguageUpdateService {
        /**
         * Update language.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param token       the token
         * @param url         the url
         * @return the call
         */
        @GET
        Call<ResponseBody> updateLanguage(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("x-openport-token") String token, @Url String url);
    }

    /**
     * Update language.
     *
     * @param languageCode  the language code
     * @param mobileVersion the mobile version
     */
    public void updateLanguage(String languageCode, String mobileVersion) {
        // Sends the user's language choice to the server. The request is a GET with every value in
        // the URL path and no body. Results are reported as in getLabelList: exactly 200 succeeds.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Update Language Request");
            requestLog.setRequestMethod("GET");
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        LanguageUpdateService languageListService = retrofit.create(LanguageUpdateService.class);

        String securityToken = OPShareDataUtils.getSharedStringData(mContext, "OPEN_PORT_SP", "token");
        // Builds the path from four values in a fixed order: mobileVersion, languageCode, the app
        // version from OPSystemUtils and the package name. For example, mobileVersion 9 and
        // language en give /delivery/user/lang/9/en/ followed by the app version and the package
        // name. Unlike every other endpoint here, the path starts with /delivery rather than
        // /consignee-api. Values are joined as given, so a value that contains a slash adds an
        // extra path segment.
        String langUrl = OPApi.getApiUrl(mContext) + "/delivery/user/lang/" + mobileVersion + "/" + languageCode + "/" + OPSystemUtils.getVersion(mContext) + "/" + mContext.getPackageName();
        Log.d(TAG, "updateLanguage: IKT-update-lang-url: " + langUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(langUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/vnd.openport.delivery.v2+json, Accept: application/json");
        }
        // The token comes from shared preferences, the same source getLabelList uses, and is read
        // at the moment the call is built.
        Call<ResponseBody> call = languageListService.updateLanguage("application/vnd.openport.delivery.v2+json", "application/json", securityToken,  langUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Lang-Update-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-Lang-Update-response: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-Lang-Update-onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * The interface Login service.
     */
    public interface LoginService {
        /**
         * Login call.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param username    the username
         * @param password    the password
         * @param pushyId     the pushy id
         * @param loginData   the login data
         * @param url         the url
         * @return the call
         */
        @POST
        Call<ResponseBody> login(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("username") String username, @Header("password") String password, @Header("regId") String pushyId, @Body RequestBody loginData, @Url String url);
    }

    /**
     * Login with username and password.
     *
     * @param username the username
     * @param password the password
     */
    public void login(String username, String password) {
        // Sends the credentials to the login endpoint as request headers with an empty body and
        // passes the raw response text to the listener. Nothing from the response is saved by this
        // method; only exactly 200 counts as success.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Login Request");
            requestLog.setRequestMethod("POST");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();
        LoginService orderDeliveryService = retrofit.create(LoginService.class);
        // The body is empty text. Username, password and push registration id all travel in
        // headers instead.
        RequestBody loginData = RequestBody.create(MediaType.parse("text/plain"), "");
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/login";
        Log.d(TAG, "login: IKT-Login-url = " + loginUrl);
        // Only the username is written to Logcat. The password is sent in a header but appears in
        // neither Logcat nor the debug log.
        Log.d(TAG, "login: IKT-Login-data = username: " + username);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json;charset=UTF-8, Accept: application/json, Authorization: Basic");
        }
        // Retrofit leaves out any @Header whose value is null. A missing push registration id is
        // therefore turned into an empty string, so the regId header is always sent, empty when
        // there is no id.
        String regId = OPSettingInfo.getPushyRegistrationId(mContext);
        if(regId == null)
            regId = "";
        Log.d(TAG, "login: regId: " + regId);
        // The arguments must follow the order of LoginService.login: content type, accept,
        // username, password, regId, body, URL. The first five are plain strings, so swapping two
        // of them still compiles but sends the wrong header values.
        Call<ResponseBody> call = orderDeliveryService.login("application/json;charset=UTF-8", "application/json", username, password, regId, loginData, loginUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Login-Code: " + code);
                // Only exactly 200 counts as success. Unlike most methods here, the response text
                // is not written to Logcat, only to the debug log when that is enabled.
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-Login-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Reset password service.
     */
    public interface ResetPasswordService {
        /**
         * Reset password call.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param url         the url
         * @return the call
         */
        @GET
        Call<ResponseBody> resetPassword(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Url String url);
    }

    /**
     * Reset password.
     *
     * @param mobileNbr the mobile nbr
     */
    public void resetPassword(String mobileNbr) {
        // Asks the server to reset the password for a mobile number. No token is sent, and the
        // number travels in the query string rather than a header.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Reset Password Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ResetPasswordService orderDeliveryService = retrofit.create(ResetPasswordService.class);
        // The number is appended exactly as given, so 12345 gives the query mobileNbr=12345. This
        // method does no encoding of its own.
        String resetUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/passwordreset?mobileNbr=" + mobileNbr;
        Log.d(TAG, "resetPassword: IKT-reset-password-url: " + resetUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(resetUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }
        // Content-Type and Accept are both plain application/json here, not the vendor type that
        // the label calls use.
        Call<ResponseBody> call = orderDeliveryService.resetPassword("application/json", "application/json", resetUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-reset-password-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-reset-password-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-reset-password-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Change password service.
     */
    public interface ChangePasswordService {
        /**
         * Change password call.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param newPword    the new pword
         * @param oldPword    the old pword
         * @param token       the token
         * @param postData    the post data
         * @param url         the url
         * @return the call
         */
        @POST
        Call<ResponseBody> changePassword(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("new-pword") String newPword, @Header("old-pword") String oldPword, @Header("x-openport-token") String token, @Body RequestBody postData, @Url String url);
    }

    /**
     * Change password.
     *
     * @param newPword the new pword
     * @param oldPword the old pword
     */
    public void changePassword(String newPword, String oldPword) {
        // Changes the logged-in user's password, sending the new and old passwords as headers
        // together with the token from OPUserInfo and an empty body. Any 2xx status counts as
        // success here, not only 200.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Change Password Request");
            requestLog.setRequestMethod("POST");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();
        ChangePasswordService orderDeliveryService = retrofit.create(ChangePasswordService.class);
        RequestBody postData = RequestBody.create(MediaType.parse("text/plain"), "");
        String changePwordUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/changepword";
        Log.d(TAG, "register: IKT-change-password-url = " + changePwordUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(changePwordUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json;charset=UTF-8, Accept: application/json, Authorization: Basic");
        }
        // The token is read from OPUserInfo while the call is built, so the request uses whatever
        // token is stored at that moment. The new password comes first and the old one second,
        // matching the new-pword and old-pword header order in ChangePasswordService.
        Call<ResponseBody> call = orderDeliveryService.changePassword("application/json;charset=UTF-8", "application/json,text/plain", newPword, oldPword, OPUserInfo.getUserLoginInfo(mContext).getToken(), postData, changePwordUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-change-password-Code: " + code);
                // isSuccessful accepts every status from 200 to 299, so a 201 with a body reaches
                // onResponse with that body's text.
                if (response.isSuccessful()) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-change-password-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // The debug log keeps the numeric code even though the listener is given the
                    // error text instead.
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    // On any status outside 2xx, the listener gets the server's error body text,
                    // not the status code as in most other methods. Callers must not expect a
                    // number here. If reading the error body throws, the listener gets the
                    // exception's message instead.
                    try {
                        String error = response.errorBody().string();
                        Log.d(TAG, "onResponse: IKT-change-password-errorResponseString: " + error);
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(error);
                    } catch (IOException e) {
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-change-password-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Register service.
     */
    public interface RegisterService {
        /**
         * Register call.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param mobileNbr   the mobile nbr
         * @param emailId     the email id
         * @param firstName   the first name
         * @param lastName    the last name
         * @param password    the password
         * @param consigneeCd the consignee cd
         * @param registerData     the register data
         * @param url         the url
         * @return the call
         */
        @POST
        Call<ResponseBody> register(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("mobileNbr") String mobileNbr, @Header("email") String emailId, @Header("firstname") String firstName, @Header("lastname") String lastName, @Header("password") String password, @Header("consigneeCd") String consigneeCd, @Body RequestBody registerData, @Url String url);
    }

    /**
     * Register.
     *
     * @param registerInfo the register info
     */
    public void register(OPRegisterUserInfo registerInfo) {
        // Registers a new user, sending every field as a header with an empty body. Success and
        // failure handling follow changePassword: any 2xx succeeds, and other statuses pass on the
        // error text.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Register Request");
            requestLog.setRequestMethod("POST");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();
        RegisterService orderDeliveryService = retrofit.create(RegisterService.class);
        RequestBody registerData = RequestBody.create(MediaType.parse("text/plain"), "");
        // The URL is the register endpoint even though the variable is named loginUrl.
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/register";
        Log.d(TAG, "register: IKT-Register-url = " + loginUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json;charset=UTF-8, Accept: application/json, Authorization: Basic");
        }
        // The mobileNbr header is the country code and the number joined with no separator, so
        // country code 65 and number 1234 give 651234. Any plus sign or spacing has to be in the
        // stored parts already. If either part is null, Java string joining puts the text null in
        // its place. A null value for any of the other fields makes Retrofit leave that header
        // out.
        Call<ResponseBody> call = orderDeliveryService.register("application/json;charset=UTF-8", "application/json,text/plain", registerInfo.getCountryCode() + registerInfo.getMobileNbr(), registerInfo.getEmailId(), registerInfo.getFirstName(), registerInfo.getLastName(), registerInfo.getPassword(), registerInfo.getConsigneeCd(), registerData, loginUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-Register-Code: " + code);
                if (response.isSuccessful()) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-Register-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    // Non-2xx handling is the same as in changePassword: the listener gets the
                    // error body text, or the exception's message if reading it fails.
                    try {
                        String error = response.errorBody().string();
                        Log.d(TAG, "onResponse: IKT-errorResponseString: " + error);
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(error);
                    } catch (IOException e) {
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-Register-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface User activation service.
     */
    public interface UserActivationService {
        /**
         * Activate call.
         *
         * @param mobile the mobile
         * @param otp    the otp
         * @param url    the url
         * @return the call
         */
        @GET
        @Headers("Content-Type: application/json")
        Call<ResponseBody> activate(@Header("mobile") String mobile, @Header("otp") String otp, @Url String url);
    }

    /**
     * Activate.
     *
     * @param mobileNumber the mobile number
     * @param otp          the otp
     */
    public void activate(String mobileNumber, String otp) {
        // Checks a one-time code for a mobile number. Both values go in headers of a GET that
        // carries no token. Content-Type comes from the interface annotation.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("User Activation Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        UserActivationService activationService = retrofit.create(UserActivationService.class);
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/validateotp";
        Log.d(TAG, "activate: IKT-get-activation-url: " + loginUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }
        // The mobile number comes first and the code second, matching the mobile and otp headers
        // in UserActivationService.
        Call<ResponseBody> call = activationService.activate(mobileNumber, otp, loginUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-activation-Code: " + code);
                // Only exactly 200 reaches onResponse. The body is passed on without being
                // inspected, so deciding whether the code was accepted is up to the listener.
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-activation-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-activation-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Resend otp service.
     */
    public interface ResendOtpService {
        /**
         * Resend otp call.
         *
         * @param mobile the mobile
         * @param url    the url
         * @return the call
         */
        @GET
        @Headers("Content-Type: application/json")
        Call<ResponseBody> resendOtp(@Header("mobileNbr") String mobile, @Url String url);
    }

    /**
     * Resend otp.
     *
     * @param mobile the mobile
     */
    public void resendOtp(String mobile) {
        // Asks for a new one-time code for a number. The number goes in a header named mobileNbr,
        // the same name register uses, while activate sends it as mobile.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Resend OTP Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ResendOtpService orderDeliveryService = retrofit.create(ResendOtpService.class);
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/user/resendotp";
        Log.d(TAG, "resendOtp: IKT-resend-activation-url: " + loginUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }
        Call<ResponseBody> call = orderDeliveryService.resendOtp(mobile, loginUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-activation-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-resend-activation-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-resend-activation-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Shipments service.
     */
    public interface ShipmentsService {
        /**
         * Gets shipments.
         *
         * @param token     the token
         * @param startDate the start date
         * @param endDate   the end date
         * @param status    the status
         * @param url       the url
         * @return the shipments
         */
        @GET
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResponseBody> getShipments(@Header("x-openport-token") String token, @Header("startDt") String startDate, @Header("endDt") String endDate, @Header("status") String status, @Url String url);
    }

    /**
     * Gets shipments.
     *
     * @param isRequestByFilter the is request by filter
     */
    public void getShipments(boolean isRequestByFilter) {
        // Lists shipments, either unfiltered or filtered by the date mode and status saved in
        // OPUserInfo. The filter values travel as startDt, endDt and status headers, and empty
        // strings are sent where no filter value applies.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Get Shipments Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ShipmentsService shipmentsService = retrofit.create(ShipmentsService.class);
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments";
        Log.d(TAG, "getShipments: IKT-get-shipments-url = " + loginUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        Call<ResponseBody> call;
        // When isRequestByFilter is false, all three filter headers are sent empty. When it is
        // true, the saved mode chooses the dates and the saved status is always sent, whatever the
        // mode.
        if(isRequestByFilter) {
            // This date-only local format hides the timestamp field only inside this block. The
            // callbacks further down still use the field's millisecond format for log times.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String todayDate = dateFormat.format(new Date());
            String startDate, endDate;
            String filterStatus = OPUserInfo.getUserFilterShipmentStatus(mContext);
            // A switch on a String calls equals on it, so a null filter mode throws
            // NullPointerException here before any request is sent. An unknown or empty mode falls
            // through to default.
            switch (OPUserInfo.getUserFilterMode(mContext)) {
                // today: start and end are both the device's current local date, for example the
                // same yyyy-MM-dd text in both headers.
                case "today":
                    startDate = todayDate;
                    endDate = todayDate;
                    Log.d(TAG, "getShipments: startDt, endDt, filterStatus: " + startDate + ", " + endDate + ", " + filterStatus);
                    call = shipmentsService.getShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), startDate, endDate, filterStatus, loginUrl);
                    break;
                // thisWeek: the range runs from today to seven days later, not to the end of the
                // calendar week. Calendar.add rolls over into the next month or year as needed.
                case "thisWeek":
                    startDate = todayDate;
                    Calendar endDateCal = Calendar.getInstance();
                    endDateCal.setTime(new Date());
                    endDateCal.add(Calendar.DAY_OF_YEAR, 7);
                    endDate = dateFormat.format(endDateCal.getTime());
                    Log.d(TAG, "getShipments: startDt, endDt: " + startDate + ", " + endDate + ", " + filterStatus);
                    call = shipmentsService.getShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), startDate, endDate, filterStatus, loginUrl);
                    break;
                // range: the saved value is expected in the form start|end. Pattern.quote is
                // needed because split takes a regular expression, and a bare | would match the
                // empty string and split between every character.
                case "range":
                    String dateRangePeriod = OPUserInfo.getUserFilterStartEndDate(mContext);
                    if (dateRangePeriod != null && !dateRangePeriod.equals("")) {
                        // Examples: start|end gives both parts. A value with no | gives one part
                        // and falls back to today. start| also gives one part, because split drops
                        // trailing empty strings. a|b|c uses a and b and ignores c. The parts are
                        // sent as stored, with no date check.
                        String startEndDate[] = dateRangePeriod.split(Pattern.quote("|"));
                        if (startEndDate.length > 1) {
                            startDate = startEndDate[0];
                            endDate = startEndDate[1];
                        } else {
                            startDate = todayDate;
                            endDate = todayDate;
                        }
                    } else {
                        startDate = todayDate;
                        endDate = todayDate;
                    }
                    Log.d(TAG, "getShipments: startDt, endDt: " + startDate + ", " + endDate + ", " + filterStatus);
                    call = shipmentsService.getShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), startDate, endDate, filterStatus, loginUrl);
                    break;
                // Any other mode sends empty dates but still sends the saved status.
                default:
                    Log.d(TAG, "getShipments: startDt, endDt: empty, empty");
                    call = shipmentsService.getShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), "", "", filterStatus, loginUrl);
            }
        } else {
            call = shipmentsService.getShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), "", "", "", loginUrl);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-get-shipments-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-get-shipments-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-get-shipments-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Accepted shipments service.
     */
    public interface AcceptedShipmentsService {
        /**
         * Gets accepted shipments.
         *
         * @param token the token
         * @param url   the url
         * @return the accepted shipments
         */
        @GET
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResponseBody> getAcceptedShipments(@Header("x-openport-token") String token, @Url String url);
    }

    /**
     * Gets accepted shipments.
     */
    public void getAcceptedShipments() {
        // Fetches shipments from the delivered endpoint with only the token header; no filter is
        // sent. Exactly 200 counts as success.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Get Accepted Shipments Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        AcceptedShipmentsService acceptedShipmentsService = retrofit.create(AcceptedShipmentsService.class);
        String loginUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/delivered";
        Log.d(TAG, "getShipments: IKT-get-accepted-shipments-url = " + loginUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(loginUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        // The token is read from OPUserInfo while the call is built, the same way as in the other
        // shipment calls.
        Call<ResponseBody> call = acceptedShipmentsService.getAcceptedShipments(OPUserInfo.getUserLoginInfo(mContext).getToken(), loginUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-get-accepted-shipments-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-get-accepted-shipments-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-get-accepted-shipments-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Shipment search service.
     */
    public interface ShipmentSearchService {
        /**
         * Search shipment call.
         *
         * @param token      the token
         * @param shipmentNo the shipment no
         * @param url        the url
         * @return the call
         */
        @GET
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResponseBody> searchShipment(@Header("x-openport-token") String token, @Header("shipmentNbr") String shipmentNo, @Url String url);
    }

    /**
     * Search shipment.
     *
     * @param searchKey the search key
     */
    public void searchShipment(String searchKey) {
        // Searches shipments by number, sending the key in the shipmentNbr header. An empty key is
        // sent as an empty header; a null key makes Retrofit leave the header out.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Search Shipments Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ShipmentSearchService shipmentsSearchService = retrofit.create(ShipmentSearchService.class);
        String searchUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/search";
        Log.d(TAG, "getShipments: IKT-search-shipments-url = " + searchUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(searchUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        Call<ResponseBody> call = shipmentsSearchService.searchShipment(OPUserInfo.getUserLoginInfo(mContext).getToken(), searchKey, searchUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-search-shipments-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-search-shipments-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-search-shipments-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Shipment tnt service.
     */
    public interface ShipmentTntService {
        /**
         * Gets shipment tnt.
         *
         * @param token      the token
         * @param shipmentNo the shipment no
         * @param url        the url
         * @return the shipment tnt
         */
        @GET
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResponseBody> getShipmentTnt(@Header("x-openport-token") String token, @Header("shipmentNbr") String shipmentNo, @Url String url);
    }

    /**
     * Gets shipment tnt.
     *
     * @param shipmentNo the shipment no
     */
    public void getShipmentTnt(String shipmentNo) {
        // Fetches data for one shipment number from the trackntrace endpoint. The request shape
        // and the result reporting match searchShipment, including success on exactly 200.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Get Shipment TnT Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ShipmentTntService shipmentsTntService = retrofit.create(ShipmentTntService.class);
        String tntUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/trackntrace";
        Log.d(TAG, "getShipmentTnt: IKT-get-shipment-tnt-url = " + tntUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(tntUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        Call<ResponseBody> call = shipmentsTntService.getShipmentTnt(OPUserInfo.getUserLoginInfo(mContext).getToken(), shipmentNo, tntUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-get-shipment-tnt-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-get-shipment-tnt-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-get-shipment-tnt-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Shipment details service.
     */
    public interface ShipmentDetailsService {
        /**
         * Gets shipment details.
         *
         * @param token      the token
         * @param shipmentNo the shipment no
         * @param url        the url
         * @return the shipment details
         */
        @GET
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResponseBody> getShipmentDetails(@Header("x-openport-token") String token, @Header("shipmentNbr") String shipmentNo , @Url String url);
    }

    /**
     * Gets shipment details.
     *
     * @param shipmentNo the shipment no
     */
    public void getShipmentDetails(String shipmentNo ) {
        // Fetches details for one shipment number. ShipmentDetailsService is also used by
        // getShipmentSkus, so any change to its headers affects both endpoints.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Get Shipment Details Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ShipmentDetailsService shipmentDetailsService = retrofit.create(ShipmentDetailsService.class);
        String detailsUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/details";
        Log.d(TAG, "getShipmentDetails: IKT-get-shipment-details-url = " + detailsUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(detailsUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        Call<ResponseBody> call = shipmentDetailsService.getShipmentDetails(OPUserInfo.getUserLoginInfo(mContext).getToken(), shipmentNo, detailsUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-get-shipment-details-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-get-shipment-details-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-get-shipment-details-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Gets shipment skus.
     *
     * @param shipmentNo the shipment no
     */
    public void getShipmentSkus(String shipmentNo) {
        // Fetches the sku list for one shipment through ShipmentDetailsService. The call shape
        // (token, shipmentNbr header, full URL) is the same, so only the URL differs from
        // getShipmentDetails. updateSku sends a POST to this same /consignee-api/sku URL.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Get Shipment SKU Request");
            requestLog.setRequestMethod("GET");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();
        ShipmentDetailsService shipmentDetailsService = retrofit.create(ShipmentDetailsService.class);
        String skuUrl = OPApi.getApiUrl(mContext) + "/consignee-api/sku";
        Log.d(TAG, "getShipmentSkus: IKT-get-shipment-SKU-url = " + skuUrl);
        if(debugEnabled) {
            requestLog.setRequestUrl(skuUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Accept: application/json, Content-Type: application/json");
        }
        Call<ResponseBody> call = shipmentDetailsService.getShipmentDetails(OPUserInfo.getUserLoginInfo(mContext).getToken(), shipmentNo, skuUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-get-shipment-SKU-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-get-shipment-SKU-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-get-shipment-SKU-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Update sku service.
     */
    public interface UpdateSkuService {
        /**
         * Update sku call.
         *
         * @param contentType the content type
         * @param acceptType  the accept type
         * @param token       the token
         * @param skuData     the sku data
         * @param url         the url
         * @return the call
         */
        @POST
        Call<ResponseBody> updateSku(@Header("Content-Type") String contentType, @Header("Accept") String acceptType, @Header("x-openport-token") String token, @Body RequestBody skuData, @Url String url);
    }

    /**
     * Update sku.
     *
     * @param skuData the sku data
     */
    public void updateSku(String skuData) {
        // Posts sku changes to the same sku URL that getShipmentSkus reads, with the caller's text
        // as the body. This method does no serialisation of its own; the string is sent exactly as
        // given.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Update SKU Request");
            requestLog.setRequestMethod("POST");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();
        UpdateSkuService updateSkuService = retrofit.create(UpdateSkuService.class);
        // With no charset in text/plain, OkHttp encodes the string as UTF-8. The Content-Type
        // argument further down also names UTF-8.
        RequestBody skuUpdateData = RequestBody.create(MediaType.parse("text/plain"), skuData);
        String skuUrl = OPApi.getApiUrl(mContext) + "/consignee-api/sku";
        Log.d(TAG, "updateSku: IKT-update-sku-url = " + skuUrl);
        Log.d(TAG, "updateSku: IKT-update-sku-data: " + skuData);
        if(debugEnabled) {
            requestLog.setRequestUrl(skuUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json;charset=UTF-8, Accept: application/json, Authorization: Basic");
        }
        // The token is read from OPUserInfo while the call is built; Accept is plain
        // application/json.
        Call<ResponseBody> call = updateSkuService.updateSku("application/json;charset=UTF-8", "application/json", OPUserInfo.getUserLoginInfo(mContext).getToken(), skuUpdateData, skuUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-update-sku-code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-update-sku-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-update-sku-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The interface Signature upload service.
     */
    public interface SignatureUploadService {
        /**
         * Upload signature call.
         *
         * @param token     the token
         * @param shipmentId the shipment id
         * @param operation the operation
         * @param file      the file
         * @param url       the url
         * @return the call
         */
        @Multipart
        @POST
        Call<ResponseBody> uploadSignature(@Header("x-openport-token") String token, @Header("shipmentId") String shipmentId, @Header("operation") String operation, @Part MultipartBody.Part file, @Url String url);
    }

    /**
     * The interface Pod upload service.
     */
    public interface PodUploadService {
        /**
         * Upload pod call.
         *
         * @param token     the token
         * @param skuId     the sku id
         * @param operation the operation
         * @param image     the image
         * @param url       the url
         * @return the call
         */
        @Multipart
        @POST
        Call<ResponseBody> uploadPod(@Header("x-openport-token") String token, @Header("skuId") String skuId, @Header("operation") String operation, @Part MultipartBody.Part image, @Url String url);
    }

    /**
     * Upload pod or signature.
     *
     * @param detailPhoto the detail photo
     */
    public void uploadPodOrSignature(OPPhotoUploadData detailPhoto) {
        // Uploads one saved photo or signature file as a multipart POST and reports the result. It
        // chooses the client by API level in the same way as getGoogleRoute. It sets no request
        // fields in the debug log, and stores a log entry only for a 401 or 403 response.
        Retrofit retrofit;
        if (Build.VERSION.SDK_INT < 21) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(OPApi.getApiUrl(mContext))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClientConfig("POST"))
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(OPApi.getApiUrl(mContext))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getOkHttpClient("POST", false))
                    .build();
        }

        Log.d(TAG, "uploadPodOrSignature: detailPhoto: " + detailPhoto.toString());
        // getFile is used as a file path, and the file is not read here. OkHttp reads it when it
        // writes the request body, so a missing or unreadable file shows up as onFailure with the
        // exception message rather than as an exception thrown by this method.
        File file = new File(detailPhoto.getFile());
        // The multipart/form-data type set here becomes this part's own Content-Type. The
        // @Multipart annotation on the service builds the enclosing multipart body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Log.d(TAG, "IKT-upload-POD: file path: " + file.getAbsolutePath());
        // The part is named file and carries the file's own name, so a path ending in sig_1.png is
        // uploaded with the filename sig_1.png.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Call<ResponseBody> call;
        String uploadPodUrl;
        // Only the exact, case-sensitive operation text Signature selects the signature endpoint.
        // Every other value, including a differently cased Signature, goes to the sku photo
        // endpoint. A null operation throws NullPointerException here, before anything is sent.
        if(detailPhoto.getOperation().equals("Signature")){
            uploadPodUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/signature";
            SignatureUploadService signatureUploadService = retrofit.create(SignatureUploadService.class);
            // The shipmentId header is filled from getSkuId of the upload data. The operation text
            // is also sent as its own header.
            call = signatureUploadService.uploadSignature(OPUserInfo.getUserLoginInfo(mContext).getToken(), detailPhoto.getSkuId(), detailPhoto.getOperation(), body, uploadPodUrl);
        } else {
            uploadPodUrl = OPApi.getApiUrl(mContext) + "/consignee-api/sku/photos";
            PodUploadService uploadService = retrofit.create(PodUploadService.class);
            call = uploadService.uploadPod(OPUserInfo.getUserLoginInfo(mContext).getToken(), detailPhoto.getSkuId(), detailPhoto.getOperation(), body, uploadPodUrl);
        }
        Log.d(TAG, "IKT-upload-POD-url: POST Multipart " + uploadPodUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // onResponse runs for every HTTP status, so this line is logged for error statuses
                // too.
                Log.d(TAG, "IKT-upload-POD: success");
                int responseCode = response.code();
                // A 200 passes the body text to onResponse. Unlike the other methods, nothing is
                // written to the debug log on success.
                if (responseCode == 200) {
                    try {
                        String responseData = response.body().string();
                        Log.d(TAG, "onResponse: IKT-upload-POD-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else if(401 == responseCode || 403 == responseCode) {
                    String responseCodeStr = String.valueOf(responseCode);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCodeStr);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCodeStr);
                } else {
                    // Any other status reads the error body only for Logcat, and reading it
                    // consumes it. The listener still receives just the status number, and a
                    // failure while reading is printed but does not stop that report.
                    ResponseBody errorBody = response.errorBody();
                    try {
                        Log.d(TAG, "onResponse: not 200: " + (errorBody != null ? errorBody.string() : "error body is null"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String responseCodeStr = String.valueOf(responseCode);
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCodeStr);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is written to Logcat and passed to the listener; the debug
                // log is not touched.
                Log.d(TAG, "IKT-upload-pod: failed - " + t.getMessage());
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
            }
        });
    }

    /**
     * The interface Update shipment comment service.
     */
    public interface UpdateShipmentCommentService {
        /**
         * Update comment call.
         *
         * @param contentType  the content type
         * @param token        the token
         * @param shipmentNo   the shipment no
         * @param updateData   the update data
         * @param url          the url
         * @return the call
         */
        @POST
        Call<ResponseBody> updateComment(@Header("Content-Type") String contentType, @Header("x-openport-token") String token, @Header("shipmentNbr") String shipmentNo, @Body RequestBody updateData, @Url String url);
    }

    /**
     * Update shipment comment.
     *
     * @param shipmentNo the shipment no
     * @param comment    the comment
     */
    public void updateShipmentComment(String shipmentNo, String comment) {
        // Posts a free-text comment for one shipment. The shipment number goes in a header and the
        // comment itself is the raw body.
        if(debugEnabled) {
            String requestTime = dateFormat.format(new Date());
            requestLog.setRequestTime(requestTime);
            requestLog.setTag("Update Shipment Comment Request");
            requestLog.setRequestMethod("POST");
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(OPApi.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();
        UpdateShipmentCommentService updateShipmentCommentService = retrofit.create(UpdateShipmentCommentService.class);
        // An empty comment sends an empty body. A null comment makes RequestBody.create throw
        // before the call is built.
        RequestBody commentData = RequestBody.create(MediaType.parse("text/plain"), comment);
        String updateUrl = OPApi.getApiUrl(mContext) + "/consignee-api/shipments/comment";
        Log.d(TAG, "login: IKT-update-comment-url = " + updateUrl);
        Log.d(TAG, "login: IKT-update-comment-data = shipmentNbr: " + shipmentNo + " and comment: " + comment);
        if(debugEnabled) {
            requestLog.setRequestUrl(updateUrl);
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json;charset=UTF-8, Accept: application/json, Authorization: Basic");
        }
        // Unlike the other posts here, no Accept header is passed; only Content-Type, the token
        // from OPUserInfo and the shipment number are sent.
        Call<ResponseBody> call = updateShipmentCommentService.updateComment("application/json;charset=UTF-8", OPUserInfo.getUserLoginInfo(mContext).getToken(), shipmentNo, commentData, updateUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody>
                    response) {
                int code = response.code();
                Log.d(TAG, "onResponse: IKT-update-comment-Code: " + code);
                if (200 == code) {
                    try {
                        String responseData = response.body().string();
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(responseData);
                            requestLog.storeSelf(mContext);
                        }
                        Log.d(TAG, "onResponse: IKT-update-comment-onResponse: " + responseData);
                        if (networkServiceListener != null)
                            networkServiceListener.onResponse(responseData);
                    } catch (IOException e) {
                        if(debugEnabled) {
                            String responseTime = dateFormat.format(new Date());
                            requestLog.setResponseTime(responseTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }
                        if (networkServiceListener != null)
                            networkServiceListener.onFailure(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    String responseCode = String.valueOf(code);
                    if(debugEnabled) {
                        String responseTime = dateFormat.format(new Date());
                        requestLog.setResponseTime(responseTime);
                        requestLog.setResponse(responseCode);
                        requestLog.storeSelf(mContext);
                    }
                    if (networkServiceListener != null)
                        networkServiceListener.onFailure(responseCode);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (networkServiceListener != null)
                    networkServiceListener.onFailure(t.getMessage());
                if(debugEnabled) {
                    String responseTime = dateFormat.format(new Date());
                    requestLog.setResponseTime(responseTime);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                Log.d(TAG, "onFailure: IKT-update-comment-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Adds a JSON Content-Type header to every response that passes through the client it is
     * installed on. It is installed only when needInterceptor is true.
     */
    class ResponseInterceptor implements Interceptor {

        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            // chain.proceed sends the request and returns the server's response. OkHttp responses
            // cannot be modified, so a copy is built with the extra header.
            okhttp3.Response response = chain.proceed(request);
            // addHeader appends rather than replaces, so an existing Content-Type stays and this
            // one is added after it. OkHttp's lookup of a header by name returns the last value
            // added.
            okhttp3.Response newResponse = response.newBuilder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .build();
            return newResponse;
        }
    }

    /**
     * The interface Open port network manager listener.
     */
    public interface OPNetworkManagerListener {
        /**
         * On response.
         *
         * @param response the response
         */
        void onResponse(String response);

        /**
         * On failure.
         *
         * @param error the error
         */
        void onFailure(String error);
    }

}
