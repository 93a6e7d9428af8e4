/*
 * Sends analytics to the FirebaseAnalytics instance obtained from SafeApp. Questionnaire answers
 * are turned into event names through a fixed id table and logged with an empty bundle. Login and
 * sign-up first set the user id and user properties on that shared instance, then log the standard
 * events. logPurchase refreshes the current user's properties and logs a purchase bundle with
 * order totals, a derived payment type and the selected tests. The nested objects hold the
 * property keys, item parameter keys and literal values used in these bundles.
 */
package org.quavero.app.safe.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.JvmStatic
import org.quavero.app.safe.SafeApp
import org.quavero.app.safe.models.OrderRequest
import org.quavero.app.safe.models.RecommendedTest
import org.quavero.app.safe.models.User
import org.quavero.app.safe.models.appointment.ScheduleTestingData
import org.quavero.app.safe.models.questionnaire.Answer
import org.quavero.app.safe.models.questionnaire.Question
import timber.log.Timber

object FirebaseAnalyticsHelper {

    /**
     * The event name comes from selectedAns.id alone, and the logged bundle is empty. An id
     * outside the table gives an empty name.
     */
    @JvmStatic
    fun onSelectSingleChoiceQuestionnaire(context: Context?, question: Question?, selectedAns: Answer) {
        // send event for Firebase.
        val firebaseQuestionnaireByNameFromId = getFirebaseQuestionnaireByNameFromId(selectedAns.id)
        val bundle = Bundle()
        Timber.i("Answer tracking, %s selected", firebaseQuestionnaireByNameFromId)
        SafeApp.getFirebaseAnalytics().logEvent(firebaseQuestionnaireByNameFromId, bundle)
    }

    /**
     * Maps each answer id to its FirebaseEventType title, grouped by question. For example, 8
     * gives Questionnaire_Partner_2_5 and 31 gives Questionnaire_Exposed_To_STD_No. Every id not
     * listed returns an empty string.
     */
    @JvmStatic
    fun getFirebaseQuestionnaireByNameFromId(id:Int): String {
        return when (id) {
            62 -> FirebaseEventType.Questionnaire_Treated_By_Physician_Yes.getTitle()
            63 -> FirebaseEventType.Questionnaire_Treated_By_Physician_No.getTitle()

            70 -> FirebaseEventType.Questionnaire_Pregnant_Yes.getTitle()
            71 -> FirebaseEventType.Questionnaire_Pregnant_No.getTitle()

            121 -> FirebaseEventType.Questionnaire_Injected_Illegal_Drugs_Yes.getTitle()
            122 -> FirebaseEventType.Questionnaire_Injected_Illegal_Drugs_No.getTitle()

            125 -> FirebaseEventType.Questionnaire_FSC_Yes.getTitle()
            126 -> FirebaseEventType.Questionnaire_FSC_No.getTitle()

            1 -> FirebaseEventType.Questionnaire_SexuallyActive_Less_Than_A_Year.getTitle()
            2 -> FirebaseEventType.Questionnaire_SexuallyActive_More_Than_A_Year.getTitle()
            3 -> FirebaseEventType.Questionnaire_SexuallyActive_Never.getTitle()

            4 -> FirebaseEventType.Questionnaire_SexWith_Men.getTitle()
            5 -> FirebaseEventType.Questionnaire_SexWith_Women.getTitle()
            6 -> FirebaseEventType.Questionnaire_SexWith_Both.getTitle()

            7 -> FirebaseEventType.Questionnaire_Partner_1.getTitle()
            8 -> FirebaseEventType.Questionnaire_Partner_2_5.getTitle()
            9 -> FirebaseEventType.Questionnaire_Partner_5_10.getTitle()
            10 -> FirebaseEventType.Questionnaire_Partner_Morethan_10.getTitle()

            11 -> FirebaseEventType.Questionnaire_User_Protection_Always.getTitle()
            12 -> FirebaseEventType.Questionnaire_User_Protection_Sometimes.getTitle()
            13 -> FirebaseEventType.Questionnaire_User_Protection_Never.getTitle()

            14 -> FirebaseEventType.Questionnaire_Last_STD_Test_0_6Month.getTitle()
            15 -> FirebaseEventType.Questionnaire_Last_STD_Test_6_12Month.getTitle()
            16 -> FirebaseEventType.Questionnaire_Last_STD_Test_Over_A_Year.getTitle()
            17 -> FirebaseEventType.Questionnaire_Last_STD_Test_Never.getTitle()

            18 -> FirebaseEventType.Questionnaire_Tested_Positive_STD_Yes.getTitle()
            19 -> FirebaseEventType.Questionnaire_Tested_Positive_STD_No.getTitle()

            30 -> FirebaseEventType.Questionnaire_Exposed_To_STD_Yes.getTitle()
            31 -> FirebaseEventType.Questionnaire_Exposed_To_STD_No.getTitle()
            32 -> FirebaseEventType.Questionnaire_Exposed_To_STD_Unsure.getTitle()
            else -> ""
        }
    }

    /**
     * Logs the event title with a null parameter bundle.
     */
    @JvmStatic
    fun logEvent(firebaseEventType: FirebaseEventType) {
        val firebaseAnalytics = SafeApp.getFirebaseAnalytics()
        firebaseAnalytics.logEvent(firebaseEventType.getTitle(), null)
    }

    /**
     * Always logs a fresh bundle: data's entries are copied in when present, and a null data gives
     * an empty bundle rather than null.
     */
    @JvmStatic
    fun logEvent(firebaseEventType: FirebaseEventType, data: Bundle? = null) {
        SafeApp.getFirebaseAnalytics().logEvent(firebaseEventType.getTitle(), bundleOf().apply {
            data?.let {
                putAll(data)
            }
        })
    }

