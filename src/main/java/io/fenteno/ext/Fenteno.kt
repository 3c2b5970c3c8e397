/*
 * Acts as the SDK's single public entry point: a singleton whose fields hold global settings and
 * listeners, and whose methods mostly forward to internal managers such as PLYManager,
 * PLYStoreManager, PLYUserDataStorage and PLYPresentationViewController. Setup goes through
 * Builder. Its build() copies the collected values into this object and those managers, and
 * start() then configures the SDK on fentenoScope. Most lookups come in three forms: a suspend
 * function, a version that launches on Dispatchers.Main and calls onSuccess or onError, and a
 * listener overload that adapts to that callback pair. Transaction calls first ask runningMode
 * whether they are allowed.
 */
package io.fenteno.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.net.Uri
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.fenteno.billing.Store
import io.fenteno.common.isTV
import io.fenteno.common.plyString
import io.fenteno.common.fentenoScope
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYIntegrationManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.managers.PLYUserManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.storage.PLYPurchasesStorage
import io.fenteno.storage.userData.PLYUserAttributeSource
import io.fenteno.storage.userData.PLYUserAttributeValue
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PLYThemeMode
import io.fenteno.views.subscriptions.PLYSubscriptionsFragment
import io.fenteno.views.subscriptions.tv.PLYSubscriptionsTvFragment
import io.fenteno.views.toISO8601

import java.time.Instant
import java.util.Date
import java.util.EnumMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

/**
 * The lint check is suppressed because this singleton can keep objects such as playerView,
 * lottieView and uiHandler for the life of the process. close() clears playerView and uiHandler,
 * but not lottieView.
 */
@SuppressLint("StaticFieldLeak")
object Fenteno {

    /**
     * The value is read from storage on first access and then cached for the process, so later
     * changes to storage.anonymousUserId are not seen here. PLYManager.storage must be usable the
     * first time this is read.
     */
    @JvmStatic
    val anonymousUserId: String by lazy { PLYManager.storage.anonymousUserId }

    @JvmStatic
    var lottieView: (() -> ImageView)? = null

    @JvmStatic
    var networkTimeOut: Long = 10L

    /**
     * Builder.build() always overwrites this with the builder's own level, which also defaults to
     * ERROR. A value set here before build() is therefore lost unless it is set again afterwards.
     */
    @JvmStatic
    var logLevel: LogLevel = LogLevel.ERROR

    internal var apiKey: String? = null
        @Keep get

    @Keep
    @JvmStatic
    var appTechnology: PLYAppTechnology = PLYAppTechnology.NATIVE

    /**
     * Before PLYManager is initialized, a new environment only updates the field. Afterwards, each
     * assignment also resets the network layer, even when the value does not change.
     */
    @JvmStatic
    internal var environment: PLYAPIEnvironment = PLYAPIEnvironment.Production
        set(value) {
            field = value
            if (PLYManager.isInitialized) {
                PLYManager.resetNetwork()
            }
        }

    @Keep
    @JvmStatic
    var eventListener: EventListener? = null

    @Keep
    @JvmStatic
    var userAttributeListener: UserAttributeListener? = null

    @Keep
    @JvmStatic
    var purchaseListener: PurchaseListener? = null

    @JvmStatic
    var language: Locale? = null

    /**
     * Internal code posts purchase results here. livePurchase() exposes it only as read-only
     * LiveData, so outside callers can observe it but cannot post to it.
     */
    internal val mutableDataPurchase = MutableLiveData<Any>()

    @Keep
    @JvmStatic
    fun livePurchase(): LiveData<Any> {
        return mutableDataPurchase
    }

    /**
     * Every assignment, true or false, calls openDeepLinks() once PLYManager is initialized.
     * Builder.build() assigns this too, so building after initialization triggers that call.
     */
    @JvmStatic
    var readyToOpenDeeplink = false
        set(value) {
            field = value
            if (PLYManager.isInitialized) {
                PLYDeeplinkManager.openDeepLinks()
            }
        }

    @JvmStatic
    var recordLogs: Boolean = false

    @Keep
    @JvmStatic
    fun retrieveLogs(): List<String> {
        return PLYLogger.logs
    }

