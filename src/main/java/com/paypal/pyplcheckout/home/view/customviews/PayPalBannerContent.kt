/*
 * A banner view that starts hidden and is shown or hidden by 3DS contingency events observed on
 * the activity-scoped MainPaysheetViewModel. Construction inflates the layout, binds the child
 * views, hides the banner, then registers the click listener and the view-model observer. The
 * context must be a ComponentActivity, because the view model is tied to that activity's store. As
 * a ContentView, it returns itself as its view and its class name as its id.
 */
package com.paypal.pyplcheckout.home.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.paypal.pyplcheckout.R
import com.paypal.pyplcheckout.common.instrumentation.PEnums
import com.paypal.pyplcheckout.common.instrumentation.PLog
import com.paypal.pyplcheckout.di.SdkComponent
import com.paypal.pyplcheckout.events.model.ContingencyEventsModel
import com.paypal.pyplcheckout.events.model.ContingencyProcessingStatus
import com.paypal.pyplcheckout.events.model.ContingencyType
import com.paypal.pyplcheckout.events.EventType
import com.paypal.pyplcheckout.home.viewmodel.MainPaysheetViewModel
import com.paypal.pyplcheckout.model.GenericViewData
import com.paypal.pyplcheckout.navigation.interfaces.ContentView
import com.paypal.pyplcheckout.navigation.interfaces.ICustomViewsViewModel

class PayPalBannerContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    fragment: Fragment? = null,
) : LinearLayout(context, attrs, defStyle),
    ContentView, ICustomViewsViewModel {


    companion object {
        val TAG: String = PayPalBannerContent::class.java.simpleName
    }

    // Activity-scoped view model, backed by the SDK's view model factory
    private val mainPaysheetViewModel: MainPaysheetViewModel by run {
        // This block runs during construction, before the init block below, so the delegate is
        // ready when initViewModelObservers reads it.
        val sdkComponent = SdkComponent.getInstance()
        val factoryProducer: () -> ViewModelProvider.Factory = { sdkComponent.getViewModelFactory() }
        // A context that is not a ComponentActivity is logged as a fatal error and then throws,
        // which fails construction of the view.
        val activity = context as? ComponentActivity
            ?: run {
                PLog.error(
                    PEnums.ErrorType.FATAL,
                    PEnums.EventCode.E407,
                    "Context is not an instance of ComponentActivity",
                    transitionName = PEnums.TransitionName.CONTEXT_INSTANCE
                )
                throw IllegalStateException("Context is not an instance of ComponentActivity")
            }
        // ViewModelLazy fetches or creates the view model from the activity's store on first
        // access. Every view in the same activity that uses this store and factory therefore
        // shares one instance.
        ViewModelLazy(MainPaysheetViewModel::class, { activity.viewModelStore }, factoryProducer)
    }

    /**
     * These four views are assigned in init right after inflation and are read only after that
     * point.
     */
    private lateinit var bannerLayout : LinearLayout
    private lateinit var bannerHeader : TextView
    private lateinit var bannerDescription : TextView
    private lateinit var bannerButton : TextView

    init {
        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // calls below search that inflated content.
        inflate(getContext(), R.layout.paypal_banner_content, this)
        bannerLayout = findViewById(R.id.paypalBannerLayout)
        bannerHeader = findViewById(R.id.bannerHeader)
        bannerDescription = findViewById(R.id.bannerDesc)
        bannerButton = findViewById(R.id.try_again)
        // The banner stays hidden until a 3DS event in handleContingencyEvent makes it visible.
        visibility = GONE

        initClickListeners()
        initViewModelObservers()
    }

    override fun setContentViewVisibility(visibilityFlag: Int) {
       visibility = visibilityFlag
    }

    private fun initDescription(cardNumber: String) {
        // Puts cardNumber into the localized format string. For example, a format of "Card %s
        // unconfirmed" with "1234" gives "Card 1234 unconfirmed".
        bannerDescription.text = String.format(context.resources.getString(R.string.paypal_checkout_unconfirmed_desc), cardNumber)
    }

    private fun initClickListeners() {
        bannerButton.setOnClickListener {

        }
    }

    override fun initViewModelObservers() {
        // Null emissions are ignored, so a null model leaves visibility unchanged.
        val contingencyEventsObserver = Observer<ContingencyEventsModel> { contingencyModel ->
            contingencyModel?.let { model ->
                handleContingencyEvent(model)
            }
        }
        // The observation is registered with the activity as its lifecycle owner, not with this
        // view.
        context.componentActivity.let { activity ->
            mainPaysheetViewModel.contingencyEventsModel.observe(
                activity, contingencyEventsObserver

            )
        }
    }

    override fun removeListeners() {
    }

    /**
     * For a 3DS v1 or v2 contingency, a cancel or any failure status shows the banner, while
     * submit or JWT-1 start hides it. For example, THREE_DS_LOOK_UP_FAILED sets VISIBLE, and a
     * later THREE_DS_SUBMIT_CLICKED sets GONE again. Any other status, and any contingency type
     * that is not 3DS, is only logged and leaves visibility as it was.
     */
    private fun handleContingencyEvent(contingencyEventsModel: ContingencyEventsModel) {
        val contingencyType = contingencyEventsModel.contingencyType
        val contingencyProcessingStatus = contingencyEventsModel.contingencyProcessingStatus

        // Handle Cancel 3DS
        when(contingencyType) {
            ContingencyType.THREE_DS_V1_CONTINGENCY, ContingencyType.THREE_DS_V2_CONTINGENCY -> {
                when(contingencyProcessingStatus) {
                    ContingencyProcessingStatus.THREE_DS_CANCEL_CLICKED -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_SUBMIT_CLICKED -> {
                        visibility = GONE
                    }
                    ContingencyProcessingStatus.THREE_DS_JWT_1_STARTED -> {
                        visibility = GONE
                    }
                    ContingencyProcessingStatus.THREE_DS_JWT_1_FAILED -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_JWT_2_FAILED -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_LOOK_UP_FAILED -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_AUTHENTICATE_FAILED -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_UNKNOWN_FAILURE -> {
                        visibility = VISIBLE
                    }
                    ContingencyProcessingStatus.THREE_DS_RESOLVE_FAILED -> {
                        visibility = VISIBLE
                    }
                    else -> {
                        PLog.i(TAG, "ContingencyProcessingStatus of type $contingencyProcessingStatus not handled")
                    }

                }
            }
            else -> {
                PLog.i(TAG, "ContingencyType of type $contingencyType not handled")
            }
        }
    }

    override fun getView(genericViewData: GenericViewData<*>): View {
        // The same instance is returned whatever data is passed in.
        return this
    }

    override fun getViewId(): String {
        // The class's simple name serves as this view's id.
        return TAG
    }

    override fun getIsAnchoredToBottomSheet(): Boolean {
        return false
    }

    override fun getContentViewMinHeight(): Float {
        return 0f
    }

    override fun listenToEvent(): EventType? {
        return null
    }

}