    /**
     * The user id and properties are set on the instance before the LOGIN event is logged on it.
     */
    @JvmStatic
    fun login(user: User) {
        SafeApp.getFirebaseAnalytics().apply {
            setSafelyUser(user)

            logEvent(FirebaseAnalytics.Event.LOGIN, null)
        }
    }

    /**
     * The email serves as the user id. Both the helper's custom SignUpUserCreated event and the
     * standard SIGN_UP event are logged.
     */
    @JvmStatic
    fun logSignInUserCreated(userName: String, email: String) {
        SafeApp.getFirebaseAnalytics().apply {
            setUserId(email)

            setUserProperty(UserProperty.NAME, userName)
            setUserProperty(UserProperty.EMAIL, email)

            logEvent(FirebaseEventType.SignUpUserCreated)
            logEvent(FirebaseAnalytics.Event.SIGN_UP, null)
        }
    }

    /**
     * Sets the user id to user.email and copies six User fields into the matching UserProperty
     * keys.
     */
    @JvmStatic
    fun FirebaseAnalytics.setSafelyUser(user: User) {
        setUserId(user.email)

        setUserProperty(UserProperty.NAME, user.fullName)
        setUserProperty(UserProperty.EMAIL, user.email)
        setUserProperty(UserProperty.SEX, user.gender)
        setUserProperty(UserProperty.CITY, user.city)
        setUserProperty(UserProperty.ZIP_CODE, user.zip)
        setUserProperty(UserProperty.DAY_OF_BIRTH, user.birthDate)
    }

    /**
     * Clears the same six properties that setSafelyUser sets by writing null to each. The user id
     * is left as it is.
     */
    @JvmStatic
    fun FirebaseAnalytics.resetSafelyUserData() {
        setUserProperty(UserProperty.NAME, null)
        setUserProperty(UserProperty.EMAIL, null)
        setUserProperty(UserProperty.SEX, null)
        setUserProperty(UserProperty.CITY, null)
        setUserProperty(UserProperty.ZIP_CODE, null)
        setUserProperty(UserProperty.DAY_OF_BIRTH, null)
    }

    /**
     * Refreshes the user properties from SafeApp.getCurrentUser before building the purchase
     * bundle.
     */
    @JvmStatic
    fun logPurchase(scheduleTestingData: ScheduleTestingData, orderRequest: OrderRequest) {
        SafeApp.getFirebaseAnalytics().apply {
            setSafelyUser(SafeApp.getCurrentUser())

            Bundle().apply {
                putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderRequest.orderId.toString())
                putString(FirebaseAnalytics.Param.CURRENCY, Values.CURRENCY_USD)
                putString(FirebaseAnalytics.Param.COUPON, scheduleTestingData.couponCode)
                putDouble(FirebaseAnalytics.Param.VALUE, orderRequest.paymentAmount.toDouble())
                putDouble(FirebaseAnalytics.Param.TAX, orderRequest.tax.toDouble())
                // Insurance takes precedence even when a coupon code is present. Otherwise an
                // empty or null code means cash, and any other code means coupon. For example, no
                // insurance with a code set gives "coupon".
                putString(
                    FirebaseAnalytics.Param.PAYMENT_TYPE, when {
                        scheduleTestingData.isInsuranceApplied -> {
                            Values.PAYMENT_TYPE_INSURANCE
                        }
                        TextUtils.isEmpty(scheduleTestingData.couponCode) -> {
                            Values.PAYMENT_TYPE_CASH
                        }
                        else -> {
                            Values.PAYMENT_TYPE_COUPON
                        }
                    }
                )

                // Only tests with isSelected set become items, each a bundle of name, id and
                // recommended flag. For example, three tests with two selected give an array of
                // two.
                putParcelableArray(
                    FirebaseAnalytics.Param.ITEMS,
                    scheduleTestingData.arrayRecommendedTest.filter { test: RecommendedTest ->
                        test.isSelected
                    }.map { recommendedTest ->
                        bundleOf(Param.ITEM_NAME to recommendedTest.shortName,
                            Param.ITEM_ID to recommendedTest.id,
                            Param.ITEM_WAS_RECOMMENDED to recommendedTest.isRecommended
                        )
                    }.toTypedArray()
                )

                // Inside apply, this is the Bundle built above, and logEvent resolves to
                // FirebaseAnalytics' own (String, Bundle) method.
                logEvent(FirebaseAnalytics.Event.PURCHASE, this)
            }
        }
    }

    /**
     * The six keys are shared by setSafelyUser and resetSafelyUserData, so a key added here should
     * be set and cleared in both.
     */
    object UserProperty {
        const val NAME: String = "user_name"
        const val EMAIL: String = "user_email"
        const val SEX: String = "user_sex"
        const val CITY: String = "user_city"
        const val ZIP_CODE: String = "user_zip_code"
        const val DAY_OF_BIRTH: String = "user_dob"
    }

    /**
     * Keys for the per-item bundles inside the purchase ITEMS array.
     */
    object Param {
        const val ITEM_NAME: String = "item_name"
        const val ITEM_ID: String = "item_id"
        const val ITEM_WAS_RECOMMENDED: String = "item_was_recommended"
    }

    /**
     * Literal values for the purchase bundle. The currency is always USD, and the payment type is
     * chosen in logPurchase.
     */
    object Values {
        const val PAYMENT_TYPE_CASH: String = "cash"
        const val PAYMENT_TYPE_COUPON: String = "coupon"
        const val PAYMENT_TYPE_INSURANCE: String = "insurance"
        const val CURRENCY_USD: String = "USD"
    }
}