    /**
     * Exposes the purchase state as a coroutine StateFlow. getPurchaseStateLiveData() gives the
     * same state from PLYStoreManager as LiveData for callers that do not use flows.
     */
    @Keep
    fun getPurchaseState(): StateFlow<ProcessState> {
        return PLYStoreManager.purchaseState
    }

    @Keep
    fun getPurchaseStateLiveData(): LiveData<ProcessState> {
        return PLYStoreManager.purchaseStateLiveData
    }

    @JvmStatic
    var sdkBridgeVersion: String? = null

    @Keep
    @JvmStatic
    val sdkVersion: String = "5.0.5"

    @JvmStatic
    var playerView: Any? = null

    @Keep
    @JvmStatic
    var uiHandler: PLYUIHandler? = null

    /**
     * Before they act, purchase, restore, synchronize and subscriptionsFragment() check this
     * through checkCanValidateTransaction() or checkCanObserveTransaction().
     */
    @Keep
    @JvmStatic
    var runningMode: PLYRunningMode = PLYRunningMode.Full

    /**
     * Collects configuration and applies it only in build(). Constructing a builder already
     * changes global state, because init stores the application context in PLYManager. Using
     * applicationContext instead of the given context avoids keeping an Activity in that static
     * field.
     */
    class Builder(val context: Context) {

        private var apiKey: String? = null
        private var userId: String? = null
        /**
         * stores() appends to this list instead of replacing it. Two calls with [A] and [A, B]
         * give [A, A, B].
         */
        private var stores: MutableList<Store> = mutableListOf()
        private var logLevel: LogLevel = LogLevel.ERROR
        private var readyToOpenDeeplink: Boolean = false
        private var runningMode: PLYRunningMode = PLYRunningMode.Full

        init {
            PLYManager.context = context.applicationContext
        }

        @Keep
        fun stores(list: List<Store>): Builder {
            this.stores.addAll(list)
            return this
        }

        @Keep
        fun apiKey(apiKey: String): Builder {
            this.apiKey = apiKey
            return this
        }

        @Keep
        fun userId(userId: String?): Builder {
            this.userId = userId
            return this
        }

        @Keep
        fun logLevel(level: LogLevel): Builder {
            this.logLevel = level
            return this
        }

        @Keep
        fun readyToOpenDeeplink(ready: Boolean): Builder {
            this.readyToOpenDeeplink = ready
            return this
        }

        @Keep
        fun runningMode(runningMode: PLYRunningMode): Builder {
            this.runningMode = runningMode
            return this
        }

        /**
         * Applies the settings in a fixed order: context, apiKey, stores, lifecycle callback,
         * login, then flags. Each call to build() appends the stores to
         * PLYStoreManager.availableStores again and registers the session callback again. The
         * callback is registered only when the stored context is an Application.
         */
        @Keep
        fun build(): Fenteno {
            PLYManager.context = context.applicationContext
            Fenteno.apiKey = apiKey
            PLYStoreManager.availableStores.addAll(this.stores)

            (PLYManager.context as? Application)?.registerActivityLifecycleCallbacks(
                PLYSessionManager.activityLifecycleCallback
            )

            // Login happens before logLevel is assigned, so anything logged during userLogin still
            // uses the previous level.
            userId?.let { Fenteno.userLogin(it) }
            Fenteno.logLevel = this.logLevel
            // Goes through the property setter, so it can trigger opening deep links if PLYManager
            // is already initialized.
            Fenteno.readyToOpenDeeplink = this.readyToOpenDeeplink
            Fenteno.runningMode = runningMode

            // Having no stores is not an error: build() only logs this and still returns normally.
            if (this.stores.isEmpty()) {
                PLYLogger.i("No stores set, in-app purchases will not be supported by Fenteno SDK")
            }

            // Returns the singleton itself, so the result is the same object as Fenteno.
            return Fenteno
        }
    }

    @JvmStatic
    fun addLogger(logging: PLYLogging) {
        // Loggers are appended without checking for duplicates. Adding the same logger twice makes
        // it receive every message twice.
        PLYLogger.loggers.add(logging)
    }

