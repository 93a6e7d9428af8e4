/*
 * Wraps the app's REST endpoints in static methods that enqueue asynchronous Retrofit calls and
 * pass each outcome to a Retrofit Callback supplied by the caller. Most methods read the current
 * token from SafeApp and send the request through one of three shared service proxies that are
 * built once when the class loads. They then either forward the response as it is or turn a
 * non-success response into onFailure with a Throwable message. Some methods also write results
 * back into SafeApp (tokens, current user, status, verbiage, campaign entries) or into the local
 * state table before notifying the caller, so callbacks and later calls see the new values. The
 * avatar uploads build their own Retrofit client for a multipart post and send a broadcast when a
 * response arrives.
 */
package org.quavero.app.safe.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.statusreceive.FetchStatusRequest;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusResponse;
import org.quavero.app.safe.activities.statusshare.ShareStatusRequest;
import org.quavero.app.safe.activities.statusshare.ShareStatusResponse;
import org.quavero.app.safe.db.AppDatabase;
import org.quavero.app.safe.db.DatabaseInstance;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.enums.CampaignTypeEnum;
import org.quavero.app.safe.helpers.AdvertisingIdThread;
import org.quavero.app.safe.models.NorrilinRequest;
import org.quavero.app.safe.models.NorrilinResponse;
import org.quavero.app.safe.models.AddDeviceTokenRequest;
import org.quavero.app.safe.models.AddPhysician;
import org.quavero.app.safe.models.AvatarResponse;
import org.quavero.app.safe.models.BadgeStatusRequest;
import org.quavero.app.safe.models.BannerRequest;
import org.quavero.app.safe.models.Consultation;
import org.quavero.app.safe.models.CreateUser;
import org.quavero.app.safe.models.CreditCard;
import org.quavero.app.safe.models.DeleteMessage;
import org.quavero.app.safe.models.Email;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.EmailValidationRequest;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationDeeplinkResponse;
import org.quavero.app.safe.models.EmailVerificationResponse;
import org.quavero.app.safe.models.FAQ;
import org.quavero.app.safe.models.FAQRequest;
import org.quavero.app.safe.models.FAQResponse;
import org.quavero.app.safe.models.FindAppointmentRequest;
import org.quavero.app.safe.models.ForceUpdateResponse;
import org.quavero.app.safe.models.ForgotPasswordReq;
import org.quavero.app.safe.models.ForgotPasswordRequest;
import org.quavero.app.safe.models.ForgotPasswordResponse;
import org.quavero.app.safe.models.Import;
import org.quavero.app.safe.models.ImportRequest;
import org.quavero.app.safe.models.ImportResponse;
import org.quavero.app.safe.models.InsuranceDiscountResponse;
import org.quavero.app.safe.models.InsuranceSearchRequest;
import org.quavero.app.safe.models.InsuranceSetRequest;
import org.quavero.app.safe.models.JumioStatus;
import org.quavero.app.safe.models.LabReportDownloadResponse;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.Message;
import org.quavero.app.safe.models.MessageContent;
import org.quavero.app.safe.models.MessageListResponse;
import org.quavero.app.safe.models.MessageRead;
import org.quavero.app.safe.models.MessagesCountResponse;
import org.quavero.app.safe.models.MessagesResponse;
import org.quavero.app.safe.models.MyOrder;
import org.quavero.app.safe.models.NotificationUpdateRequest;
import org.quavero.app.safe.models.OneUpDemographicRequest;
import org.quavero.app.safe.models.OneUpHealthAccessToken;
import org.quavero.app.safe.models.OneUpHealthRequest;
import org.quavero.app.safe.models.OneUpHealthResponse;
import org.quavero.app.safe.models.OrderRequest;
import org.quavero.app.safe.models.Patient;
import org.quavero.app.safe.models.PatientPortalLinkedResponse;
import org.quavero.app.safe.models.PaymentRequest;
import org.quavero.app.safe.models.PaymentResponse;
import org.quavero.app.safe.models.PhonePass;
import org.quavero.app.safe.models.PhoneVerification;
import org.quavero.app.safe.models.PhoneVerificationCodeRequest;
import org.quavero.app.safe.models.PhoneVerificationRequest;
import org.quavero.app.safe.models.PhoneVerificationResponse;
import org.quavero.app.safe.models.PhotoSearchRequest;
import org.quavero.app.safe.models.PhotoSearchResponse;
import org.quavero.app.safe.models.RecommendedPanelRequest;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.RequisitionResponse;
import org.quavero.app.safe.models.Resource;
import org.quavero.app.safe.models.ResourcesResponse;
import org.quavero.app.safe.models.SearchFacilityRequest;
import org.quavero.app.safe.models.SearchRequest;
import org.quavero.app.safe.models.SmsRequest;
import org.quavero.app.safe.models.StaticPages;
import org.quavero.app.safe.models.TestResultResponse;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.TwilioSMS;
import org.quavero.app.safe.models.UnverifiedProviderResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.models.VerbiageResponse;
import org.quavero.app.safe.models.appointment.Appointment;
import org.quavero.app.safe.models.appointment.AppointmentRequest;
import org.quavero.app.safe.models.appointment.CouponCodeRequest;
import org.quavero.app.safe.models.appointment.CouponCodeResponse;
import org.quavero.app.safe.models.appointment.RescheduleAppointment;
import org.quavero.app.safe.models.clinic.ClinicResponse;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.models.facility.FacilityRes;
import org.quavero.app.safe.models.insurance.Insurance;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityReq;
import org.quavero.app.safe.models.insurance.InsuranceEligibilityResponse;
import org.quavero.app.safe.models.insurance.InsuranceResponse;
import org.quavero.app.safe.models.insurance.InsuranceResponseV4;
import org.quavero.app.safe.models.insurance.SetInsurance;
import org.quavero.app.safe.models.insurance.SetInsuranceRequestV4;
import org.quavero.app.safe.models.insurance.SetInsuranceResponse;
import org.quavero.app.safe.models.laboratory.ChannelInfo;
import org.quavero.app.safe.models.laboratory.LaboratoryResponse;
import org.quavero.app.safe.models.location.LocationResponse;
import org.quavero.app.safe.models.member.EmergencyContact;
import org.quavero.app.safe.models.member.Member;
import org.quavero.app.safe.models.member.MemberEmergencyInfo;
import org.quavero.app.safe.models.member.MemberEmergencyInfoResponse;
import org.quavero.app.safe.models.physician.PendingPhysicianRequest;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.models.physician.PhysicianResponse;
import org.quavero.app.safe.models.physician.StateListResponse;
import org.quavero.app.safe.models.questionnaire.QuestionnaireResult;
import org.quavero.app.safe.models.questionnaire.SendFeedbackReq;
import org.quavero.app.safe.models.referral.CIDAFIDByIP;
import org.quavero.app.safe.models.referral.ReferralLink;
import org.quavero.app.safe.signupmodel.SignUpMemberReq;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import timber.log.Timber;

public class APIUtils {
    /**
     * Tag shared by the android.util.Log and Timber calls in this class, so its log lines can be
     * filtered together.
     */
    private static final String TAG = "APIUtils";

    /**
     * Main API proxy, created once during static initialisation from APIClient's Retrofit instance
     * and shared by every call that goes through it. Because it is static, the client
     * configuration is fixed for the life of the process.
     */
    static APIInterface apiService = APIClient.getClient().create(APIInterface.class);
    /**
     * Identity-server proxy built from IdentityApiClient. The JSON-body identity calls use it:
     * changePasswordIS and the ForgotPasswordRequest reset flow (requestPasswordReset,
     * validatePassword, resetPassword).
     */
    static IdentityServerAPIInterface identityApiService = IdentityApiClient.getClient().create(IdentityServerAPIInterface.class);
    /**
     * Same IdentityServerAPIInterface, but built from the form-encoded client. Login, the
     * fixed-account token request, refreshToken and forgotPasswordIS go through it, and their
     * bodies are sent as form fields rather than JSON.
     */
    static IdentityServerAPIInterface identityApiServiceFormEncoded = IdentityApiFormEncodedClient.getClient().create(IdentityServerAPIInterface.class);

