/*
 * Checks that PayPalBannerContent follows the contingency events set on the activity's
 * MainPaysheetViewModel. The banner should show on a 3-D Secure cancel or failure and hide on a
 * submit. The view model is taken from a ViewModelProvider owned by the same activity, which hands
 * back one instance per class. That is how the test expects its events to reach the banner.
 */
package com.paypal.pyplcheckout.home.view.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.paypal.pyplcheckout.di.SdkComponent;
import com.paypal.pyplcheckout.events.model.ContingencyEventsModel;
import com.paypal.pyplcheckout.events.model.ContingencyProcessingStatus;
import com.paypal.pyplcheckout.events.model.ContingencyType;
import com.paypal.pyplcheckout.home.viewmodel.MainPaysheetViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayPalBannerContentTest {
    @Test
    public void bannerShowsOnThreeDsCancelOrFailureAndHidesOnSubmit() {
        // The activity is resumed after setup, so LiveData observers tied to it are active, and
        // setValue delivers to them at once on the main thread.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PayPalBannerContent banner = new PayPalBannerContent(activity);
        MutableLiveData<ContingencyEventsModel> events = new ViewModelProvider(activity,
                SdkComponent.Companion.getInstance().getViewModelFactory())
                .get(MainPaysheetViewModel.class).getContingencyEventsModel();
        // The banner starts GONE and not anchored to a bottom sheet.
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.getIsAnchoredToBottomSheet());

        events.setValue(new ContingencyEventsModel(ContingencyType.THREE_DS_V1_CONTINGENCY,
                ContingencyProcessingStatus.THREE_DS_CANCEL_CLICKED));
        assertEquals(View.VISIBLE, banner.getVisibility());
        events.setValue(new ContingencyEventsModel(ContingencyType.THREE_DS_V2_CONTINGENCY,
                ContingencyProcessingStatus.THREE_DS_SUBMIT_CLICKED));
        assertEquals(View.GONE, banner.getVisibility());
        // Starting from GONE, a cancel with no contingency type leaves the banner GONE.
        events.setValue(new ContingencyEventsModel(null, ContingencyProcessingStatus.THREE_DS_CANCEL_CLICKED));
        assertEquals(View.GONE, banner.getVisibility());
        events.setValue(new ContingencyEventsModel(ContingencyType.THREE_DS_V2_CONTINGENCY,
                ContingencyProcessingStatus.THREE_DS_LOOK_UP_FAILED));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Starting from VISIBLE, an event with no status leaves the banner VISIBLE.
        events.setValue(new ContingencyEventsModel(ContingencyType.THREE_DS_V1_CONTINGENCY, null));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerNeedsAnActivityContext() {
        // The application context is not an activity, so building the banner from it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new PayPalBannerContent(RuntimeEnvironment.getApplication()));
    }
}