    /**
     * Returns at once; configuration runs in a coroutine on fentenoScope, and the callback is
     * handed to PLYManager.configure. If configure throws an Exception, it is logged and reported
     * as (false, PLYError.Unknown). Errors that are not Exceptions are not caught here.
     */
    @Keep
    @JvmStatic
    @JvmOverloads
    fun start(initialized: ((Boolean, PLYError?) -> Unit)? = null) {
        PLYLogger.d("Start SDK")
        fentenoScope.launch {
            try {
                PLYManager.configure(initialized)
            } catch (t: Exception) {
                PLYLogger.e("Unable to configure Fenteno ${t.message}", t)
                initialized?.invoke(false, PLYError.Unknown(t))
            }
        }
    }

    /**
     * Clears the listeners and view references held by this object, then shuts down PLYManager.
     * userAttributeListener and the settings fields keep their values.
     */
    @Keep
    @JvmStatic
    fun close() {
        eventListener = null
        uiHandler = null
        purchaseListener = null
        playerView = null
        PLYManager.close()
    }

    @Keep
    @JvmStatic
    fun isDeeplinkHandled(deeplink: Uri): Boolean {
        return PLYDeeplinkManager.handle(deeplink)
    }

    /**
     * Both login and logout go through resetUser. Logout passes a null id and no callback, after
     * which isAnonymous() returns true because vendorUserId is null.
     */
    @Keep
    @JvmStatic
    fun userLogin(userId: String, callback: ((Boolean) -> Unit)? = null) {
        PLYUserManager.resetUser(userId, callback)
    }

    @Keep
    @JvmStatic
    fun userLogout() {
        PLYUserManager.resetUser(null, null)
    }

    @Keep
    @JvmStatic
    fun isAnonymous(): Boolean = PLYManager.storage.vendorUserId == null