    /**
     * Fetches the member list. Any 2xx status counts as success here, unlike the many methods
     * below that accept only exactly 200. Every other status is reported as onFailure with "Server
     * error", so the caller never sees the server's error body.
     */
    public static void getMembers(final Callback<ArrayList<Member>> cl) {
        apiService.getMembers().enqueue(new Callback<ArrayList<Member>>() {
            @Override
            public void onResponse(Call<ArrayList<Member>> call, Response<ArrayList<Member>> response) {
                if (response.isSuccessful()) {
                    Log.e(TAG, "MEMBERS SIZE: " + response.body().size());
                    cl.onResponse(call, response);
                    return;
                }
                // Reached only for non-2xx responses, because the success branch returns early.
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ArrayList<Member>> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the current member's test results using the SafeApp token. Only HTTP 200 counts as
     * success, and any other code is reported as "Invalid username or password", whatever the
     * server's actual reason was.
     */
    public static void getResults(final Callback<TestResultResponse> cl) {
        apiService.getResults(SafeApp.getAuth0Token()).enqueue(new Callback<TestResultResponse>() {
            @Override
            public void onResponse(Call<TestResultResponse> call, Response<TestResultResponse> response) {
                if (response.code() == 200) {
                    // The status is stored in SafeApp before the caller's onResponse runs, so code
                    // inside the callback can already read it. A 200 with no body, or with a null
                    // tests list, leaves the stored status unchanged and is still passed on as a
                    // success.
                    if(response.body() != null && response.body().getTests() != null)
                        SafeApp.setCurrentStatus(response.body());

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Invalid username or password"));
            }

            @Override
            public void onFailure(Call<TestResultResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Uses the raw Callback type, so every HTTP response, error codes included, goes to
     * onResponse. The caller has to check response.code() itself. No SafeApp token is passed to
     * this endpoint.
     */
    public static void deleteResult(final int id, final Callback cl) {
        apiService.deleteResult(id).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                cl.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Same pattern as getMembers. Any 2xx is success and the list size is logged; other codes
     * become a "Server error" failure.
     */
    public static void getPatients(final Callback<ArrayList<Patient>> cl) {
        apiService.getPatients().enqueue(new Callback<ArrayList<Patient>>() {
            @Override
            public void onResponse(Call<ArrayList<Patient>> call, Response<ArrayList<Patient>> response) {
                if (response.isSuccessful()) {
                    Log.e(TAG, "PATIENTS SIZE: " + response.body().size());
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ArrayList<Patient>> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Success is judged by a non-null body rather than by the status code. Retrofit returns a null
     * body for non-2xx responses, so those fail, and a 2xx with an empty body fails as well.
     */
    public static void createPatient(Patient patient, final Callback<Patient> cl) {
        apiService.createPatient(patient).enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                if (response.body() != null) {
                    Log.e(TAG, "PATIENTS id: " + response.body().getId());

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Posts the insurance with the SafeApp token. As in createPatient, only a decoded body counts
     * as success.
     */
    public static void addInsurance(Insurance insurance, final Callback<Insurance> cl) {
        apiService.addInsurance(SafeApp.getAuth0Token(), insurance).enqueue(new Callback<Insurance>() {
            @Override
            public void onResponse(Call<Insurance> call, Response<Insurance> response) {
                if (response.body() != null) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Insurance> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Reads the stored insurance for the current member. A null body, including any non-2xx
     * response, becomes "Server error".
     */
    public static void insuranceInfo(final Callback<Insurance> cl) {
        apiService.insuranceInfo(SafeApp.getAuth0Token()).enqueue(new Callback<Insurance>() {
            @Override
            public void onResponse(Call<Insurance> call, Response<Insurance> response) {
                if (response.body() != null) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Insurance> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Sends the SetInsurance model and expects the same type back. A missing body is reported as a
     * failure.
     */
    public static void setInsurance(SetInsurance insurance, final Callback<SetInsurance> cl) {
        apiService.setInsurance(SafeApp.getAuth0Token(), insurance).enqueue(new Callback<SetInsurance>() {
            @Override
            public void onResponse(Call<SetInsurance> call, Response<SetInsurance> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<SetInsurance> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * The v3 endpoint takes the same SetInsurance request as setInsurance but returns a
     * SetInsuranceResponse. It uses the same body-null success rule.
     */
    public static void v3SetInsurance(SetInsurance insurance, final Callback<SetInsuranceResponse> cl) {
        apiService.v3SetInsurance(SafeApp.getAuth0Token(), insurance).enqueue(new Callback<SetInsuranceResponse>() {
            @Override
            public void onResponse(Call<SetInsuranceResponse> call, Response<SetInsuranceResponse> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<SetInsuranceResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the insurance discount information for the current member. A null body becomes
     * "Server error".
     */
    public static void v3GetInsuranceDiscount(final Callback<InsuranceDiscountResponse> cl) {
        apiService.v3GetInsuranceDiscount(SafeApp.getAuth0Token()).enqueue(new Callback<InsuranceDiscountResponse>() {
            @Override
            public void onResponse(Call<InsuranceDiscountResponse> call, Response<InsuranceDiscountResponse> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<InsuranceDiscountResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * The response is typed Void, so there is no body to check. Every HTTP response is passed to
     * onResponse, and the caller must read the status code.
     */
    public static void v3SendInsuranceDiscount(final Callback<Void> cl) {
        apiService.v3SendInsuranceDiscount(SafeApp.getAuth0Token()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                cl.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Reuses the SetInsurance model for policy-holder data and receives an untyped Object body. A
     * successful call still needs some body to be decoded; otherwise it is reported as a failure.
     */
    public static void setPolicyHolderData(SetInsurance insurance, final Callback<Object> cl) {
        apiService.setPolicyHolderData(SafeApp.getAuth0Token(), insurance).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Looks up one patient by id without a SafeApp token. A present body is logged by id and
     * forwarded, and a missing body fails.
     */
    public static void getPatient(int id, final Callback<Patient> cl) {
        apiService.getPatient(id).enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                if (response.body() != null) {
                    Log.e(TAG, "PATIENTS id: " + response.body().getId());
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Refreshes the signed-in member's info. Success needs both a body and a non-null user, and
     * that user is stored with SafeApp.setCurrentUser before the callback runs. Every use of cl is
     * null-checked, so passing null runs this purely to refresh the cached user.
     */
    public static void getMember(final Callback<MemberInfo> cl) {
        apiService.info(SafeApp.getAuth0Token()).enqueue(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                if (response.body() != null && response.body().getUser() != null) {
                    SafeApp.setCurrentUser(response.body().getUser());
                    if (cl != null)
                        cl.onResponse(call, response);
                    return;
                }

                // Default text, kept when the body is missing.
                String message = "Server error";
                try {
                    // With a null body, getMessage throws, the exception is swallowed, and "Server
                    // error" stays. With a body whose user is null, the body's own message is
                    // used, even if that message is null.
                    message = response.body().getMessage();
                }catch (Exception ignored){}
                if (cl != null)
                    cl.onFailure(call, new Throwable(message));
            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                if (cl != null)
                    cl.onFailure(call, t);
            }
        });
    }

    /**
     * Sends a text through the Twilio helper rather than through apiService. The sender number is
     * fixed in TwilioSMS, and the recipient and text come from the caller. A new Twilio instance
     * is built on every call, so no client state is kept between messages.
     */
    public static void sendSMSTwilio(String to, String body, final Callback<ResponseBody> cl) {
        TwilioSMS tw = new TwilioSMS();
        tw.setFrom("+15555550100");
        tw.setTo(to);
        tw.setBody(body);

        Twilio twilio = new Twilio();
        // initTwilioServerApi has to run before twilioServerApi is read on the next line, because
        // the field is used right after.
        twilio.initTwilioServerApi();
        twilio.twilioServerApi.twilio(tw.getFrom(), tw.getTo(), tw.getBody()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                // When there is no body, the failure message is Response.toString(), which
                // includes the HTTP status code and so gives the caller something to log.
                cl.onFailure(call, new Throwable(response.toString()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * The patient's own id becomes the path argument, and the whole object is sent as the body.
     * The raw Callback passes every HTTP response to onResponse.
     */
    public static void updatePatient(Patient patient, final Callback cl) {
        apiService.updatePatient(patient.getId(), patient).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                cl.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Raw pass-through delete. The caller checks the status code, and only transport errors reach
     * onFailure.
     */
    public static void deletePatient(int id, final Callback cl) {
        apiService.deletePatient(id).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                cl.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Registers a User with a token the caller supplies instead of the SafeApp token. Exactly 200
     * is success; any other code, including other 2xx codes, becomes "Server error".
     */
    public static void register(final String token, final User user,
                                final Callback<User> callback) {
        apiService.register(token, user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Despite its name, this sends a CreateUser built from the five arguments through apiService's
     * register overload, not through an identity-server proxy. Only status 200 counts as success.
     */
    public static void registerIdentityServer(final String email,
                                              final String password,
                                              final String firstName,
                                              final String lastName,
                                              final String phone,
                                              final Callback<Void> callback) {
        apiService.register(new CreateUser(email, password, firstName, lastName, phone)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Posts the sign-up request without a token. On any status other than 200, the message is
     * taken from the error body.
     */
    public static void registerMember(final SignUpMemberReq req,
                                      final Callback<UserDataResponse> callback) {
        apiService.memberRegister(req).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                // Fallback message, used when the error body is missing, is not JSON, or has no
                // "message" key.
                String message = "Server error!";
                try{
                    String errorStr = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorStr);
                    // For example, an error body {"message":"Email already registered"} produces a
                    // failure whose message is exactly "Email already registered". getString
                    // throws when the key is absent, and the catch keeps the default.
                    message = errorJson.getString("message");
                }catch (Exception ignored){}
                callback.onFailure(call, new Throwable(message));
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Password-grant login against the identity server. The client id, grant type, scope, response
     * type and client secret are fixed form fields, and the user's credentials are added to them.
     * HTTP 200 stores the tokens, 400 is reported as bad credentials, and every other code is
     * reported as a server error.
     */
    public static void loginIdentityServer(
            String username, String password,
            final Callback<TokenResponse> callback) {
        Map<String, String> form = new HashMap<>();
        form.put("client_Id", "YOUR_CLIENT_ID");
        form.put("grant_type", "password");
        form.put("scope", "openid profile fiver_auth_api offline_access");
        form.put("response_type", "id_token token");
        form.put("client_secret", "YOUR_CLIENT_SECRET");
        form.put("username", username);
        form.put("password", password);

        // Sent through the form-encoded client, because the token endpoint expects form fields
        // rather than JSON.
        identityApiServiceFormEncoded.login(form).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.code() == 200) {
                    // Both tokens are saved in SafeApp before the caller's onResponse runs, so
                    // anything the callback starts can read them from SafeApp.
                    SafeApp.setRefreshToken(response.body().getRefresh_token());
                    SafeApp.setAuthToken(response.body().getAccess_token());
                    callback.onResponse(call, response);
                } else if (response.code() == 400){
                    callback.onFailure(call, new Throwable("Invalid username or password"));
                } else {
                    callback.onFailure(call, new Throwable("Server error"));
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                // The transport Throwable is replaced with a generic message. The original cause
                // reaches neither the caller nor the log.
                callback.onFailure(call, new Throwable("Something went wrong"));
            }
        });
    }

    /**
     * Runs the same password grant as loginIdentityServer, but the username and password come from
     * fixed form values rather than from arguments. The tokens it receives are not saved in
     * SafeApp; only the caller's callback gets the TokenResponse.
     */
    public static void tokenChangePasswordIdentitiyServer(final Callback<TokenResponse> callback) {
        Map<String, String> form = new HashMap<>();
        form.put("client_Id", "YOUR_CLIENT_ID");
        form.put("grant_type", "password");
        form.put("scope", "openid profile fiver_auth_api offline_access");
        form.put("response_type", "id_token token");
        form.put("client_secret", "YOUR_CLIENT_SECRET");
        form.put("username", "account@service.example");
        form.put("password", "YOUR_PASSWORD");

        identityApiServiceFormEncoded.login(form).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends the Email wrapper through the form-encoded identity client. Only HTTP 200 is success;
     * other codes become "Server error".
     */
    public static void forgotPasswordIS(String email, final Callback<Void> callback) {
        identityApiServiceFormEncoded.forgotPassword(new Email(email)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "REGISTER failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Changes the password through the JSON identity client. The caller supplies the token, and
     * the old and new passwords are wrapped in a PhonePass.
     */
    public static void changePasswordIS(String token, String oldPassword, String newPassword,
                                        final Callback<Void> callback) {
        identityApiService.changePassword(token, new PhonePass(oldPassword, newPassword)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Exchanges the stored refresh token for a new pair of tokens, using the same fixed client
     * fields as login but with the refresh_token grant. It depends on loginIdentityServer or an
     * earlier refresh having saved a refresh token in SafeApp.
     */
    public static void refreshToken(final Callback<TokenResponse> callback) {
        Map<String, String> form = new HashMap<>();
        form.put("client_Id", "YOUR_CLIENT_ID");
        form.put("grant_type", "refresh_token");
        form.put("scope", "openid profile fiver_auth_api offline_access");
        form.put("response_type", "id_token token");
        form.put("client_secret", "YOUR_CLIENT_SECRET");
        form.put("refresh_token", SafeApp.getRefreshToken());

        identityApiServiceFormEncoded.refreshToken(form).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.code() == 200) {
                    // Both the access token and the refresh token are replaced before the callback
                    // fires. The old refresh token should be treated as spent once this succeeds.
                    SafeApp.setAuthToken(response.body().getAccess_token());
                    SafeApp.setRefreshToken(response.body().getRefresh_token());
                    callback.onResponse(call, response);

                } else {
                    callback.onFailure(call, new Throwable("Server error"));
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.e(TAG, "token refresh failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks insurance eligibility. This is a plain pass-through, so the caller handles error
     * codes and reads the body itself.
     */
    public static void isInsuranceEligible(InsuranceEligibilityReq req, final Callback<InsuranceEligibilityResponse> callback){
        apiService.isEligibleInsurance(SafeApp.getAuth0Token(), req).enqueue(new Callback<InsuranceEligibilityResponse>() {
            @Override
            public void onResponse(Call<InsuranceEligibilityResponse> call, Response<InsuranceEligibilityResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<InsuranceEligibilityResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Despite its name, this returns a list of RecommendedTest. Every HTTP response is forwarded
     * unchanged.
     */
    public static void listConsultations(final Callback<ArrayList<RecommendedTest>> callback) {
        apiService.listConsultations(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<RecommendedTest>>() {
            @Override
            public void onResponse(Call<ArrayList<RecommendedTest>> call, Response<ArrayList<RecommendedTest>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ArrayList<RecommendedTest>> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches one consultation by id with the SafeApp token and forwards the raw response.
     */
    public static void getConsultationById(int id, final Callback<Consultation> callback) {
        apiService.getConsultation(SafeApp.getAuth0Token(), id).enqueue(new Callback<Consultation>() {
            @Override
            public void onResponse(Call<Consultation> call, Response<Consultation> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Consultation> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Looks up the user record for a phone number. Status checks are left to the caller.
     */
    public static void getEmailByPhone(String phone, final Callback<User> callback) {
        apiService.getEmailByPhone(SafeApp.getAuth0Token(), phone).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks an email without any token. The server's reply is decoded as a String and forwarded
     * unchanged.
     */
    public static void isEmailValid(String email, final Callback<String> callback) {
        apiService.getEmailValid(email).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, " call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks an email against the server. Note that onFailure receives null instead of the Call,
     * so callbacks must not use the call argument on that path.
     */
    public static void verifyEmailValid(EmailValidationRequest request, final Callback<EmailPhoneVerificationRes> callback) {
        apiService.verifyEmailValid(request).enqueue(new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(Call<EmailPhoneVerificationRes> call, Response<EmailPhoneVerificationRes> response) {
               callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<EmailPhoneVerificationRes> call, Throwable t) {
                Log.e(TAG, " call failure");
                callback.onFailure(null, t);
            }
        });
    }

    /**
     * Checks a phone number. A 400 is turned into a normal result: its error body is decoded with
     * Gson and delivered through onResponse, so validation messages reach the caller the same way
     * as successes.
     */
    public static void verifyPhoneValid(PhoneVerificationRequest request, final Callback<EmailPhoneVerificationRes> callback) {
        apiService.verifyPhoneValid(request).enqueue(new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(Call<EmailPhoneVerificationRes> call, Response<EmailPhoneVerificationRes> response) {
                // This default instance is replaced only in the 400 branch. Every other path
                // forwards the original response.
                EmailPhoneVerificationRes data = new EmailPhoneVerificationRes();
                if(response.code() == 400){

                    Gson gson = new Gson();
                    try {
                        data = gson.fromJson(response.errorBody().string(), EmailPhoneVerificationRes.class);
                        // Response.success wraps the decoded error as a 200 response. The caller
                        // can no longer tell from the status code that the server answered 400.
                        callback.onResponse(call, Response.success(data));
                        return;
                    } catch (Exception e) {}
                }
                // Reached for every code other than 400, and also when the 400 body could not be
                // read or parsed. In that case the caller gets the original 400 response, whose
                // body is null.
                callback.onResponse(call, response);

            }

            @Override
            public void onFailure(Call<EmailPhoneVerificationRes> call, Throwable t) {
                Log.e(TAG, " call failure");
                callback.onFailure(null, t);
            }
        });
    }

    /**
     * Checks a phone number without a token and forwards the String response as it is.
     */
    public static void isPhoneValid(String phone, final Callback<String> callback) {
        apiService.isPhoneValid(phone).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, " call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Saves emergency info. Success needs a body whose isSuccess() is true. When a body exists its
     * message becomes the failure text; otherwise the text is "Server error".
     */
    public static void saveEmergencyInfo(MemberEmergencyInfo info, final Callback<MemberEmergencyInfoResponse> callback){
        apiService.saveEmergencyInfo(SafeApp.getAuth0Token(), info).enqueue(new Callback<MemberEmergencyInfoResponse>() {
            @Override
            public void onResponse(Call<MemberEmergencyInfoResponse> call, Response<MemberEmergencyInfoResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    callback.onResponse(call, response);
                } else {
                    callback.onFailure(call, new Throwable(response.body() != null ? response.body().getMessage() : "Server error"));
                }
            }

            @Override
            public void onFailure(Call<MemberEmergencyInfoResponse> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The request carries the state and a page size fixed at 50. A null body, including any
     * non-2xx response, is reported as "No results." rather than as a server error.
     */
    public static void searchDefaultFacilities(String state, int page, int pageSize, final Callback<ArrayList<Facility>> callback) {
        SearchRequest request = new SearchRequest();
        request.setState(state);
        request.setPageSize(50);
        apiService.searchDefaultFacilities(SafeApp.getAuth0Token(), request).enqueue(new Callback<ArrayList<Facility>>() {
            @Override
            public void onResponse(Call<ArrayList<Facility>> call, Response<ArrayList<Facility>> response) {
                if (response.body() != null) {
                    callback.onResponse(call, response);
                } else {
                    callback.onFailure(call, new Throwable("No results."));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Facility>> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Builds a location search around the given coordinates. It is capped at 50 results and 50 per
     * page, uses a maximum radius of 100 in whatever unit the server applies, and sends an empty
     * search term.
     */
    public static void searchFacilitiesByLocation(double latitude, double longitude,
                                                  final Callback<ArrayList<Facility>> callback) {
        SearchRequest request = new SearchRequest();
        request.setLatitude(latitude);
        request.setLongitude(longitude);

        request.setMaxResults(50);
        request.setMaxRadius(100);
        request.setPageSize(50);
        request.setTerm("");

        apiService.searchFacilitiesByLocation(SafeApp.getAuth0Token(), request).enqueue(new Callback<ArrayList<Facility>>() {
            @Override
            public void onResponse(Call<ArrayList<Facility>> call, Response<ArrayList<Facility>> response) {
                if (response.body() != null) {
                    callback.onResponse(call, response);
                } else {
                    callback.onFailure(call, new Throwable("No results."));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Facility>> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Success needs both a body and its data field to be present. A decoded response with null
     * data is also reported as "No results."
     */
    public static void searchFacilities(SearchFacilityRequest request, final Callback<FacilityRes> callback) {
        apiService.searchFacilities(SafeApp.getAuth0Token(), request).enqueue(new Callback<FacilityRes>() {
            @Override
            public void onResponse(Call<FacilityRes> call, Response<FacilityRes> response) {
                if (response.body() != null && response.body().getData() != null) {
                    callback.onResponse(call, response);
                } else {
                    callback.onFailure(call, new Throwable("No results."));
                }
            }

            @Override
            public void onFailure(Call<FacilityRes> call, Throwable t) {
                Timber.tag(TAG).e(t, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the avatar for the given Email. Only status 200 is success, and the failure text
     * includes the status, for example "Server error 404".
     */
    public static void getAvatar(Email email, final Callback<AvatarResponse> callback) {
        apiService.getAvatar(SafeApp.getAuth0Token(), email).enqueue(new Callback<AvatarResponse>() {
            @Override
            public void onResponse(Call<AvatarResponse> call, Response<AvatarResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error " + response.code()));
            }

            @Override
            public void onFailure(Call<AvatarResponse> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Copies the picked image into the app cache and uploads it as the member avatar.
     * tempFile is opened through the ContentResolver as a file: URI. If it can't be opened,
     * nothing is uploaded.
     */
    public static void updateAvatar(Context context, File tempFile, final Callback<ResponseBody> callback) {
        // Starts as null and is set only once the cache file path is known. The catch block resets
        // it, so after the try it is non-null only if the copy finished.
        File tempAvatarFile = null;
        // Opens tempFile through the ContentResolver as a file: URI in read mode.
        // Try-with-resources closes the descriptor when the block ends, including when the copy
        // throws.
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(tempFile), "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            InputStream input = new FileInputStream(fileDescriptor);
            final String tempAvatarPath = "temp_avatar.jpg";
            // The cache file name is fixed, so each upload replaces the previous copy instead of
            // adding files to the cache.
            tempAvatarFile = new File(context.getCacheDir(), tempAvatarPath);
            // A leftover copy is deleted before the new one is written. The result of the delete
            // is only logged, and the FileOutputStream below truncates the file in any case.
            if (tempAvatarFile.exists()) {
                boolean isDeleted = tempAvatarFile.delete();
                Timber.d("Temp file existed, attempt to delete was %s.", isDeleted ? "successful" : "unsuccessful");
            }
            OutputStream output = new FileOutputStream(tempAvatarFile);
            // Copies the whole image into the cache file. Any exception from opening or copying
            // falls into the catch below.
            AppUtil.copyLarge(input, output);
        } catch (Exception e) {
            Timber.e(e, "Error when creating a temp avatar file");
            tempAvatarFile = null;
        }

        // The cache file is kept only when the copy completed, so null means opening or copying failed.
        // In that case nothing is uploaded and the caller gets a failure.
        if (tempAvatarFile == null) {
            Timber.w("Temp File was not created.");
            callback.onFailure(null, new Throwable("Something went wrong"));
            return;
        }

        // This call builds its own OkHttp client and Retrofit instance instead of using
        // apiService. BASIC level logs only the request and response lines.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Keep the auth token out of the logs.
        logging.redactHeader("Authorization");
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The logging interceptor is the only interceptor on this client, so these requests go
        // without whatever APIClient adds to apiService calls.
        httpClient.addInterceptor(logging);

        //Build retrofit client.
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(System.getProperty("safe.avatar.url", "https://api.service.example/api/"))
                .build();
        // No converter factory is added to this Retrofit instance. That works because Service uses
        // only OkHttp types (MultipartBody.Part in, ResponseBody out), which Retrofit handles
        // without one. A base URL supplied through the system property must end in "/", because
        // Retrofit rejects base URLs without it.
        Service service = retrofit.create(Service.class);

        // The body streams directly from the cache file when the request is written, so the file
        // has to stay in place until the upload finishes.
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        tempAvatarFile
                );

        // Sends the file as form field "image", using the cache file's name as the filename.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("image", tempAvatarFile.getName(), requestFile);
        // The SafeApp token goes in the Authorization header declared on Service.updateAvatar.
        service.updateAvatar(SafeApp.getAuth0Token(), avatar).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.onResponse(call, response);
                // The broadcast is sent after the caller's onResponse for any HTTP status, error
                // codes included, so receivers should not take it as proof that the upload
                // succeeded.
                Intent profilePicBroadcast = new Intent("safe.org.profile.pic");
                SafeApp.getInstance().sendBroadcast(profilePicBroadcast);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(TAG, "upload avatar call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * This overload does the same upload as the File version. The cache copy is made by
     * AppUtil.createAvatarTempFileFromGalleryPhoto, and a null result means nothing is uploaded
     * and the caller gets a failure.
     */
    public static void updateAvatar(Context context, Uri tempFile, final Callback<ResponseBody> callback) {
        File tempAvatarFile = AppUtil.createAvatarTempFileFromGalleryPhoto(context, tempFile);

        if (tempAvatarFile == null) {
            Timber.w("Temp File was not created.");
            callback.onFailure(null, new Throwable("Something went wrong"));
            return;
        }

        // From here on, the upload is built the same way as in the File overload: a fresh client
        // with header redaction, no converter, and the same multipart field.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Keep the auth token out of the logs.
        logging.redactHeader("Authorization");
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        //Build retrofit client.
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(System.getProperty("safe.avatar.url", "https://api.service.example/api/"))
                .build();
        // As above, Service needs no converter, because its parameter and return types are OkHttp
        // types.
        Service service = retrofit.create(Service.class);

        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        tempAvatarFile
                );

        // The part name is "image", and the filename is whatever name AppUtil gave the cache file.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("image", tempAvatarFile.getName(), requestFile);
        service.updateAvatar(SafeApp.getAuth0Token(), avatar).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // As in the File overload, the profile picture broadcast follows every HTTP
                // response, not only a successful one.
                callback.onResponse(call, response);
                Intent profilePicBroadcast = new Intent("safe.org.profile.pic");
                SafeApp.getInstance().sendBroadcast(profilePicBroadcast);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(TAG, "upload avatar call failure");
                callback.onFailure(call, t);
            }
        });
    }

    interface Service {
        @Multipart
        @POST("member/avatar/update")
        Call<ResponseBody> updateAvatar(@Header("Authorization") String token,
                                        @Part MultipartBody.Part avatar);
    }

    /**
     * Listener with two outcomes that carries only an error string, for callers that need neither
     * the Retrofit Call nor the Response.
     */
    public interface NetworkCallback{
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * Loads the state list cache-first. The local state table is read synchronously on the calling
     * thread; if it has rows they are delivered at once, and otherwise the list is fetched,
     * stored, then delivered. Nothing in this class clears or refreshes the table, so after the
     * first successful fetch every later call is answered from the database.
     */
    public static void getAllStates(ApiCallManagerReceiver apiCallManagerReceiver, Context context){
        AppDatabase db = DatabaseInstance.getInstance(context);
        List<State> stateList = db.stateDao().getAll();
        // An empty table triggers the network fetch. For example, 0 rows leads to a fetch, while
        // 50 stored rows are returned without any request.
        if(stateList.size() > 0)
            apiCallManagerReceiver.success(stateList);
        else {
            apiService.getAllStates(SafeApp.getAuth0Token()).enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.body() != null) {
                        List<State> result = response.body().getResult();
                        // The rows are inserted before success is reported, so a second call made
                        // from inside the receiver already finds the cache filled.
                        db.stateDao().insertAll(result);
                        apiCallManagerReceiver.success(result);
                    } else
                        apiCallManagerReceiver.failure(null);
                }

                @Override
                public void onFailure(Call<StateListResponse> call, Throwable t) {
                    // Transport errors are also reduced to failure(null), so the receiver cannot
                    // tell a network error from a server error.
                    apiCallManagerReceiver.failure(null);
                }
            });
        }
    }

    /**
     * Fetches the primary physician for the given member id and forwards the raw response.
     */
    public static void getPrimaryPhysician(final int memberId, final Callback<Physician> callback){
        apiService.getPrimaryPhysician(SafeApp.getAuth0Token(), memberId).enqueue(new Callback<Physician>() {
            @Override
            public void onResponse(Call<Physician> call, Response<Physician> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Physician> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Builds an InsuranceSearchRequest from the provider name, zip code and paging values, with
     * the fifth constructor argument fixed at 1. Error codes are left to the caller.
     */
    public static void searchInsurances(String providerName, String zipCode, final int page, final int pageSize, final Callback<InsuranceResponse> callback){
        InsuranceSearchRequest req = new InsuranceSearchRequest(providerName, zipCode, page, pageSize,1);
        apiService.searchInsurances(SafeApp.getAuth0Token(), req).enqueue(new Callback<InsuranceResponse>() {
            @Override
            public void onResponse(Call<InsuranceResponse> call, Response<InsuranceResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<InsuranceResponse> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * SearchRequest takes the term, location, zip code, page and page size in that order. The
     * response is forwarded unchanged.
     */
    public static void searchPhysicians(String term, String location, String zipCode, final int page, final int pageSize, final Callback<PhysicianResponse> callback){
        SearchRequest req = new SearchRequest(term, location, zipCode, page, pageSize);
        apiService.searchPhysicians(SafeApp.getAuth0Token(), req).enqueue(new Callback<PhysicianResponse>() {
            @Override
            public void onResponse(Call<PhysicianResponse> call, Response<PhysicianResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PhysicianResponse> call, Throwable t) {
                Timber.e(t, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the member's favourite physicians. This is a plain pass-through, so status handling
     * is the caller's job.
     */
    public static void getFavoritePhysicians(final Callback<ArrayList<Physician>> callback){
        apiService.getFavoritePhysicians(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<Physician>>() {
            @Override
            public void onResponse(Call<ArrayList<Physician>> call, Response<ArrayList<Physician>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Physician>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Adds a favourite by physician id. The Void response is forwarded whatever its code.
     */
    public static void addFavoritePhysician(long physicianId, final Callback<Void> callback){
        apiService.addFavoritePhysician(SafeApp.getAuth0Token(), physicianId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Removes a favourite by physician id. As with addFavoritePhysician, the caller checks the
     * status.
     */
    public static void removeFavoritePhysician(long physicianId, final Callback<Void> callback){
        apiService.removeFavoritePhysician(SafeApp.getAuth0Token(), physicianId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Calls the setPrimaryPhysician endpoint with the given id. Whether repeated calls toggle the
     * setting depends on the server; this method just forwards the response.
     */
    public static void togglePrimaryPhysician(long physicianId, final Callback<Void> callback){
        apiService.setPrimaryPhysician(SafeApp.getAuth0Token(), physicianId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists clinics with fixed paging values 0 and 1000, so up to that many are fetched in one
     * call. The response is forwarded unchanged.
     */
    public static void listClinics(String clinicName, final int page, final int pageSize, final Callback<ClinicResponse> callback){
        apiService.listAllClinics(SafeApp.getAuth0Token(), 0, 1000).enqueue(new Callback<ClinicResponse>() {
            @Override
            public void onResponse(Call<ClinicResponse> call, Response<ClinicResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ClinicResponse> call, Throwable t) {
                Log.e(TAG, "clinics call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Searches clinics. Success needs a body whose isSuccess() is true, and otherwise the body's
     * message, or "Server error" when there is no body, becomes the failure.
     */
    public static void searchClinics(String term, String location, String zipCode, final int page, final int pageSize, final Callback<ClinicResponse> callback){
        SearchRequest req = new SearchRequest(term, location, zipCode, page, pageSize);
        apiService.searchClinics(SafeApp.getAuth0Token(), req).enqueue(new Callback<ClinicResponse>() {
            @Override
            public void onResponse(Call<ClinicResponse> call, Response<ClinicResponse> response) {
                if(response.body() != null && response.body().isSuccess()){
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable(response.body() != null ? response.body().getMessage() : "Server error"));
            }

            @Override
            public void onFailure(Call<ClinicResponse> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists laboratories with the same fixed paging values as listClinics. Success needs
     * body.isSuccess(), and the body's message is used when there is a body.
     */
    public static void listLaboratories(String labName, final int page, final int pageSize, final Callback<LaboratoryResponse> callback){
        apiService.listAllLaboratories(SafeApp.getAuth0Token(), 0, 1000).enqueue(new Callback<LaboratoryResponse>() {
            @Override
            public void onResponse(Call<LaboratoryResponse> call, Response<LaboratoryResponse> response) {
                if(response.body() != null && response.body().isSuccess()){
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable(response.body() != null ? response.body().getMessage() : "Server error"));
            }

            @Override
            public void onFailure(Call<LaboratoryResponse> call, Throwable t) {
                Log.e(TAG, "laboratory call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Searches laboratories with a SearchRequest. It uses the same isSuccess rule and message
     * handling as searchClinics.
     */
    public static void searchLabs(String term, String location, String zipCode, final int page, final int pageSize, final Callback<LaboratoryResponse> callback){
        SearchRequest req = new SearchRequest(term, location, zipCode, page, pageSize);
        apiService.searchLaboratories(SafeApp.getAuth0Token(), req).enqueue(new Callback<LaboratoryResponse>() {
            @Override
            public void onResponse(Call<LaboratoryResponse> call, Response<LaboratoryResponse> response) {
                if(response.body() != null && response.body().isSuccess()){
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable(response.body() != null ? response.body().getMessage() : "Server error"));
            }

            @Override
            public void onFailure(Call<LaboratoryResponse> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists locations with the fixed paging values 0 and 1000, applying the isSuccess check before
     * reporting success.
     */
    public static void listLocations(String laboratoryId, final int page, final int pageSize, final Callback<LocationResponse> callback){
        apiService.listAllLocations(SafeApp.getAuth0Token(), 0, 1000).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                if(response.body() != null && response.body().isSuccess()){
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable(response.body() != null ? response.body().getMessage() : "Server error"));
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                Log.e(TAG, "laboratory call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The lab id is passed in SearchRequest's location slot, the second constructor argument. The
     * response is not checked here.
     */
    public static void searchLocations(String term, String labId, String zipCode, final int page, final int pageSize, final Callback<LocationResponse> callback){
        SearchRequest req = new SearchRequest(term, labId, zipCode, page, pageSize);
        apiService.searchLocations(SafeApp.getAuth0Token(), req).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                Log.e(TAG, "physicians call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches all messages with the SafeApp token and forwards the response as it is.
     */
    public static void getMessages(final Callback<MessagesResponse> callback){
        apiService.getMessages(SafeApp.getAuth0Token()).enqueue(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Deletes the messages described by the DeleteMessage request. Only status 200 counts as
     * success.
     */
    public static void deleteMessage(DeleteMessage req, final Callback<Void> callback){
        apiService.deleteMessage(SafeApp.getAuth0Token(), req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the unread count. The caller reads both status and body.
     */
    public static void getUnreadCount(final Callback<MessagesCountResponse> callback){
        apiService.getUnreadCount(SafeApp.getAuth0Token()).enqueue(new Callback<MessagesCountResponse>() {
            @Override
            public void onResponse(Call<MessagesCountResponse> call, Response<MessagesCountResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessagesCountResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends a message and forwards whatever the server answers, including error codes.
     */
    public static void sendMessage(Message message, final Callback<Message> callback){
        apiService.sendMessage(SafeApp.getAuth0Token(), message).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends a MessageRead update, such as marking a message read. The response is forwarded as it
     * is.
     */
    public static void updateMessage(MessageRead req, final Callback<Message> callback){
        apiService.updateMessage(SafeApp.getAuth0Token(), req).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The provider id and the two date strings are passed to the server unchanged, so they must
     * already be in the format the server expects.
     */
    public static void findAvailableAppointment(String providerId, String startDate, String endDate,
                                                final Callback<Appointment> callback){
        FindAppointmentRequest req = new FindAppointmentRequest(providerId, startDate, endDate);
        apiService.findAvailableAppointment(SafeApp.getAuth0Token(), req).enqueue(new Callback<Appointment>() {
            @Override
            public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Books an appointment. Any code other than 200 is reported as "Appointment declined.",
     * whatever the server's actual reason.
     */
    public static void createAppointment(AppointmentRequest req, final Callback<String> callback){
        apiService.createAppointment(SafeApp.getAuth0Token(), req).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.code() == 200)
                    callback.onResponse(call, response);
                else callback.onFailure(call, new Throwable("Appointment declined."));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists resources without any token. The raw response is forwarded.
     */
    public static void getResources(final Callback<ResourcesResponse> callback){
        apiService.getAllResources().enqueue(new Callback<ResourcesResponse>() {
            @Override
            public void onResponse(Call<ResourcesResponse> call, Response<ResourcesResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResourcesResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches one resource by id with the SafeApp token, without checking the status.
     */
    public static void getResource(int id, final Callback<Resource> callback){
        apiService.getResource(SafeApp.getAuth0Token(), id).enqueue(new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Packs the member, patient, provider, provider email, comment and the delayed-approval flag
     * into one ImportRequest before sending it.
     */
    public static void createImportRequest(int memberId, int patientId, long providerId, String providerEmail,
                                           String comment, boolean delayApproval, final Callback<ImportResponse> callback){
        ImportRequest req = new ImportRequest(memberId, patientId, providerId, providerEmail, comment, delayApproval);
        apiService.createImportRequest(SafeApp.getAuth0Token(), req).enqueue(new Callback<ImportResponse>() {
            @Override
            public void onResponse(Call<ImportResponse> call, Response<ImportResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ImportResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches a static page by id without a token and forwards the response.
     */
    public static void getStaticPage(int pageId, final Callback<StaticPages> callback){
        apiService.getStaticPage(pageId).enqueue(new Callback<StaticPages>() {
            @Override
            public void onResponse(Call<StaticPages> call, Response<StaticPages> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<StaticPages> call, Throwable t) {
                Log.e(TAG, "static page call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Reads the stored emergency contact. Error codes reach onResponse.
     */
    public static void getEmergencyContact(final Callback<EmergencyContact> callback) {
        apiService.getEmergencyContact(SafeApp.getAuth0Token()).enqueue(new Callback<EmergencyContact>() {
            @Override
            public void onResponse(Call<EmergencyContact> call, Response<EmergencyContact> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<EmergencyContact> call, Throwable t) {
                Log.e(TAG, "Emergency contact get call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Note the argument order: the callback comes first and the contact second. The response is
     * forwarded unchanged.
     */
    public static void saveEmergencyContact(final Callback<Object> callback, EmergencyContact emergencyContact) {
        apiService.saveEmergencyContact(SafeApp.getAuth0Token(), emergencyContact).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Emergency contact save call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Lists the saved cards. Any code other than 200 is reported as "Loading credit cards failed".
     */
    public static void getCreditCards(Callback<ArrayList<CreditCard>> cl) {
        apiService.getCreditCards(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<CreditCard>>() {
            @Override
            public void onResponse(Call<ArrayList<CreditCard>> call, Response<ArrayList<CreditCard>> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Loading credit cards failed"));
            }

            @Override
            public void onFailure(Call<ArrayList<CreditCard>> call, Throwable t) {
                Log.e(TAG, "Get Credit cards call failure");
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * The token argument is sent along with the SafeApp token. On any code other than 200, the raw
     * error body text, quotes and all, becomes the failure message.
     */
    public static void addCreditCard(String token, final Callback<Void> callback) {
        apiService.addCreditCard(SafeApp.getAuth0Token(), token).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                // Fallback message, kept only if the error body is missing or cannot be read.
                String error = "Failed to add credit card, please check info you provided!";
                try{
                    error = response.errorBody().string();
                }catch (Exception ignored){ }
                callback.onFailure(call, new Throwable(error));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "Get Credit cards call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Has the same shape and error handling as addCreditCard but calls the createCustomer
     * endpoint. The raw error text is passed to the caller.
     */
    public static void createCustomer(String token, final Callback<Void> callback) {
        apiService.createCustomer(SafeApp.getAuth0Token(), token).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                String error = "Failed to add credit card, please check info you provided!";
                try{
                    error = response.errorBody().string();
                }catch (Exception ignored){ }
                callback.onFailure(call, new Throwable(error));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "Get Credit cards call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Charges a card. Any code other than 200 becomes "Payment declined.", and the server's error
     * body is dropped.
     */
    public static void chargeCreditCard(PaymentRequest req, final Callback<PaymentResponse> callback) {
        apiService.chargeCreditCard(SafeApp.getAuth0Token(), req).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Payment declined."));
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Log.e(TAG, "Get Credit cards call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Creates an order. Only status 200 is success; anything else becomes "Order failed."
     */
    public static void createOrder(OrderRequest req, final Callback<Void> callback){
        apiService.createOrder(SafeApp.getAuth0Token(), req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() == 200)
                    callback.onResponse(call, response);
                else callback.onFailure(call, new Throwable("Order failed."));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The failure message is just the status code as text. For example, a 401 gives the message
     * "401".
     */
    public static void getMyOrders(final Callback<ArrayList<MyOrder>> callback){
        apiService.getMyOrders(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<MyOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<MyOrder>> call, Response<ArrayList<MyOrder>> response) {
                if(response.code() == 200)
                    callback.onResponse(call, response);
                else callback.onFailure(call, new Throwable(String.valueOf(response.code())));
            }

            @Override
            public void onFailure(Call<ArrayList<MyOrder>> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Cancels an order by id. The Void response is forwarded whatever its code.
     */
    public static void cancelOrder(int orderId, final Callback<Void> callback){
        apiService.cancelOrder(SafeApp.getAuth0Token(), orderId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the member's import requests through getImportRequests and forwards the response
     * unchanged.
     */
    public static void getMyImports(final Callback<ArrayList<Import>> callback){
        apiService.getImportRequests(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<Import>>() {
            @Override
            public void onResponse(Call<ArrayList<Import>> call, Response<ArrayList<Import>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ArrayList<Import>> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks whether a phone number exists, without a token. The caller handles the status.
     */
    public static void checkPhoneExist(PhoneVerification req, final Callback<PhoneVerificationResponse> callback){
        apiService.checkPhoneExist(req).enqueue(new Callback<PhoneVerificationResponse>() {
            @Override
            public void onResponse(Call<PhoneVerificationResponse> call, Response<PhoneVerificationResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PhoneVerificationResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
    
    /**
     * Resends the verification email with a token the caller supplies. Only status 200 is success.
     */
    public static void resendEmailVerification(EmailVerification req, String token, final Callback<Void> callback){
        apiService.resendVerificationEmail(req, token).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Version 2 of the resend call, with the same 200-only rule and the same caller-supplied
     * token.
     */
    public static void v2ResendEmailVerification(EmailVerification req, String token, final Callback<Void> callback) {
        apiService.v2ResendVerificationEmail(req, token).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Adds a provider entered by the member. Only status 200 is success; other codes become
     * "Server error".
     */
    public static void addUnverifiedProvider(final AddPhysician req, final Callback<UnverifiedProviderResponse> callback) {
        apiService.addUnverifiedProvider(req, SafeApp.getAuth0Token()).enqueue(new Callback<UnverifiedProviderResponse>() {
            @Override
            public void onResponse(Call<UnverifiedProviderResponse> call, Response<UnverifiedProviderResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<UnverifiedProviderResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches questionnaire results. This is a plain pass-through.
     */
    public static void getQuestionnaire(final Callback<ArrayList<QuestionnaireResult>> callback){
        apiService.getQuestionnaire(SafeApp.getAuth0Token()).enqueue(new Callback<ArrayList<QuestionnaireResult>>() {
            @Override
            public void onResponse(Call<ArrayList<QuestionnaireResult>> call, Response<ArrayList<QuestionnaireResult>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ArrayList<QuestionnaireResult>> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Registers the device token with the SafeApp token. Every HTTP response is forwarded.
     */
    public static void addDeviceToken(AddDeviceTokenRequest request, final Callback<Void> callback) {
        apiService.addDeviceToken(SafeApp.getAuth0Token(), request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends the device details only after AdvertisingIdThread reports the advertising id, which is
     * written into the request first. The caller's request object is modified. If the listener
     * never fires, no request is sent and the callback is never called.
     */
    public static void addDeviceDetail(final Context context, final AddDeviceTokenRequest request, final Callback<Void> callback) {
        AdvertisingIdThread thread = new AdvertisingIdThread(context);
        // The listener is set before start, so it is in place by the time the thread reports.
        thread.setListener((idfa) -> {
            request.setIdfaId(idfa);
            apiService.addDeviceDetails(SafeApp.getAuth0Token(), request).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        });
        thread.start();
    }

    /**
     * Deletes the account. Error codes reach onResponse, so the caller must confirm the status
     * before acting on it.
     */
    public static void deleteAccount(final Callback<Void> callback) {

        apiService.deleteAccount(SafeApp.getAuth0Token()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Applies a coupon through the applyCodeCode endpoint and forwards the response unchanged.
     */
    public static void applyCouponCode(CouponCodeRequest request, final Callback<CouponCodeResponse> callback){
        apiService.applyCodeCode(SafeApp.getAuth0Token(), request).enqueue(new Callback<CouponCodeResponse>() {
            @Override
            public void onResponse(Call<CouponCodeResponse> call, Response<CouponCodeResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CouponCodeResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the FAQ list without a token.
     */
    public static void getFAQ(final Callback<List<FAQ>> callback){
        apiService.getFAQ().enqueue(new Callback<List<FAQ>>() {
            @Override
            public void onResponse(Call<List<FAQ>> call, Response<List<FAQ>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<FAQ>> call, Throwable t) {
                Log.e(TAG, "static page call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks whether the import with this id is still pending and forwards the raw response.
     */
    public static void isImportRequestPending(long importId, final Callback<PendingPhysicianRequest> callback){
        apiService.isImportRequestPending(SafeApp.getAuth0Token(), importId).enqueue(new Callback<PendingPhysicianRequest>() {
            @Override
            public void onResponse(Call<PendingPhysicianRequest> call, Response<PendingPhysicianRequest> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PendingPhysicianRequest> call, Throwable t) {
                Log.e(TAG, "static page call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends questionnaire feedback. Every response is forwarded.
     */
    public static void sendFeedback(SendFeedbackReq req, final Callback<Void> callback){
        apiService.sendFeedback(SafeApp.getAuth0Token(), req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "static page call failure");
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Version 2 of sendFeedback, with the same request type and pass-through handling.
     */
    public static void v2SendFeedback(SendFeedbackReq req, final Callback<Void> callback) {
        apiService.v2SendFeedback(SafeApp.getAuth0Token(), req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "static page call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Cancels an import by id. The caller checks the status.
     */
    public static void cancelImport(int id, final Callback<Void> callback){
        apiService.cancelImport(SafeApp.getAuth0Token(), id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Reschedules an appointment. Any code other than 200 is reported as "Appointment declined.",
     * the same wording createAppointment uses.
     */
    public static void rescheduleAppointment(RescheduleAppointment req, final Callback<String> callback){
        apiService.rescheduleAppointment(SafeApp.getAuth0Token(), req).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Appointment declined."));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Updates an order with the same OrderRequest type that createOrder uses. Any code other than
     * 200 becomes "Order failed."
     */
    public static void updateOrder(OrderRequest req, final Callback<Void> callback){
        apiService.updateOrder(SafeApp.getAuth0Token(), req).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Order failed."));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "create order call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The callback comes first, then the page and page size, which are passed to the endpoint
     * unchanged.
     */
    public static void getMessagesWithPager(final Callback<MessageListResponse> callback, final int page, final int pageSize) {
        apiService.getMessagesWithPager(SafeApp.getAuth0Token(), page, pageSize).enqueue(new Callback<MessageListResponse>() {
            @Override
            public void onResponse(Call<MessageListResponse> call, Response<MessageListResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessageListResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }



    /**
     * Updates the user with a token the caller supplies. A non-null body is stored as SafeApp's
     * current user before the callback, so the cached user matches the server's copy.
     */
    public static void updateWithToken(final User user, final String auth,
                                       final Callback<User> cl) {
        apiService.update(auth, user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null) {
                    SafeApp.setCurrentUser(response.body());

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Changes the email with a caller token. Only status 200 is success.
     */
    public static void updateEmail(EmailVerification email, final String auth,
                         final Callback<EmailVerificationResponse> cl) {
        apiService.updateEmail(email, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {

                cl.onFailure(call, t);
            }
        });
    }


    /**
     * Version 2 email change, with the same 200-only rule.
     */
    public static void v2UpdateEmail(EmailVerification email, final String auth,
                                   final Callback<EmailVerificationResponse> cl) {
        apiService.v2UpdateEmail(email, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Submits an email verification with a caller token. Any status other than 200 becomes "Server
     * error".
     */
    public static void verifyEmail(EmailVerification email, final String auth,
                                   final Callback<EmailVerificationResponse> cl) {
        apiService.verifyEmail(email, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Version 2 of verifyEmail, handled the same way.
     */
    public static void v2VerifyEmail(EmailVerification email, final String auth,
                                   final Callback<EmailVerificationResponse> cl) {
        apiService.v2VerifyEmail(email, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Calls the same update endpoint as updateWithToken, but success is judged by status 200, and
     * on success the body is stored as current user even if it is null.
     */
    public static void updateExplicitely(final User user, final String auth,
                                       final Callback<User> cl) {
        apiService.update(auth, user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    SafeApp.setCurrentUser(response.body());

                    cl.onResponse(call, response);
                    return;
                }

                String message = "Server error!";
                try{
                    String error = response.errorBody().string();
                    // Every double quote is removed from the raw error text. For example, an error
                    // body of "Phone already in use", sent as a JSON string, becomes Phone already
                    // in use.
                    message = error.replaceAll("\"", "");
                }catch (Exception ignored){}
                cl.onFailure(call, new Throwable(message));
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                cl.onFailure(call, t);
            }
        });
    }


    /**
     * Always sends a JumioStatus whose status is set to 1. Only HTTP 200 counts as success.
     */
    public static void updateStatusJumio(final Callback<Void> callback) {
        JumioStatus jumioStatus = new JumioStatus();
        jumioStatus.setStatus(1);
        apiService.updateStatusJumio(jumioStatus,SafeApp.getAuth0Token()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }

                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Checks the required app version without a token and forwards the response.
     */
    public static void checkLatestVersion(final Callback<ForceUpdateResponse> callback) {
        apiService.checkLatestVersion().enqueue(new Callback<ForceUpdateResponse>() {
            @Override
            public void onResponse(Call<ForceUpdateResponse> call, Response<ForceUpdateResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ForceUpdateResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends the sign-up SMS with a token the caller supplies. Any code other than 200 is a
     * failure.
     */
    public static void sendSMSToUserSignup(SmsRequest body, String authToken, final Callback<Void> callback){
        apiService.sendSMS(authToken, body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Fetches one page of conversations. Page and size are forwarded, and so is the response.
     */
    public static void getConversations(final Callback<MessageListResponse> callback, int page, int pageSize){
        apiService.getConversations(SafeApp.getAuth0Token(), page, pageSize).enqueue(new Callback<MessageListResponse>() {
            @Override
            public void onResponse(Call<MessageListResponse> call, Response<MessageListResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessageListResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches one page of messages in the given conversation. Status handling is the caller's job.
     */
    public static void getConversationsMessages(final Callback<MessageListResponse> callback, String conversationId, int page, int pageSize){
        apiService.getConversationsMessage(SafeApp.getAuth0Token(),conversationId, page, pageSize).enqueue(new Callback<MessageListResponse>() {
            @Override
            public void onResponse(Call<MessageListResponse> call, Response<MessageListResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessageListResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Deletes a conversation by id. Only status 200 is success.
     */
    public static void deleteConversation(String conversationId, final Callback<Void> callback){
        apiService.deleteConversation(SafeApp.getAuth0Token(),conversationId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Posts a message into a conversation. Every HTTP response goes to onResponse.
     */
    public static void sendMessageToConversation(MessageContent item, final Callback<MessageContent> callback) {
        apiService.sendMessageToConversation(SafeApp.getAuth0Token(), item).enqueue(new Callback<MessageContent>() {
            @Override
            public void onResponse(Call<MessageContent> call, Response<MessageContent> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MessageContent> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * First step of the identity-server reset flow. It goes through the JSON identity proxy, and
     * only status 200 succeeds.
     */
    public static void requestPasswordReset(ForgotPasswordRequest request, final Callback<ForgotPasswordResponse> callback) {
        identityApiService.requestPasswordReset(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }




    /**
     * Version 2 of the reset request. It goes through apiService with a ForgotPasswordReq instead
     * of the identity proxy.
     */
    public static void v2RequestPasswordReset(ForgotPasswordReq request, final Callback<ForgotPasswordResponse> callback) {
        apiService.requestForgotPassword(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Validation step of the identity-server reset flow. Any status other than 200 becomes "Server
     * error".
     */
    public static void validatePassword(ForgotPasswordRequest request, final Callback<ForgotPasswordResponse> callback) {
        identityApiService.validatePassword(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Version 2 validation through apiService, with the same 200-only rule.
     */
    public static void v2ValidatePassword(ForgotPasswordReq request, final Callback<ForgotPasswordResponse> callback) {
        apiService.validatePassword(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Final step of the identity-server reset flow, with the same 200-only check.
     */
    public static void resetPassword(ForgotPasswordRequest request, final Callback<ForgotPasswordResponse> callback) {
        identityApiService.resetPassword(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Version 2 reset through apiService using ForgotPasswordReq.
     */
    public static void v2ResetPassword(ForgotPasswordReq request, final Callback<ForgotPasswordResponse> callback) {
        apiService.resetPassword(request).enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, "forgot password failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the pre-login tutorial media without a token, since the user may not be signed in
     * yet.
     */
    public static void getPreLoginTutorials(PhotoSearchRequest request, final Callback<PhotoSearchResponse> callback){
        apiService.getPreLoginTutorials(request).enqueue(new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }
    /**
     * Fetches banner data without a token and forwards the PhotoSearchResponse.
     */
    public static void getBannerData(BannerRequest request, final Callback<PhotoSearchResponse> callback){
        apiService.getBannerData(request).enqueue(new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Saves insurance data from an InsuranceSetRequest. A null body is reported as "Server error".
     */
    public static void setInsuranceData(InsuranceSetRequest request, final Callback<SetInsurance> cl) {
        apiService.setInsuranceData(SafeApp.getAuth0Token(), request).enqueue(new Callback<SetInsurance>() {
            @Override
            public void onResponse(Call<SetInsurance> call, Response<SetInsurance> response) {
                if (response.body() != null) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<SetInsurance> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Deletes the profile photo. Only status 200 is success.
     */
    public static void deleteProfileImage(final Callback<Void> callback) {

        apiService.deleteProfilePhoto(SafeApp.getAuth0Token()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the channel info for the current member and forwards the response unchanged.
     */
    public static void getChannelInfo(final Callback<ChannelInfo> callback) {

        apiService.getChannelInfo(SafeApp.getAuth0Token()).enqueue(new Callback<ChannelInfo>() {
            @Override
            public void onResponse(Call<ChannelInfo> call, Response<ChannelInfo> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ChannelInfo> call, Throwable t) {

                Log.e(TAG, "Channel Info failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Returns the provider types as a map from name to integer code. The response is forwarded as
     * it is.
     */
    public static void getProviderTypeList(final Callback<Map<String, Integer>> callback) {

        apiService.getProviderTypeList(SafeApp.getAuth0Token()).enqueue(new Callback<Map<String, Integer>>() {
            @Override
            public void onResponse(Call<Map<String, Integer>> call, Response<Map<String, Integer>> response) {

                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Map<String, Integer>> call, Throwable t) {

                Log.e(TAG, "Provider type get failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The callback comes first and the request second. The list of recommended tests is forwarded
     * unchanged.
     */
    public static void recommendedPanel(final Callback<ArrayList<RecommendedTest>> callback,RecommendedPanelRequest request){
        apiService.recommendedPanel(SafeApp.getAuth0Token(), request).enqueue(new Callback<ArrayList<RecommendedTest>>() {
            @Override
            public void onResponse(Call<ArrayList<RecommendedTest>> call, Response<ArrayList<RecommendedTest>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ArrayList<RecommendedTest>> call, Throwable t) {
                Log.e(TAG, "insurance call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Updates the badge sharing status. Any status other than 200 becomes "Server error".
     */
    public static void updateBadgeSharingStatus(BadgeStatusRequest badgeStatusRequest, final Callback<Void> callback) {

        apiService.updateBadgeSharingStatus(SafeApp.getAuth0Token(),badgeStatusRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Only status 200 counts as success for the OneUpHealth data request.
     */
    public static void getOneUpHealthData(OneUpHealthRequest eligibilityRequest, final Callback<OneUpHealthResponse> callback) {
        apiService.getOneUpHealthData(SafeApp.getAuth0Token(),eligibilityRequest).enqueue(new Callback<OneUpHealthResponse>() {
            @Override
            public void onResponse(Call<OneUpHealthResponse> call, Response<OneUpHealthResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<OneUpHealthResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches an access token for OneUpHealth. It is returned to the caller and not stored here.
     */
    public static void getOneUpHealthToken(final Callback<OneUpHealthAccessToken> callback) {
        apiService.getOneUpHealthToken(SafeApp.getAuth0Token()).enqueue(new Callback<OneUpHealthAccessToken>() {
            @Override
            public void onResponse(Call<OneUpHealthAccessToken> call, Response<OneUpHealthAccessToken> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<OneUpHealthAccessToken> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Shares the member's status. Codes other than 200 become "Server error".
     */
    public static void shareStatus(ShareStatusRequest request, final Callback<ShareStatusResponse> callback){
        apiService.shareStatus(SafeApp.getAuth0Token(), request).enqueue(new Callback<ShareStatusResponse>() {
            @Override
            public void onResponse(Call<ShareStatusResponse> call, Response<ShareStatusResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ShareStatusResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Calls the setFetchShareStatus endpoint to read shared statuses. Only status 200 succeeds.
     */
    public static void fetchStatus(FetchStatusRequest request, final Callback<ReceivedStatusResponse> callback){
        apiService.setFetchShareStatus(SafeApp.getAuth0Token(), request).enqueue(new Callback<ReceivedStatusResponse>() {
            @Override
            public void onResponse(Call<ReceivedStatusResponse> call, Response<ReceivedStatusResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ReceivedStatusResponse> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }
/**
 * Verifies the phone verification code.
 */
    public static void verifyPhone(PhoneVerificationCodeRequest req, String auth,
                                   final Callback<EmailVerificationResponse> cl) {
        // Uses the caller's token, not SafeApp's.
        apiService.verifyPhone(req, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                String errorMessage = "Server error!";
                try{
                    String error = response.errorBody().string();
                    // As in updateExplicitely, every double quote is removed from the raw error
                    // text to form the message.
                    errorMessage = error.replaceAll("\"", "");
                }catch (Exception ignored){}
                cl.onFailure(call, new Throwable(errorMessage));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Resends the phone verification code.
     */
    public static void resendPhoneVerification(String phone, final Callback<Void> cl) {
        // Sends no token, so it can be called before sign-in is complete. Only status 200
        // succeeds.
        apiService.resendVerificationPhone(phone).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                cl.onFailure(call, t);
            }
        });
    }

    /**
     * On failure, reads the "message" key from a JSON error body, and keeps "Server error!" if the
     * body is missing or not JSON.
     */
    public static void v2ResendPhoneVerification(String phone, final Callback<Void> cl) {
        apiService.v2ResendVerificationPhone(phone).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {

                    cl.onResponse(call, response);
                    return;
                }
                String errorMessage = "Server error!";
                try{
                    String errorStr = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorStr);
                    errorMessage = errorJson.getString("message");
                }catch (Exception ignored){}
                cl.onFailure(call, new Throwable(errorMessage));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Despite its name, this calls the v3Update endpoint with the SafeApp token. The response's
     * data object becomes the current user, and cl may be null.
     */
    public static void v2Update(final User user, final Callback<UserDataResponse> cl){
        apiService.v3Update(SafeApp.getAuth0Token(), user).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (response.body() != null) {
                    SafeApp.setCurrentUser(response.body().getData());
                    Log.e("response data","==="+response.body().getData().toString());
                    if (cl != null)
                        cl.onResponse(call, response);
                    return;
                }

                if (cl != null)
                    cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                if (cl != null)
                    cl.onFailure(call, t);
            }
        });
    }

    /**
     * Calls v3Update with a caller token. A non-null body's data is stored as the current user
     * before the callback.
     */
    public static void v2UpdateWithToken(final User user, final String auth,
                                       final Callback<UserDataResponse> cl) {
        apiService.v3Update(auth, user).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (response.body() != null) {
                    SafeApp.setCurrentUser(response.body().getData());

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                cl.onFailure(call, t);
            }
        });
    }


    /**
     * Success is judged by status 200 rather than by the body. Failures carry the JSON "message"
     * from the error body when one can be parsed.
     */
    public static void v2UpdateExplicitely(final User user, final String auth,
                                         final Callback<UserDataResponse> cl) {
        apiService.v3Update(auth, user).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (response.code() == 200) {
                    SafeApp.setCurrentUser(response.body().getData());

                    cl.onResponse(call, response);
                    return;
                }

                String errorMessage = "Server error!";
                try{
                    String errorStr = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorStr);
                    errorMessage = errorJson.getString("message");
                }catch (Exception ignored){}
                cl.onFailure(call, new Throwable(errorMessage));
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Version 2 phone verification with a caller token. Errors carry the JSON "message" field when
     * present.
     */
    public static void v2VerifyPhone(PhoneVerificationCodeRequest req, String auth,
                                   final Callback<EmailVerificationResponse> cl) {
        apiService.v2VerifyPhone(req, auth).enqueue(new Callback<EmailVerificationResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationResponse> call, Response<EmailVerificationResponse> response) {
                if (response.code() == 200) {
                    cl.onResponse(call, response);
                    return;
                }
                String errorMessage = "Server error!";
                try{
                    String errorStr = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorStr);
                    errorMessage = errorJson.getString("message");
                }catch (Exception ignored){}
                cl.onFailure(call, new Throwable(errorMessage));
            }

            @Override
            public void onFailure(Call<EmailVerificationResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Reports whether a patient portal is linked. Any code other than 200 is given a generic retry
     * message.
     */
    public static void getOneUpHealthPatientPortalLinked(final Callback<PatientPortalLinkedResponse> callback) {
        apiService.getOneUpHealthPatientPortalLinked(SafeApp.getAuth0Token()).enqueue(new Callback<PatientPortalLinkedResponse>() {
            @Override
            public void onResponse(Call<PatientPortalLinkedResponse> call, Response<PatientPortalLinkedResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Something went wrong. please try again"));
            }

            @Override
            public void onFailure(Call<PatientPortalLinkedResponse> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Requests the lab report for an order, with fullReport choosing the variant the server
     * returns. Only status 200 is success.
     */
    public static void getLabReportPdf(int orderId, boolean fullReport, final Callback<LabReportDownloadResponse> callback) {
        apiService.labReportOrder(SafeApp.getAuth0Token(), orderId, fullReport).enqueue(new Callback<LabReportDownloadResponse>() {
            @Override
            public void onResponse(Call<LabReportDownloadResponse> call, Response<LabReportDownloadResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Something went wrong. please try again"));
            }

            @Override
            public void onFailure(Call<LabReportDownloadResponse> call, Throwable t) {
                Log.e(TAG, "UPDATE failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Deletes a saved card by id. Any status other than 200 becomes "Server error".
     */
    public static void deleteCard(String cardId, final Callback<Void> callback) {
        apiService.deleteCard(SafeApp.getAuth0Token(), cardId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches the member's referral link. Only status 200 succeeds.
     */
    public static void callAPIToGetReferralLink(final Callback<ReferralLink> callback) {
        apiService.getReferralLink(SafeApp.getAuth0Token()).enqueue(new Callback<ReferralLink>() {
            @Override
            public void onResponse(Call<ReferralLink> call, Response<ReferralLink> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<ReferralLink> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Takes no callback: results are written only into SafeApp, and non-200 responses and
     * transport errors are dropped after at most a log line. Entries are sorted into two slots by
     * campaign type, and types that match neither are ignored.
     */
    public static void callAPIToGetCIDAFIDByIP() {
        apiService.getCIDAFIDByIP(SafeApp.getAuth0Token()).enqueue(new Callback<List<CIDAFIDByIP>>() {
            @Override
            public void onResponse(Call<List<CIDAFIDByIP>> call, Response<List<CIDAFIDByIP>> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        for (CIDAFIDByIP cidafidByIP : response.body()) {
                            // Later entries overwrite earlier ones in the same slot. For example,
                            // with [sign-up A, purchase B, sign-up C], the sign-up slot ends up
                            // holding C and the purchase slot holding B.
                            if (cidafidByIP.getCampaignType().equals(CampaignTypeEnum.SIGN_UP.getText())) {
                                SafeApp.setCIDAFIDByIPForSignUp(cidafidByIP);
                            } else if (cidafidByIP.getCampaignType().equals(CampaignTypeEnum.GET_PURCHASED.getText())) {
                                SafeApp.setCIDAFIDByIPForGetPurchase(cidafidByIP);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<CIDAFIDByIP>> call, Throwable t) {
                Log.e(TAG, "messages call failure");
            }
        });
    }

    /**
     * Calls the tracking endpoint with a full URL built here, with cid and afid concatenated into
     * the query as given. Nothing is sent back to the caller.
     */
    public static void callAPIToLinkTrustAPI(String campaigntype, String afid, String cid) {

        String linkTrustAPI = "http://tracking.service.example/pixel.track?CID=" + cid + "&AFID=" + afid;
        apiService.linkTrustAPI(linkTrustAPI).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    // After a 200, the stored entry matching campaigntype has its campaign type
                    // blanked and is saved back. The other slot is left as it was.
                    if (campaigntype.equals(CampaignTypeEnum.SIGN_UP.getText())) {
                        CIDAFIDByIP cidafidByIP = SafeApp.getCIDAFIDByIPForSignUp();
                        cidafidByIP.setCampaignType("");
                        SafeApp.setCIDAFIDByIPForSignUp(cidafidByIP);
                    }
                    else if (campaigntype.equals(CampaignTypeEnum.GET_PURCHASED.getText())) {
                        CIDAFIDByIP cidafidByIP = SafeApp.getCIDAFIDByIPForGetPurchase();
                        cidafidByIP.setCampaignType("");
                        SafeApp.setCIDAFIDByIPForGetPurchase(cidafidByIP);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "messages call failure");
            }
        });
    }

    /**
     * Asks the server to retrieve patient demographics. Only status 200 counts as success.
     */
    public static void retrievePatientDemographics(OneUpDemographicRequest request, final Callback<Void> callback) {
        apiService.retrievePatientDemographics(SafeApp.getAuth0Token(),request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "messages call failure");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends both the SafeApp token and the caller's token to the deep-link verification endpoint.
     * The response is forwarded unchanged.
     */
    public static void v3VerifyEmailWithDeepLink(EmailVerification req, String token, final Callback<EmailVerificationDeeplinkResponse> callback){
        apiService.v3VerifyEmailWithDeepLink(req, SafeApp.getAuth0Token(),token).enqueue(new Callback<EmailVerificationDeeplinkResponse>() {
            @Override
            public void onResponse(Call<EmailVerificationDeeplinkResponse> call, Response<EmailVerificationDeeplinkResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<EmailVerificationDeeplinkResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }


    /**
     * Updates notification settings. A 400 error body is decoded with Gson and delivered as a
     * successful response, the same way verifyPhoneValid handles it.
     */
    public static void notificationEnable(NotificationUpdateRequest request, final Callback<UserDataResponse> callback){
        apiService.notificationEnable(SafeApp.getAuth0Token(), request).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                UserDataResponse data = new UserDataResponse();
                if(response.code() == 400){

                    Gson gson = new Gson();
                    try {
                        data = gson.fromJson(response.errorBody().string(), UserDataResponse.class);
                        // Wrapped as a 200 response, so the caller must look at the decoded
                        // fields, not the status, to see that the update was rejected.
                        callback.onResponse(call, Response.success(data));
                        return;
                    } catch (Exception e) {}
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The v4 insurance save uses SetInsuranceRequestV4 and reports a null body as "Server error".
     */
    public static void v4SetInsurance(SetInsuranceRequestV4 insurance, final Callback<InsuranceResponseV4> cl) {
        apiService.v4SetInsurance(SafeApp.getAuth0Token(), insurance).enqueue(new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                if (response.body() != null) {
                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<InsuranceResponseV4> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * The v4 insurance read uses the same body-null rule as insuranceInfo.
     */
    public static void insuranceInfoV4(final Callback<InsuranceResponseV4> cl) {
        apiService.insuranceInfoV4(SafeApp.getAuth0Token()).enqueue(new Callback<InsuranceResponseV4>() {
            @Override
            public void onResponse(Call<InsuranceResponseV4> call, Response<InsuranceResponseV4> response) {
                if (response.body() != null) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<InsuranceResponseV4> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Works the same way as addDeviceDetail, but the caller's token is used instead of the SafeApp
     * token, for use during sign-up.
     */
    public static void addDeviceDetailFromSignUp(final Context context, final String auth,
                                                 final AddDeviceTokenRequest request,
                                                 final Callback<Void> callback) {
        AdvertisingIdThread thread = new AdvertisingIdThread(context);
        thread.setListener((idfa) -> {
            request.setIdfaId(idfa);
            apiService.addDeviceDetails(auth, request).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    callback.onResponse(call, response);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        });
        thread.start();
    }

    /**
     * Fetches FAQ data for the given FAQRequest with the SafeApp token, as a plain pass-through.
     */
    public static void getFAQData(FAQRequest request, final Callback<FAQResponse> callback){
        apiService.getFAQData(SafeApp.getAuth0Token(), request).enqueue(new Callback<FAQResponse>() {
            @Override
            public void onResponse(Call<FAQResponse> call, Response<FAQResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<FAQResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches Norrilin data. A null body is reported as "Server error".
     */
    public static void getNorrilinData(NorrilinRequest request, final Callback<NorrilinResponse> cl) {
        apiService.getNorrilinData(SafeApp.getAuth0Token(),request).enqueue(new Callback<NorrilinResponse>() {
            @Override
            public void onResponse(Call<NorrilinResponse> call, Response<NorrilinResponse> response) {
                if (response.body() != null) {

                    cl.onResponse(call, response);
                    return;
                }
                cl.onFailure(call, new Throwable("Server error"));
            }

            @Override
            public void onFailure(Call<NorrilinResponse> call, Throwable t) {
                cl.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches a resource video by id without a token and forwards the response.
     */
    public static void getTopResourcesVideo(String videoId, final Callback<Resource> callback) {
        apiService.getResourcesVideo(videoId).enqueue(new Callback<Resource>() {
            @Override
            public void onResponse(Call<Resource> call, Response<Resource> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Resource> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Caches the app text in SafeApp when the list is non-empty, before the caller is notified. A
     * null or empty list keeps the previously saved verbiage. The callback may be null and, when
     * present, receives every HTTP response.
     */
    public static void getApplicationVerbiage(final Callback<ArrayList<VerbiageResponse>> callback) {
        apiService.getApplicationVerbiage().enqueue(new Callback<ArrayList<VerbiageResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<VerbiageResponse>> call, Response<ArrayList<VerbiageResponse>> response) {
                if (response.body() != null && response.body().size() > 0) {
                    SafeApp.saveVerbiage(response.body());
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VerbiageResponse>> call, Throwable t) {
                Timber.tag(TAG).e(t, "App verbiage error");
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Sends only the order id with the SafeApp token. Any status other than 200 is given the
     * generic retry message.
     */
    public static void labReportOrderRequisition(int orderId, boolean fullReport, final Callback<RequisitionResponse> callback) {
        apiService.labReportOrderRequisition(SafeApp.getAuth0Token(), orderId).enqueue(new Callback<RequisitionResponse>() {
            @Override
            public void onResponse(Call<RequisitionResponse> call, Response<RequisitionResponse> response) {
                if (response.code() == 200) {
                    callback.onResponse(call, response);
                    return;
                }
                callback.onFailure(call, new Throwable("Something went wrong. please try again"));
            }

            @Override
            public void onFailure(Call<RequisitionResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

}
