/*
 * Enumerates events of the sign-up, import-request, lab-order, questionnaire, test-result and
 * account flows. Each constant carries a fixed string title that getTitle returns. For most
 * constants the title matches the constant name, but several differ, so name() and getTitle() can
 * give different strings for the same constant.
 */
package org.quavero.app.safe.firebase.analytics;

public enum FirebaseEventType {
    ImportRequestInitiatedEnterPhysicianInfo("ImportRequestInitiatedEnterPhysicianInfo"),
    ImportRequestInitiatedSyncPatientPortal("ImportRequestInitiatedSyncPatientPortal"),
    ImportRequestCreatedSyncPatientPortal("ImportRequestCreatedSyncPatientPortal"),
    ImportRequestCreatedEnterPhysicianInfo("ImportRequestCreatedEnterPhysicianInfo"),
    ImportRequestPhysicianSelected("ImportRequestPhysicianSelected"),
    /**
     * The title drops the underscores: name() gives Import_Request_Created, while getTitle() gives
     * ImportRequestCreated.
     */
    Import_Request_Created("ImportRequestCreated"),
    /**
     * This title also differs from the name: ImportRequestQuitFromPhysicianScreen has no
     * underscores.
     */
    ImportRequest_Quit_From_PhysicianScreen("ImportRequestQuitFromPhysicianScreen"),
    ImportRequestQuitFromLoadingScreen("ImportRequestQuitFromLoadingScreen"),
    SignUpInitiated("SignUpInitiated"),
    SignUpUserInfoAdded("SignUpUserInfoAdded"),
    SignUpPhoneVerified("SignUpPhoneVerified"),
    SignUpQuitFromPhoneVerification("SignUpQuitFromPhoneVerification"),
    SignUpUserCreated("SignUpUserCreated"),
    /**
     * The title spells Laborder with a lower-case o, unlike the constant name, so a comparison
     * against the title must use that exact string.
     */
    CancelLabOrder("CancelLaborder"),
    CancelImportRequest("CancelImportRequest"),
    CashLabOrderCreated("CashLabOrderCreated"),
    OfferLabOrderCreated("OfferLabOrderCreated"),
    InsuranceLabOrderCreated("InsuranceLabOrderCreated"),
    /**
     * Both the constant and its title use the Laborder spelling, unlike the LabOrder constants
     * around it.
     */
    LaborderInsuranceVerified("LaborderInsuranceVerified"),
    LaborderInsuranceFailed("LaborderInsuranceFailed"),
    /**
     * The title LaborderInitiated differs in case from the constant name LabOrderInitiated.
     */
    LabOrderInitiated("LaborderInitiated"),
    LabOrderSafePhysicianSelected("LabOrderSafePhysicianSelected"),
    LabOrderQuestionnaireStarted("LabOrderQuestionnaireStarted"),
    LabOrderFacilitySelected("LabOrderFacilitySelected"),
    LabOrderAppointmentDateSelected("LabOrderAppointmentDateSelected"),
    InsuranceLabOrderCheckOutSelected("InsuranceLabOrderCheckOutSelected"),
    LabOrderQuitFromQuestionnaire("LabOrderQuitFromQuestionnaire"),
    LabOrderQuitFromSafePhysician("LabOrderQuitFromSafePhysician"),
    LabOrderQuitFromTestPanel("LabOrderQuitFromTestPanel"),
    LabOrderQuitFromAppointmentDateSelection("LabOrderQuitFromAppointmentDateSelection"),
    LabOrderQuitFromCheckOut("LabOrderQuitFromCheckOut"),
    /**
     * The title Profile_Edit has an underscore that the constant name lacks.
     */
    ProfileEdit("Profile_Edit"),
    /**
     * Questionnaire constants are grouped by a shared prefix, with one suffix per option. For
     * example, Partner_1, Partner_2_5, Partner_5_10 and Partner_Morethan_10 share the
     * Questionnaire_Partner prefix, and each carries its own title.
     */
    Questionnaire_SexuallyActive_Less_Than_A_Year("Questionnaire_SexuallyActive_Less_Than_A_Year"),
    Questionnaire_SexuallyActive_More_Than_A_Year("Questionnaire_SexuallyActive_More_Than_A_Year"),
    Questionnaire_SexuallyActive_Never("Questionnaire_SexuallyActive_Never"),
    Questionnaire_Injected_Illegal_Drugs_Yes("Questionnaire_Injected_Illegal_Drugs_Yes"),
    Questionnaire_Injected_Illegal_Drugs_No("Questionnaire_Injected_Illegal_Drugs_No"),
    Questionnaire_Partner_1("Questionnaire_Partner_1"),
    Questionnaire_Partner_2_5("Questionnaire_Partner_2_5"),
    Questionnaire_Partner_5_10("Questionnaire_Partner_5_10"),
    Questionnaire_Partner_Morethan_10("Questionnaire_Partner_Morethan_10"),
    Questionnaire_SexWith_Men("Questionnaire_SexWith_Men"),
    Questionnaire_SexWith_Women("Questionnaire_SexWith_Women"),
    Questionnaire_SexWith_Both("Questionnaire_SexWith_Both"),
    Questionnaire_User_Protection_Always("Questionnaire_User_Protection_Always"),
    Questionnaire_User_Protection_Sometimes("Questionnaire_User_Protection_Sometimes"),
    Questionnaire_User_Protection_Never("Questionnaire_User_Protection_Never"),
    Questionnaire_Last_STD_Test_0_6Month("Questionnaire_Last_STD_Test_0_6Month"),
    Questionnaire_Last_STD_Test_6_12Month("Questionnaire_Last_STD_Test_6_12Month"),
    Questionnaire_Last_STD_Test_Over_A_Year("Questionnaire_Last_STD_Test_Over_A_Year"),
    Questionnaire_Last_STD_Test_Never("Questionnaire_Last_STD_Test_Never"),
    Questionnaire_Tested_Positive_STD_Yes("Questionnaire_Tested_Positive_STD_Yes"),
    Questionnaire_Tested_Positive_STD_No("Questionnaire_Tested_Positive_STD_No"),
    Questionnaire_Exposed_To_STD_Yes("Questionnaire_Exposed_To_STD_Yes"),
    Questionnaire_Exposed_To_STD_No("Questionnaire_Exposed_To_STD_No"),
    Questionnaire_Exposed_To_STD_Unsure("Questionnaire_Exposed_To_STD_Unsure"),
    Questionnaire_Pregnant_Yes("Questionnaire_Pregnant_Yes"),
    Questionnaire_Pregnant_No("Questionnaire_Pregnant_No"),
    Questionnaire_Treated_By_Physician_Yes("Questionnaire_Treated_By_Physician_Yes"),
    Questionnaire_Treated_By_Physician_No("Questionnaire_Treated_By_Physician_No"),
    Questionnaire_FSC_Yes("Questionnaire_FSC_Yes"),
    Questionnaire_FSC_No("Questionnaire_FSC_No"),
    /**
     * The title LoveSafeYes differs in case and underscores from the constant name Love_SAFE_YES.
     */
    Love_SAFE_YES("LoveSafeYes"),
    TestResultsShared("TestResultsShared"),
    TestResultsViewed("TestResultsViewed"),
    UserDeletedAccount("UserDeletedAccount"),
    UserLoggedOut("UserLoggedOut");
    /**
     * Set once per constant by the constructor and never changed; getTitle returns it as is.
     */
    private final String title;

    FirebaseEventType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