    /**
     * Each overload below wraps its value in the matching PLYUserAttributeValue subtype. An
     * Instant is stored as its toString() text, which java.time formats as ISO-8601. A Date is
     * converted with toISO8601(). Arrays are copied into lists.
     */
    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: String) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringValue(value))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: Int) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntValue(value))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: Float) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatValue(value))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: Instant) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.InstantValue(value.toString()))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: Date) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.DateValue(value.toISO8601()))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, value: Boolean) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanValue(value))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Boolean>) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanArrayValue(values.toList()))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Float>) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatArrayValue(values.toList()))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Int>) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntArrayValue(values.toList()))
    }

    @Keep
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<String>) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringArrayValue(values.toList()))
    }

    /**
     *  Supported types are String, Int, Float, Boolean, Date, Instant and arrays whose
     *  elements are all String, Int, Float or Boolean
     */
    @Keep
    @JvmStatic
    fun setUserAttributes(map: Map<String, Any>) {
        // Dispatches each entry by its runtime type. An Instant is accepted even though the
        // warning text does not list it. Long or Double values are not matched, so 3.5 given as a
        // Double logs the warning and is skipped.
        map.forEach {
            when (val value = it.value) {
                is String -> setUserAttribute(it.key, value)
                is Int -> setUserAttribute(it.key, value)
                is Float -> setUserAttribute(it.key, value)
                is Boolean -> setUserAttribute(it.key, value)
                is Date -> setUserAttribute(it.key, value)
                is Array<*> -> {
                    // all() is true for an empty array, so an empty array of any declared type
                    // takes the first branch and is stored as a string array. A mixed array such
                    // as [1, "a"] matches no branch and is dropped without a log.
                    when {
                        // The unchecked cast relies on the all() check in the same branch having
                        // confirmed every element's type.
                        value.all { o -> o is String } -> setUserAttribute(it.key, value as Array<String>)
                        value.all { o -> o is Int } -> setUserAttribute(it.key, value as Array<Int>)
                        value.all { o -> o is Float } -> setUserAttribute(it.key, value as Array<Float>)
                        value.all { o -> o is Boolean } -> setUserAttribute(it.key, value as Array<Boolean>)
                        else -> { }
                    }
                }
                is Instant -> setUserAttribute(it.key, value)
                else -> PLYLogger.log(
                    "Only the following object types are supported: String, Int, Float, Boolean and Date",
                    null,
                    LogLevel.WARN
                )
            }
        }
    }

    /**
     * A missing attribute counts as 0, so incrementing an absent key by the default gives 1, and a
     * stored 4 incremented by 3 gives 7. A non-Int stored value logs an error and leaves the
     * attribute unchanged. Int arithmetic wraps past Int.MAX_VALUE.
     */
    @Keep
    @JvmStatic
    @JvmOverloads
    fun incrementUserAttribute(key: String, value: Int = 1) {
        val currentValue = userAttribute(key)
        // The `+ value` after the closing brace applies to the result of the whole when
        // expression. The else branch returns from the function before any addition happens.
        val newValue = when (currentValue) {
            null -> 0
            is Int -> currentValue
            else -> {
                PLYLogger.e("The user attribute $key is not an integer")
                return
            }
        } + value
        setUserAttribute(key, newValue)
    }

    /**
     * Works like incrementUserAttribute but subtracts. An absent key decremented by the default
     * becomes -1, and a stored 10 decremented by 4 becomes 6.
     */
    @Keep
    @JvmStatic
    @JvmOverloads
    fun decrementUserAttribute(key: String, value: Int = 1) {
        val currentValue = userAttribute(key)
        val newValue = when (currentValue) {
            null -> 0
            is Int -> currentValue
            else -> {
                PLYLogger.e("The user attribute $key is not an integer")
                return
            }
        } - value
        setUserAttribute(key, newValue)
    }

    @Keep
    @JvmStatic
    fun clearUserAttribute(key: String) {
        // Removes the key only for the CLIENT source, which is the source passed here; other
        // sources are not named.
        PLYUserDataStorage.removeUserAttribute(key, PLYUserAttributeSource.CLIENT)
    }

    @Keep
    @JvmStatic
    fun clearUserAttributes() {
        PLYUserDataStorage.clearUserAttributes()
    }

    @Keep
    @JvmStatic
    fun userAttribute(key: String): Any? {
        return PLYUserDataStorage.getUserAttribute(key)
    }

    @Keep
    @JvmStatic
    fun userAttributes(): Map<String, Any> {
        return PLYUserDataStorage.userAttributes
    }

    /**
     * Rebuilds the whole session map on every call. Unlike getBuiltInAttributes(), it can return
     * the value of "ply_identifiers_as_public_id".
     */
    @Keep
    @JvmStatic
    fun getBuiltInAttribute(key: String): Any? {
        val builtInAttributes = PLYSessionManager.sessionStorageToMap()
        return builtInAttributes[key]
    }

    @Keep
    @JvmStatic
    fun getBuiltInAttributes(): Map<String, Any> {
        val allBuiltInAttributes = PLYSessionManager.sessionStorageToMap()
        // This key is removed from the full map that is returned, but it can still be read one key
        // at a time through getBuiltInAttribute().
        return allBuiltInAttributes.filter { it.key != "ply_identifiers_as_public_id" }
    }

    /**
     * invalidateCache is passed through to PLYManager. With false, the request can be answered
     * from cached data.
     */
    @Keep
    suspend fun userSubscriptions(invalidateCache: Boolean = false): List<PLYSubscriptionData> {
        return PLYManager.getActiveSubscriptions(invalidateCache)
    }

    @Keep
    @JvmStatic
    fun userSubscriptions(invalidateCache: Boolean = false, onSuccess: (List<PLYSubscriptionData>) -> Unit, onError: (Throwable) -> Unit) {
        // Running on Dispatchers.Main means both onSuccess and onError are called on the main
        // thread. Catching Throwable also routes coroutine cancellation to onError.
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(userSubscriptions(invalidateCache))
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    @Keep
    @JvmStatic
    fun userSubscriptions(invalidateCache: Boolean = false, callback: SubscriptionsListener) {
        // Adapts the listener interface to the lambda pair above, so the threading and error
        // handling are the same.
        userSubscriptions(invalidateCache, { callback.onSuccess(it) }, { callback.onFailure(it) })
    }

    /**
     * Returns expired subscriptions from PLYManager.getExpiredSubscriptions, in contrast to the
     * active ones returned by userSubscriptions.
     */
    @Keep
    suspend fun userSubscriptionsHistory(invalidateCache: Boolean = false): List<PLYSubscriptionData> {
        return PLYManager.getExpiredSubscriptions(invalidateCache)
    }

    @Keep
    fun userSubscriptionsHistory(invalidateCache: Boolean = false, onSuccess: (List<PLYSubscriptionData>) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(userSubscriptionsHistory(invalidateCache))
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    @Keep
    fun userSubscriptionsHistory(invalidateCache: Boolean = false, callback: SubscriptionsListener) {
        userSubscriptionsHistory(invalidateCache, { callback.onSuccess(it) }, { callback.onFailure(it) })
    }

    @Keep
    suspend fun allProducts(): List<PLYProduct> {

        // If store products are already present, the stored list is returned without a network
        // load.
        if (PLYProductsManager.hasStoreProducts()) {
            return PLYManager.storage.products
        }

        try {
            // The load runs in fentenoScope's coroutine context. Failures are logged and
            // rethrown, so the callback overloads pass them to onError.
            return withContext(fentenoScope.coroutineContext) { PLYProductsManager.loadAllProducts() }
        } catch (t: Throwable) {
            PLYLogger.e("No products found", t)
            throw t
        }
    }

    @Keep
    @JvmStatic
    fun allProducts(onSuccess: (List<PLYProduct>) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(allProducts())
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    @Keep
    @JvmStatic
    fun allProducts(callback: ProductsListener) {
        allProducts({ callback.onSuccess(it) }, { callback.onFailure(it) })
    }

    // Plan

    @Keep
    suspend fun plan(vendorId: String?): PLYPlan? {
        // A null id returns null at once, without loading products.
        if (vendorId == null) {
            return null
        }
        // Looks through the plans of every product. If several plans share a vendorId, the first
        // one found wins; if none match, the result is null.
        val plans = allProducts().flatMap { it.plans }
        return plans.firstOrNull { it.vendorId == vendorId }
    }

    @Keep
    @JvmStatic
    fun plan(vendorId: String?, onSuccess: (PLYPlan?) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(plan(vendorId))
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    @Keep
    @JvmStatic
    fun plan(vendorId: String, callback: PlanListener) {
        plan(vendorId, { callback.onSuccess(it) }, { callback.onFailure(it) })
    }

    // Product
    suspend fun product(vendorId: String?): PLYProduct? =
        allProducts().firstOrNull { it.vendorId == vendorId }

    @Keep
    @JvmStatic
    fun product(vendorId: String, onSuccess: (PLYProduct?) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(product(vendorId))
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    @Keep
    @JvmStatic
    fun product(vendorId: String, callback: ProductListener) {
        product(vendorId, { callback.onSuccess(it) }, { callback.onFailure(it) })
    }

    @Keep
    @JvmStatic
    fun userDidConsumeSubscriptionContent() {
        // Records a SubscriptionContentUsed event; nothing is returned and there is no callback.
        PLYEventManager.newEvent(PLYEvent.SubscriptionContentUsed())
    }

    @Keep
    fun purchaseHistory(): List<PLYPlan> {
        // A storage failure is logged and turned into an empty list, so callers cannot tell a
        // failure from having no purchases.
        return try {
            PLYPurchasesStorage.purchases()
        } catch (t: Throwable) {
            PLYLogger.e("Unable to retrieve purchase history due to ${t.message}", t)
            emptyList()
        }
    }

    @Keep
    @JvmStatic
    fun setAttributes(attributes: HashMap<Attribute, String>) {
        // The Java EnumMap copy constructor throws IllegalArgumentException when given an empty
        // map that is not already an EnumMap, so the map needs at least one entry.
        PLYIntegrationManager.setAttributes(EnumMap(attributes))
    }

    @Keep
    @JvmStatic
    fun setAttribute(attribute: Attribute, value: String) {
        // Wraps a single pair in a one-entry map, so the empty-map rule above cannot apply here.
        PLYIntegrationManager.setAttributes(EnumMap(mapOf(Pair(attribute, value))))
    }

    @Keep
    @JvmStatic
    fun setDefaultPresentationResultHandler(
        handler: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit
    ) {
        // Sets the handler that PLYPresentationViewController uses by default for presentation
        // results.
        PLYPresentationViewController.setDefaultCallbackResultHandler(handler)
    }

    @Keep
    @JvmStatic
    @JvmOverloads
    fun fetchPresentation(
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        callback: (PLYPresentation?, PLYError?) -> Unit
    ) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                // A non-null placementId argument takes priority; otherwise the placement already
                // in properties is kept. For example, ("home", properties with "onboarding")
                // fetches "home".
                val properties = properties.copy(placementId = placementId ?: properties.placementId)
                callback(
                    fetchAsyncPresentation(properties), null
                )
            } catch (error: Throwable) {
                // PLYError failures are passed on as they are. Any other Throwable is wrapped as
                // PLYError.Unknown, so the callback always gets a PLYError.
                if (error is PLYError) {
                    callback(null, error)
                } else {
                    callback(null, PLYError.Unknown(Exception(error)))
                }
            }
        }
    }

    @Keep
    @JvmStatic
    fun subscriptionsFragment(): PLYPurchaseFragment? {
        // Returns null when the running mode does not allow validating transactions. If the
        // context is null, the regular fragment is returned, not the TV one.
        if (!runningMode.checkCanValidateTransaction()) return null
        val safeContext = PLYManager.safeContext
        return if (safeContext != null && safeContext.isTV) { PLYSubscriptionsTvFragment() }
        else { PLYSubscriptionsFragment() }
    }

    @Keep
    @JvmStatic
    fun displaySubscriptionCancellationInstruction(
        activity: Activity,
        themeId: Int = 0
    ) {
        // The dialog takes its title, message and button text from the SDK's string resources,
        // using the given activity. A themeId of 0 lets AlertDialog use the activity's default
        // dialog theme.
        val text = plyString(activity, io.fenteno.R.string.ply_unsubscribe_google_content)

        val spannable = SpannableString(text)
        // Linkify.ALL turns web addresses, email addresses and phone numbers in the message into
        // clickable spans.
        Linkify.addLinks(spannable, Linkify.ALL)

        val dialog = AlertDialog
            .Builder(activity, themeId)
            .setTitle(plyString(activity, io.fenteno.R.string.ply_unsubscribe_google_title))
            .setMessage(spannable)
            .setPositiveButton(plyString(activity, io.fenteno.R.string.ply_unsubscribe_google_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.show()

        // The message view can only be found after show(), so this must stay after it. Without
        // LinkMovementMethod, the linked spans would not respond to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    @Keep
    @JvmStatic
    fun silentRestoreAllProducts(
        onSuccess: ((PLYPlan) -> Unit)? = null,
        onError: ((PLYError) -> Unit)? = null
    ) {
        // A forbidden running mode reports PLYError.Configuration right away and does not start a
        // restore. Otherwise the handlers are stored globally and replace any earlier ones.
        if (!runningMode.checkCanValidateTransaction()) { onError?.invoke(PLYError.Configuration); return }
        PLYStoreManager.purchaseResultHandler = onSuccess
        PLYStoreManager.purchaseErrorHandler = onError
        // Passing true marks the restore as silent; restoreAllProducts below passes false and is
        // otherwise the same.
        PLYManager.restorePurchases(true)
    }

    @Keep
    @JvmStatic
    fun restoreAllProducts(
        onSuccess: ((PLYPlan) -> Unit)? = null,
        onError: ((PLYError) -> Unit)? = null
    ) {
        if (!runningMode.checkCanValidateTransaction()) { onError?.invoke(PLYError.Configuration); return }
        PLYStoreManager.purchaseResultHandler = onSuccess
        PLYStoreManager.purchaseErrorHandler = onError
        PLYManager.restorePurchases(false)
    }

    @Keep
    @JvmStatic
    fun synchronize() {
        // Uses the observe check rather than the validate check and has no callback, so a mode
        // that forbids observing makes this return without any signal.
        if (!runningMode.checkCanObserveTransaction()) { return }
        PLYManager.synchronizePurchases()
    }

    @Keep
    @JvmStatic
    fun purchase(
        activity: Activity,
        plan: PLYPlan,
        offer: PLYPromoOffer? = null,
        contentId: String? = null,
        onSuccess: ((PLYPlan) -> Unit)? = null,
        onError: ((PLYError) -> Unit)? = null
    ) {
        // Before buying, the handlers and contentId are stored globally. A null contentId also
        // clears any value left from an earlier purchase.
        if (!runningMode.checkCanValidateTransaction()) { onError?.invoke(PLYError.Configuration); return }
        PLYStoreManager.contentId = contentId
        PLYStoreManager.purchaseResultHandler = onSuccess
        PLYStoreManager.purchaseErrorHandler = onError
        // The contentId is also copied into PLYEvent so that events raised during this purchase
        // carry it.
        PLYEvent.contentId = contentId
        PLYManager.purchase(activity, plan, offer)
    }

    @Keep
    @JvmStatic
    @JvmOverloads
    fun presentationView(
        context: Context,
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        callback: ((result: PLYProductViewResult, plan: PLYPlan?) -> Unit)? = null
    ): PLYPresentationView {
        // Resolves the placement with the same rule as fetchPresentation: a non-null placementId
        // argument replaces the one in properties.
        val properties = properties.copy(placementId = placementId ?: properties.placementId)

        return getPresentationView(context, properties, callback)
    }

    /**
     * Internal variant that also forwards a display mode to getPresentationView. The placement is
     * resolved the same way.
     */
    internal fun presentationView(
        context: Context,
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        displayMode: PLYPresentationDisplayMode,
        callback: ((result: PLYProductViewResult, plan: PLYPlan?) -> Unit)? = null
    ): PLYPresentationView {
        val properties = properties.copy(placementId = placementId ?: properties.placementId)

        return getPresentationView(context, properties, callback, displayMode)
    }

    /**
     * The interceptor receives the presentation info, the action, its parameters and a Boolean
     * callback. That callback decides whether the SDK goes on with the action.
     */
    @Keep
    @JvmStatic
    fun setPaywallActionsInterceptor(handler: ((PLYPresentationInfo?, PLYPresentationAction, PLYPresentationActionParameters, (Boolean) -> Unit) -> Unit)?) {
        PLYPresentationViewController.setPaywallActionHandler(handler)
    }

    @Keep
    @JvmStatic
    fun setPaywallActionsInterceptor(handler: PLYPaywallActionListener) {
        // Adapts the listener interface to the lambda form, forwarding the proceed decision
        // unchanged.
        PLYPresentationViewController.setPaywallActionHandler { info, action, parameters, processAction ->
            handler.onAction(info, action, parameters) { proceed -> processAction(proceed) }
        }
    }

    @Keep
    @JvmStatic
    fun clientPresentationDisplayed(presentation: PLYPresentation) {
        // Only presentations of type CLIENT are reported as displayed; others are logged and
        // ignored. clientPresentationClosed below does no such type check.
        if (presentation.type != PLYPresentationType.CLIENT) {
            PLYLogger.e("The method clientPresentationDisplayed() is used to notify Fenteno that you are displaying one of your own paywall but the presentation you passed in your parameters is a Fenteno presentation.")
            return
        }
        PLYPresentationManager.presentationDisplayed(presentation)
    }

    @Keep
    @JvmStatic
    fun clientPresentationClosed(presentation: PLYPresentation) {
        PLYPresentationManager.presentationClosed(presentation)
    }

    /**
     *  Whether the purchase history contains a renewing or non-renewing subscription
     */
    @Keep
    fun isPastSubscriber(): Boolean {
        // Uses purchaseHistory(), so a storage failure gives false because that method returns an
        // empty list.
        return purchaseHistory().any { it.type == DistributionType.RENEWING_SUBSCRIPTION || it.type == DistributionType.NON_RENEWING_SUBSCRIPTION }
    }

    @Keep
    @JvmStatic
    fun getThemeMode(): PLYThemeMode {
        return PLYPresentationManager.getCurrentThemeMode()
    }

    @Keep
    @JvmStatic
    fun setThemeMode(mode: PLYThemeMode) {
        // Forwards the mode to PLYPresentationManager; getThemeMode() reads the current mode back
        // from there.
        PLYPresentationManager.setCurrentThemeMode(mode)
    }
}
