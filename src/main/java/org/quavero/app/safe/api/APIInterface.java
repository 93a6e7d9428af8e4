/*
 * Declares the Retrofit service contract for the app's backend. Each abstract method describes one
 * HTTP request, and the proxy that Retrofit builds at runtime turns the arguments into path
 * segments, query parameters, headers and converted bodies. Calls made for a signed-in member take
 * the complete Authorization header value as a parameter, so the caller supplies the token on
 * every request. Several calls that take no token instead carry fixed clientid and tenantid
 * headers from @Headers. The interface holds no state: each method returns an unexecuted Call that
 * the caller must execute or enqueue, and a Call instance runs only once, so a retry needs
 * clone().
 */
package org.quavero.app.safe.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.quavero.app.safe.activities.statusreceive.FetchStatusRequest;
import org.quavero.app.safe.activities.statusreceive.ReceivedStatusResponse;
import org.quavero.app.safe.activities.statusshare.ShareStatusRequest;
import org.quavero.app.safe.activities.statusshare.ShareStatusResponse;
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
import org.quavero.app.safe.models.PhoneVerification;
import org.quavero.app.safe.models.PhoneVerificationCodeRequest;
import org.quavero.app.safe.models.PhoneVerificationRequest;
import org.quavero.app.safe.models.PhoneVerificationResponse;
import org.quavero.app.safe.models.PhotoSearch;
import org.quavero.app.safe.models.PhotoSearchRequest;
import org.quavero.app.safe.models.PhotoSearchResponse;
import org.quavero.app.safe.models.RecommendedPanelRequest;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.RequisitionResponse;
import org.quavero.app.safe.models.Resource;
import org.quavero.app.safe.models.ResourcesResponse;
import org.quavero.app.safe.models.Result;
import org.quavero.app.safe.models.SearchFacilityRequest;
import org.quavero.app.safe.models.SearchRequest;
import org.quavero.app.safe.models.ServerResponse;
import org.quavero.app.safe.models.SmsRequest;
import org.quavero.app.safe.models.StaticPages;
import org.quavero.app.safe.models.TestResultResponse;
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
import org.quavero.app.safe.models.clinic.ClinicRequest;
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
import org.quavero.app.safe.models.kba.KBAResponse;
import org.quavero.app.safe.models.laboratory.ChannelInfo;
import org.quavero.app.safe.models.laboratory.LaboratoryRequest;
import org.quavero.app.safe.models.laboratory.LaboratoryResponse;
import org.quavero.app.safe.models.location.LocationRequest;
import org.quavero.app.safe.models.location.LocationResponse;
import org.quavero.app.safe.models.member.EmergencyContact;
import org.quavero.app.safe.models.member.Member;
import org.quavero.app.safe.models.member.MemberEmergencyInfo;
import org.quavero.app.safe.models.member.MemberEmergencyInfoResponse;
import org.quavero.app.safe.models.physician.PendingPhysicianRequest;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.models.physician.PhysicianRequest;
import org.quavero.app.safe.models.physician.PhysicianResponse;
import org.quavero.app.safe.models.physician.StateListResponse;
import org.quavero.app.safe.models.questionnaire.QuestionnaireResult;
import org.quavero.app.safe.models.questionnaire.SendFeedbackReq;
import org.quavero.app.safe.models.referral.CIDAFIDByIP;
import org.quavero.app.safe.models.referral.ReferralLink;
import org.quavero.app.safe.signupmodel.SignUpMemberReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {
    /**
     * The email becomes a single path segment. Retrofit percent-encodes it, so a "/" inside the
     * value turns into %2F rather than a new segment, and a null value throws instead of producing
     * a request. Returning String requires a converter on the Retrofit instance that can produce a
     * String from the body.
     */
    @GET("member/emailValid/{email}")
    Call<String> getEmailValid(@Path("email") String email);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("member/register")
    Call<UserDataResponse> memberRegister(@Body SignUpMemberReq signUpMemberReq);

    /**
     * The request has no headers of its own. The phone string is only percent-encoded, so the
     * caller decides its format; for example, a leading "+" or spaces reach the server as passed.
     */
    @GET("member/isPhoneValid/{phoneNumber}")
    Call<String> isPhoneValid(@Path("phoneNumber") String phoneNumber);

    /**
     * The whole list comes back in one ArrayList with no paging parameters. The request takes no
     * arguments, so the two fixed headers are its only inputs.
     */
    @Headers({"Accept: application/json", "clientid: five", "tenantid: safe-01"})
    @GET("ApplicationVerbiage/getallfortenant")
    Call<ArrayList<VerbiageResponse>> getApplicationVerbiage();

    /**
     * The int id is written into the path as its decimal text, so 7 produces document/7.
     */
    @Headers({"clientid: five", "tenantid: safe-01"})
    @GET("document/{id}")
    Call<StaticPages> getStaticPage(@Path("id") int id);

    /**
     * resetPassword, validatePassword and requestForgotPassword all send ForgotPasswordReq and
     * decode ForgotPasswordResponse. A field added to either model therefore affects all three
     * calls.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("account/mobile/resetpassword")
    Call<ForgotPasswordResponse> resetPassword(@Body ForgotPasswordReq forgotPasswordReq);

    /**
     * Retrofit sends the token string unchanged as the header value and adds no scheme prefix, so
     * any prefix the server expects must already be part of the string. This call and
     * v2UpdateEmail differ only in the path prefix.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("account/mobile/updateemail")
    Call<EmailVerificationResponse> updateEmail(@Body EmailVerification emailVerification, @Header("Authorization") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("v2/account/mobile/updateemail")
    Call<EmailVerificationResponse> v2UpdateEmail(@Body EmailVerification emailVerification, @Header("Authorization") String token);

    /**
     * The v1 confirm call carries only JSON headers. Its v2 counterpart below also sends the
     * clientid and tenantid headers, so switching between them changes more than the path.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Account/mobile/confirmemail")
    Call<EmailVerificationResponse> verifyEmail(@Body EmailVerification emailVerification, @Header("Authorization") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("v2/Account/mobile/confirmemail")
    Call<EmailVerificationResponse> v2VerifyEmail(@Body EmailVerification emailVerification, @Header("Authorization") String token);

    /**
     * Phone confirmation decodes into the same EmailVerificationResponse as email confirmation, so
     * both paths share one response model.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Account/mobile/confirmphone")
    Call<EmailVerificationResponse> verifyPhone(@Body PhoneVerificationCodeRequest phoneVerification, @Header("Authorization") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("v2/Account/mobile/confirmphone")
    Call<EmailVerificationResponse> v2VerifyPhone(@Body PhoneVerificationCodeRequest phoneVerification, @Header("Authorization") String token);

    /**
     * Java overloads register: this version takes a token and a User, while the one below takes
     * only a CreateUser. The compiler picks the version from the argument types, and Retrofit
     * parses each one as its own endpoint.
     */
    @POST("member/create")
    Call<User> register(@Header("Authorization") String token, @Body User user);

    /**
     * With Call<Void> Retrofit discards the response body. Success can be judged only from
     * Response.isSuccessful() and the status code.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("v2/Account/mobile/resendverificationcode")
    Call<Void> v2ResendVerificationEmail(@Body EmailVerification emailVerification, @Header("Authorization") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Account/mobile/resendphoneverificationcode")
    Call<Void> resendVerificationPhone(@Header("Authorization") String token);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("v2/Account/mobile/resendphoneverificationcode")
    Call<Void> v2ResendVerificationPhone(@Header("Authorization") String token);

    /**
     * validatePassword and requestForgotPassword send the same fixed headers as resetPassword, so
     * all three calls reach the server with identical tenant headers.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("account/mobile/validateresetpasswordcode")
    Call<ForgotPasswordResponse> validatePassword(@Body ForgotPasswordReq forgotPasswordReq);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("account/mobile/sendresetpasswordcode")
    Call<ForgotPasswordResponse> requestForgotPassword(@Body ForgotPasswordReq forgotPasswordReq);

    /**
     * Despite the parameter name, the body is a CreateUser. No Authorization header is sent.
     */
    @POST("account/mobile/register")
    Call<Void> register(@Body CreateUser forgotPasswordReq);

    /**
     * addDeviceToken and addDeviceDetails send the same AddDeviceTokenRequest to different paths.
     * Only the second declares JSON Accept and Content-Type headers.
     */
    @POST("Account/mobile/addDeviceToken")
    Call<Void> addDeviceToken(@Header("Authorization") String token, @Body AddDeviceTokenRequest request);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Account/mobile/addDeviceDetail")
    Call<Void> addDeviceDetails(@Header("Authorization") String token, @Body AddDeviceTokenRequest request);

    /**
     * A DELETE with no body and no path value: the Authorization header is the only thing that
     * identifies whose account the request names.
     */
    @DELETE("Account/mobile/delete")
    Call<Void> deleteAccount(@Header("Authorization") String token);

    @Headers({"clientid: five", "tenantid: safe-01"})
    @GET("v2/member/info")
    Call<MemberInfo> info(@Header("Authorization") String token);

    /**
     * The token travels in the header while the phone number is a percent-encoded path segment.
     */
    @GET("member/emailByPhone/{phone}")
    Call<User> getEmailByPhone(@Header("Authorization") String token, @Path("phone") String phone);

    /**
     * update and v3Update send the same User body to different versioned paths. They decode into
     * different types, User here and UserDataResponse below.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("v2/Member/update")
    Call<User> update(@Header("Authorization") String token, @Body User user);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("v3/Member/update")
    Call<UserDataResponse> v3Update(@Header("Authorization") String token, @Body User user);

    @PUT("member/edit/{token}")
    Call<User> edit(@Path("token") String token, @Body User user);

    /**
     * The member's data goes as the request body together with the Authorization header, and the
     * reply decodes into KBAResponse.
     */
    @POST("member/VerifyIdentityFlo")
    Call<KBAResponse> verifyIdentityFlo(@Header("Authorization") String token, @Body User user);

    @POST("member/SendFeedback")
    Call<Void> sendFeedback(@Header("Authorization") String token, @Body SendFeedbackReq sendFeedbackReq);

    /**
     * The admin/members calls carry no Authorization or tenant headers, and the int id goes into
     * the path, so id 12 addresses admin/members/12.
     */
    @POST("admin/members")
    Call<Member> createMember(@Body Member member);

    @GET("admin/members")
    Call<ArrayList<Member>> getMembers();

    /**
     * getMember, updateMember and deleteMember share the admin/members/{id} path. Only the HTTP
     * method and the presence of a body tell them apart.
     */
    @GET("admin/members/{id}")
    Call<Member> getMember(@Path("id") int id);

    @PUT("admin/members/{id}")
    Call<Member> updateMember(@Path("id") int id, @Body Member member);

    @DELETE("admin/members/{id}")
    Call<Member> deleteMember(@Path("id") int id);

    @POST("admin/members/signup")
    Call<Member> signupMember(@Body Member member);

    /**
     * Result CRUD follows the same pattern as the member and patient groups: the int id goes in
     * the path and no headers are sent.
     */
    @GET("results/{id}")
    Call<Result> getResult(@Path("id") int id);

    @POST("results")
    Call<Result> createResult(@Body Result result);

    @PUT("results/{id}")
    Call<Result> updateResult(@Path("id") int id, @Body Result result);

    @DELETE("results/{id}")
    Call<Result> deleteResult(@Path("id") int id);

    /**
     * getResults is the only call on the Results paths in this group that sends an Authorization
     * header, and it decodes a TestResultResponse rather than a Result.
     */
    @GET("Results/getEhrLatest")
    Call<TestResultResponse> getResults(@Header("Authorization") String token);

    /**
     * Patient CRUD uses the patients path with an int id for the single-item calls and sends no
     * headers.
     */
    @GET("patients")
    Call<ArrayList<Patient>> getPatients();

    @GET("patients/{id}")
    Call<Patient> getPatient(@Path("id") int id);

    @POST("patients")
    Call<Patient> createPatient(@Body Patient patient);

    @PUT("patients/{id}")
    Call<Patient> updatePatient(@Path("id") int id, @Body Patient patient);

    @DELETE("patients/{id}")
    Call<Patient> deletePatient(@Path("id") int id);

    /**
     * The token goes in the header and the int consultation id in the path, so id 3 requests
     * consultation/3.
     */
    @GET("consultation/{id}")
    Call<Consultation> getConsultation(@Header("Authorization") String token, @Path("id") int id);

    @GET("consultation/all-v2")
    Call<ArrayList<QuestionnaireResult>> getQuestionnaire(@Header("Authorization") String token);

    /**
     * The path, including its last segment, is fixed text, so this call takes no input besides the
     * token.
     */
    @GET("Labtest/all/0")
    Call<ArrayList<RecommendedTest>> listConsultations(@Header("Authorization") String token);

    /**
     * The v2 variant replaces the fixed path segment with a RecommendedPanelRequest body, and both
     * versions decode into a list of RecommendedTest.
     */
    @POST("v2/Labtest/all")
    Call<ArrayList<RecommendedTest>> recommendedPanel(@Header("Authorization") String token, @Body RecommendedPanelRequest recommendedPanelRequest);

    @Multipart
    @Headers({"clientid: five", "tenantid: safe-01"})
    @POST("member/avatar/update")
    Call<ResponseBody> uploadAvatar(@Header("Authorization") String token,@Part MultipartBody.Part body);

    @DELETE("member/avatar/delete")
    Call<Void> deleteProfilePhoto(@Header("Authorization") String token);

    /**
     * Fetching the avatar is a POST because the email to look up travels in an Email body rather
     * than in the URL.
     */
    @Headers({"clientid: five","tenantid: safe-01"})
    @POST("member/avatar")
    Call<AvatarResponse> getAvatar(@Header("Authorization") String token, @Body Email email);

    /**
     * This path and the one below differ only by a trailing slash, so they are distinct URLs to
     * the server. They also send different request models while decoding the same
     * PhotoSearchResponse.
     */
    @Headers({"clientid: five","tenantid: safe-01"})
    @POST("Content/PhotoSearch/")
    Call<PhotoSearchResponse> preRegistrationPhotos(@Body PhotoSearch request);

    @Headers({"clientid: five","tenantid: safe-01"})
    @POST("Content/PhotoSearch")
    Call<PhotoSearchResponse> getPreLoginTutorials(@Body PhotoSearchRequest photoSearchRequest);

    /**
     * The FAQ search is a POST that needs a token and a FAQRequest body, whereas getFAQ further
     * down is a plain GET with no headers.
     */
    @POST("Content/FAQSearch")
    Call<FAQResponse> getFAQData(@Header("Authorization") String token, @Body FAQRequest faqRequest);

    /**
     * The reply is decoded as a String, so the converter must be able to produce a String even
     * though the Accept header asks for JSON.
     */
    @Headers("Accept: application/json")
    @POST("Appointment/Create")
    Call<String> createAppointment(@Header("Authorization") String token, @Body AppointmentRequest appointmentRequest);

    @GET("Appointment/Listing")
    Call<ArrayList<Appointment>> getAppointments(@Header("Authorization") String token);

    @POST("Appointment/FindAvailableAppointmentV2")
    Call<org.quavero.app.safe.models.appointment.Appointment> findAvailableAppointment(@Header("Authorization") String token, @Body FindAppointmentRequest findAppointmentRequest);

    /**
     * The coupon is checked by sending a CouponCodeRequest body together with the token, and the
     * reply decodes into CouponCodeResponse.
     */
    @POST("Payment/validatecouponcode")
    Call<CouponCodeResponse> applyCodeCode(@Header("Authorization") String token, @Body CouponCodeRequest couponCodeRequest);

    /**
     * The card id is a String path segment, percent-encoded before it is placed into
     * Payment/deleteCard/{cardId}.
     */
    @DELETE("Payment/deleteCard/{cardId}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> deleteCard(@Header("Authorization") String token, @Path("cardId") String cardId);

    /**
     * Two different values are involved: authToken becomes the Authorization header, while token
     * fills the {token} path segment. Swapping the arguments would still compile but would send
     * each value in the other's place.
     */
    @POST("Payment/createCustomer/{token}")
    Call<Void> createCustomer(@Header("Authorization") String authToken, @Path("token") String token);

    @GET("Payment/addCard/{token}")
    Call<Void> addCreditCard(@Header("Authorization") String authToken, @Path("token") String token);

    @GET("Payment/creditCards")
    Call<ArrayList<CreditCard>> getCreditCards(@Header("Authorization") String token);

    /**
     * getChannelInfo and getAllResources request the same fixed path. The first sends a token and
     * decodes ChannelInfo; the second sends no header and decodes ResourcesResponse.
     */
    @GET("channel/channelinfo/2698")
    Call<ChannelInfo> getChannelInfo(@Header("Authorization") String authorization);

    @GET("channel/channelinfo/2698")
    Call<ResourcesResponse> getAllResources();

    @GET("Resources/videos/{id}")
    Call<Resource> getResource(@Header("Authorization") String token, @Path("id") int id);

    @GET
    Call<Resource> getResourcesVideo(@Url String url);

    @POST("Jumio/UpdateStatus")
    Call<Void> updateStatusJumio(@Body JumioStatus jumioStatus, @Header("Authorization") String authorization);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Norrilin/manageacuantdata")
    Call<NorrilinResponse> getNorrilinData(@Header("Authorization") String token, @Body NorrilinRequest norrilinRequest);

    /**
     * The charge request goes as a PaymentRequest body with the token, and the outcome decodes
     * into PaymentResponse.
     */
    @POST("Payment/chargecc")
    Call<PaymentResponse> chargeCreditCard(@Header("Authorization") String token, @Body PaymentRequest paymentRequest);

    @GET("state")
    Call<StateListResponse> getAllStates(@Header("Authorization") String token);

    /**
     * The three facility searches differ in path, request model and result shape: FacilityRes
     * here, and plain facility lists from the two calls below.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("facility/FacilitySearch")
    Call<FacilityRes> searchFacilities(@Header("Authorization") String token, @Body SearchFacilityRequest searchFacilityRequest);

    @POST("facility/mobileSearch")
    Call<ArrayList<Facility>> searchDefaultFacilities(@Header("Authorization") String token, @Body SearchRequest searchRequest);

    @POST("facility/searchNearest")
    Call<ArrayList<Facility>> searchFacilitiesByLocation(@Header("Authorization") String token, @Body SearchRequest searchRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("account/mobile/resendverificationcode")
    Call<Void> resendVerificationEmail(@Body EmailVerification request, @Header("Authorization") String token);

    /**
     * verifyEmailValid and verifyPhoneValid both decode into EmailPhoneVerificationRes and send
     * the same fixed tenant headers without a token.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("Account/ValidateEmail")
    Call<EmailPhoneVerificationRes> verifyEmailValid(@Body EmailValidationRequest request);

    /**
     * Turning notifications on or off replies with a full UserDataResponse, the same type
     * memberRegister and v3Update return.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Account/NotificationEnDisable")
    Call<UserDataResponse> notificationEnable(@Header("Authorization") String token, @Body NotificationUpdateRequest request);

    /**
     * A PUT with a FetchStatusRequest body; the received statuses come back in
     * ReceivedStatusResponse.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("sharestatus/fetchsharestatus")
    Call<ReceivedStatusResponse> setFetchShareStatus(@Header("Authorization") String token, @Body FetchStatusRequest request);

    /**
     * Like createAppointment, the reply is read as a String under a JSON Accept header.
     */
    @Headers({"Accept: application/json"})
    @POST("Appointment/RescheduleAppointment")
    Call<String> rescheduleAppointment(@Header("Authorization") String Auth, @Body RescheduleAppointment rescheduleAppointment);

    @GET("faqs/all")
    Call<List<FAQ>> getFAQ();

    /**
     * shareStatus and updateBadgeSharingStatus both need the token. Only shareStatus decodes a
     * reply body; the badge update returns Void.
     */
    @POST("sharestatus/sharestatus")
    Call<ShareStatusResponse> shareStatus(@Header("Authorization") String token, @Body ShareStatusRequest request);

    @PUT("member/updatebadgesharingstatus")
    Call<Void> updateBadgeSharingStatus(@Header("Authorization") String token, @Body BadgeStatusRequest request);

    @Headers({"Accept: application/json", "Content-Type: application/json", "clientid: five", "tenantid: safe-01"})
    @POST("Account/ValidatePhone")
    Call<EmailPhoneVerificationRes> verifyPhoneValid(@Body PhoneVerificationRequest request);

    /**
     * The request sends no headers of any kind, only the PhoneVerification body.
     */
    @POST("Account/checkPhoneExists")
    Call<PhoneVerificationResponse> checkPhoneExist(@Body PhoneVerification request);

    /**
     * The four info lookups for location, laboratory, physician and clinic each pair a request
     * model with a matching response model.
     */
    @POST("Location/info")
    Call<LocationResponse> getLocationInfo(@Header("Authorization") String token, @Body LocationRequest locationRequest);

    @POST("laboratory/info")
    Call<LaboratoryResponse> getLaboratoryInfo(@Header("Authorization") String token, @Body LaboratoryRequest locationRequest);

    @POST("physician/info")
    Call<PhysicianResponse> getPhysicianInfo(@Header("Authorization") String token, @Body PhysicianRequest locationRequest);

    /**
     * The four allcount calls all send an Email body with the token and decode a generic
     * ServerResponse, so a change to ServerResponse affects every one of them.
     */
    @POST("clinic/allcount")
    Call<ServerResponse> clinicAllCount(@Header("Authorization") String token, @Body Email email);

    @POST("laboratory/allcount")
    Call<ServerResponse> laboratoryAllCount(@Header("Authorization") String token, @Body Email email);

    @POST("Location/allcount")
    Call<ServerResponse> locationAllCount(@Header("Authorization") String token, @Body Email email);

    @POST("physician/allcount")
    Call<ServerResponse> physicianAllCount(@Header("Authorization") String token, @Body Email email);

    /**
     * The payor search sends InsuranceSearchRequest and decodes InsuranceResponse, a different
     * model from the Insurance returned by insuranceInfo.
     */
    @POST("payor/search")
    Call<InsuranceResponse> searchInsurances(@Header("Authorization") String token, @Body InsuranceSearchRequest locationRequest);

    @GET("insurance/info")
    Call<Insurance> insuranceInfo(@Header("Authorization") String token);

    /**
     * The v4 info call decodes InsuranceResponseV4, the same type v4SetInsurance returns, so both
     * v4 calls share one model.
     */
    @GET("v4/insurance/info")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<InsuranceResponseV4> insuranceInfoV4(@Header("Authorization") String token);

    @POST("LinkTrustAffiliate/getReferralLink")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ReferralLink> getReferralLink(@Header("Authorization") String token);

    @GET("LinkTrustAffiliate/GetCIDAFIDByIP")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<List<CIDAFIDByIP>> getCIDAFIDByIP(@Header("Authorization") String token);

    @GET
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<String> linkTrustAPI(@Url String url);

    @POST("insurance/setGuarantor")
    Call<Insurance> addInsurance(@Header("Authorization") String token, @Body Insurance insurance);

    /**
     * Query names are sent exactly as written, so pageNumber 2 and pageSize 20 yield
     * ?PageNumber=2&PageSize=20 after the body-carrying POST path. The message calls below use
     * lower-case pageNumber instead.
     */
    @POST("physician/list/")
    Call<org.quavero.app.safe.models.physician.PhysicianResponse> listAllPhysicians(@Header("Authorization") String token, @Body SearchRequest locationRequest, @Query("PageNumber") int pageNumber,
                                                                                         @Query("PageSize") int pageSize);

    @GET("location")
    Call<org.quavero.app.safe.models.location.LocationResponse> listAllLocations(@Header("Authorization") String token, @Query("PageNumber") int pageNumber, @Query("PageSize") int pageSize);

    /**
     * listAllClinics is a POST with no body, so Retrofit sends an empty body and only the query
     * parameters select the page.
     */
    @POST("clinic")
    Call<org.quavero.app.safe.models.clinic.ClinicResponse> listAllClinics(@Header("Authorization") String token, @Query("PageNumber") int pageNumber, @Query("PageSize") int pageSize);

    @GET("laboratory/list")
    Call<org.quavero.app.safe.models.laboratory.LaboratoryResponse> listAllLaboratories(@Header("Authorization") String token, @Query("PageNumber") int pageNumber, @Query("PageSize") int pageSize);

    /**
     * The four search calls all send a SearchRequest body, so one request model drives clinic,
     * location, physician and laboratory searches.
     */
    @POST("clinic/search")
    Call<org.quavero.app.safe.models.clinic.ClinicResponse> searchClinics(@Header("Authorization") String token, @Body SearchRequest locationRequest);

    @POST("Location/search")
    Call<org.quavero.app.safe.models.location.LocationResponse> searchLocations(@Header("Authorization") String token, @Body SearchRequest locationRequest);

    @POST("physician/search")
    Call<org.quavero.app.safe.models.physician.PhysicianResponse> searchPhysicians(@Header("Authorization") String token, @Body SearchRequest locationRequest);

    @POST("laboratory/search")
    Call<org.quavero.app.safe.models.laboratory.LaboratoryResponse> searchLaboratories(@Header("Authorization") String token, @Body SearchRequest locationRequest);

    /**
     * The insurance set calls differ in HTTP method, path version and models: v3 and setInsurance
     * send SetInsurance, v4 sends SetInsuranceRequestV4, and the v2 call sends
     * InsuranceSetRequest.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("v3/insurance/set")
    Call<SetInsuranceResponse> v3SetInsurance(@Header("Authorization") String token, @Body SetInsurance setInsuranceReq);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("v4/insurance/set")
    Call<InsuranceResponseV4> v4SetInsurance(@Header("Authorization") String token, @Body SetInsuranceRequestV4 setInsuranceV4Req);

    @PUT("insurance/set")
    Call<SetInsurance> setInsurance(@Header("Authorization") String token, @Body SetInsurance insurance);

    @POST("v2/insurance/set")
    Call<SetInsurance> setInsuranceData(@Header("Authorization") String token, @Body InsuranceSetRequest insuranceSetRequest);

    /**
     * Call<Object> has no model class, so callers receive whatever value the converter builds from
     * the reply.
     */
    @PUT("insurance/policyHolderSet")
    Call<Object> setPolicyHolderData(@Header("Authorization") String token, @Body SetInsurance setInsuranceReq);

    /**
     * A bare long is the entire request body, written by the converter as a single value; for
     * example, id 42 becomes a body holding just 42.
     */
    @POST("physician/favorite")
    Call<Void> addFavoritePhysician(@Header("Authorization") String token, @Body long physicianId);

    /**
     * Removing a favourite puts the same long id in the path instead of the body.
     */
    @DELETE("physician/favorite/{physicianId}")
    Call<Void> removeFavoritePhysician(@Header("Authorization") String token, @Path("physicianId") long physicianId);

    @GET("physician/favorite")
    Call<ArrayList<Physician>> getFavoritePhysicians(@Header("Authorization") String token);

    /**
     * The id is appended as a query parameter, so 42 gives ?physicianId=42, and the request also
     * carries the fixed tenant headers.
     */
    @Headers({"clientid: five", "tenantid: safe-01"})
    @GET("v2/Physician/IsPendingRequest")
    Call<PendingPhysicianRequest> isImportRequestPending(@Header("Authorization") String token, @Query("physicianId") long physicianId);

    @GET("member/emergency/info")
    Call<EmergencyContact> getEmergencyContact(@Header("Authorization") String token);

    /**
     * As with setPolicyHolderData, the reply is typed as Object, so no field mapping is checked at
     * compile time.
     */
    @PUT("member/emergency/set")
    Call<Object> saveEmergencyContact(@Header("Authorization") String token, @Body EmergencyContact emergencyContact);

    @POST("clinic/info")
    Call<ClinicResponse> getClinicInfo(@Header("Authorization") String authToken, @Body ClinicRequest clinicRequest);

    /**
     * Banner search reuses PhotoSearchResponse, so changes to that model affect banners as well as
     * photo searches.
     */
    @Headers({"clientid: five", "tenantid: safe-01"})
    @POST("Banner/BannerSearch")
    Call<PhotoSearchResponse> getBannerData(@Body BannerRequest bannerRequest);

    /**
     * createOrder and updateOrder send the same OrderRequest model to different paths and return
     * no body.
     */
    @POST("v2/Order/set")
    Call<Void> createOrder(@Header("Authorization") String token, @Body OrderRequest orderRequest);

    @POST("v2/Order/UpdateOrder")
    Call<Void> updateOrder(@Header("Authorization") String token, @Body OrderRequest orderRequest);

    @GET("Order/myOrders")
    Call<ArrayList<MyOrder>> getMyOrders(@Header("Authorization") String token);

    /**
     * The int order id fills the path of a DELETE; the reply body is discarded.
     */
    @DELETE("Order/cancel/{id}")
    Call<Void> cancelOrder(@Header("Authorization") String token, @Path("id") int orderId);

    /**
     * Import requests follow a create, list and cancel pattern: create sends an ImportRequest,
     * list decodes Import items, and cancel takes the int id in the path.
     */
    @POST("importrequests/create")
    Call<ImportResponse> createImportRequest(@Header("Authorization") String token, @Body ImportRequest importRequest);

    @DELETE("importrequests/{id}")
    Call<Void> cancelImport(@Header("Authorization") String token, @Path("id") int importId);

    @GET("importrequests")
    Call<ArrayList<Import>> getImportRequests(@Header("Authorization") String token);

    @PUT("member/saveemergencyinfo")
    Call<MemberEmergencyInfoResponse> saveEmergencyInfo(@Header("Authorization") String token, @Body MemberEmergencyInfo memberEmergencyInfoRequest);

    /**
     * The encounter id is sent as the encounterId query parameter, so 12 gives ?encounterId=12.
     */
    @GET("document/getorderrequisitiondocumentbyencounterid")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<RequisitionResponse> labReportOrderRequisition(@Header("Authorization") String authToken, @Query("encounterId") int encounterId);

    /**
     * The version check carries only the tenant headers, so it can run before any token exists.
     */
    @GET("SystemSettings/mobileapp")
    @Headers({"clientid: five","tenantid: safe-01"})
    Call<ForceUpdateResponse> checkLatestVersion();

    /**
     * The reply is decoded into a Map from String keys to Integer values, so the converter must be
     * able to build a map from the response.
     */
    @GET("UnverifiedProvider/ProviderType")
    Call<Map<String, Integer>> getProviderTypeList(
        @Header("Authorization") String authorization
    );

    /**
     * The AddPhysician body comes before the Authorization header in the parameter list; both are
     * required arguments.
     */
    @POST("v2/UnverifiedProvider/add")
    Call<UnverifiedProviderResponse> addUnverifiedProvider(@Body AddPhysician addPhysician,
                                                           @Header("Authorization") String Auth);

    /**
     * A POST without a body, so an empty body is sent; the conversation id is a String path
     * segment.
     */
    @POST("Message/DeleteConversation/{conversationId}")
    Call<Void> deleteConversation(@Header("Authorization") String Auth, @Path("conversationId") String conversationId);

    /**
     * Paging goes in the query, so conversation "abc" with page 1 and size 25 produces
     * ?ConversationID=abc&pageNumber=1&pageSize=25.
     */
    @GET("Message/getConversationMessages")
    Call<MessageListResponse> getConversationsMessage(
            @Header("Authorization") String Auth,
            @Query("ConversationID") String conversationId,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    /**
     * sendMessageToConversation and sendMessage both POST to Message. Only the body class,
     * MessageContent or Message, decides the JSON that is sent and the type that is decoded.
     */
    @POST("Message")
    Call<MessageContent> sendMessageToConversation(
            @Header("Authorization") String Auth,
            @Body MessageContent messageContent
    );

    @GET("Message/getConversations")
    Call<MessageListResponse> getConversations(
            @Header("Authorization") String Auth,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    /**
     * The int id fills a segment in the middle of the path, so 5 gives
     * v2/StateProfile/5/physicians/primary.
     */
    @GET("v2/StateProfile/{id}/physicians/primary")
    Call<Physician> getPrimaryPhysician(@Header("Authorization") String Auth, @Path("id") int id);

    /**
     * Like addFavoritePhysician, the whole body is a single long id, here sent with PUT.
     */
    @PUT("physician/togglePrimary")
    Call<Void> setPrimaryPhysician(@Header("Authorization") String Auth, @Body long id);

    @GET("v2/Message")
    Call<MessagesResponse> getMessages(@Header("Authorization") String Auth);

    @GET("v2/Message/UnreadCount")
    Call<MessagesCountResponse> getUnreadCount(@Header("Authorization") String Auth);

    /**
     * Same paging query names as getConversations, but against the message list path.
     */
    @GET("Message/getMessages")
    Call<MessageListResponse> getMessagesWithPager(
            @Header("Authorization") String Auth,
            @Query("pageNumber") int pageNumber,
            @Query("pageSize") int pageSize
    );

    @POST("Message")
    Call<Message> sendMessage(@Header("Authorization") String Auth, @Body Message message);

    /**
     * updateMessage and deleteMessage both PUT to Message. The body class, MessageRead or
     * DeleteMessage, is the only difference in what is sent.
     */
    @PUT("Message")
    Call<Message> updateMessage(@Header("Authorization") String Auth, @Body MessageRead message);

    @PUT("Message")
    Call<Void> deleteMessage(@Header("Authorization") String Auth, @Body DeleteMessage message);

    /**
     * The discount detail and the discount email share the v3 insurance prefix. The email call
     * decodes nothing, so only its status code reports the outcome.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("v3/insurance/GetEligibleInsuranceDiscountDetail")
    Call<InsuranceDiscountResponse> v3GetInsuranceDiscount(@Header("Authorization") String Auth);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("v3/insurance/SendEligibleInsuranceDiscountCouponEmail")
    Call<Void> v3SendInsuranceDiscount(@Header("Authorization") String Auth);

    /**
     * The boolean query is written as text, so encounter 12 with protection on gives
     * ?EncounterId=12&PasswordProtected=true.
     */
    @GET("Results/LabResultDocumentToPatient")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<LabReportDownloadResponse> labReportOrder(@Header("Authorization") String authToken, @Query("EncounterId") int encounterId, @Query("PasswordProtected") boolean isPasswordProtected);

    /**
     * The same model class is used for the request body and the decoded reply.
     */
    @POST("Twilio/sendSms")
    Call<TwilioSMS> sendSMSTwilio(@Header("Authorization") String Auth, @Body TwilioSMS message);

    /**
     * Feedback can go through sendFeedback or v2SendFeedback. Both send SendFeedbackReq, but to
     * different paths and with different headers.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("Ticket/CreateTicket")
    Call<Void> v2SendFeedback(@Header("Authorization") String Auth, @Body SendFeedbackReq sendFeedbackReq);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST
    Call<EmailVerificationDeeplinkResponse> v3VerifyEmailWithDeepLink(@Body EmailVerification emailVerification, @Header("Authorization") String token, @Url String deepLinkUrl);

    /**
     * A second SMS call with its own SmsRequest model; it returns no body.
     */
    @POST("Message/sendsms")
    Call<Void> sendSMS(@Header("Authorization") String Auth, @Body SmsRequest message);

    /**
     * Eligibility is checked by posting InsuranceEligibilityReq with the token, and the answer
     * decodes into InsuranceEligibilityResponse.
     */
    @POST("v2/insurance/iseligible")
    Call<InsuranceEligibilityResponse> isEligibleInsurance(@Header("Authorization") String Auth, @Body InsuranceEligibilityReq insuranceEligibilityReq);

    /**
     * A GET that needs only the token and decodes into PatientPortalLinkedResponse.
     */
    @GET("OneUpHealth/IsPatientPortalAccountLinked")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<PatientPortalLinkedResponse> getOneUpHealthPatientPortalLinked(@Header("Authorization") String authToken);

    @POST("OneUpHealth/healthsystem")
    Call<OneUpHealthResponse> getOneUpHealthData(@Header("Authorization") String authToken, @Body OneUpHealthRequest oneUpHealthRequest);

    /**
     * The demographics request returns Void, so callers learn only the status code, not any
     * retrieved data.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("OneUpHealth/RetrievePatientdDemographics")
    Call<Void> retrievePatientDemographics(@Header("Authorization") String authToken, @Body OneUpDemographicRequest oneUpDemographicRequest);

    @POST("OneUpHealth/accesstoken")
    Call<OneUpHealthAccessToken> getOneUpHealthToken(@Header("Authorization") String authToken);

}
