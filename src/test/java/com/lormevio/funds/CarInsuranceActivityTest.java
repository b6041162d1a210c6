/*
 * Drives the car-insurance estimate screen and its item configuration screen through their views.
 * Results are checked against CarInsuranceManager, the singleton both screens read and write. Each
 * test resets that singleton by reflection and builds a fresh activity. Typing a price is followed
 * by 400 ms of main-looper idling so work posted after the text change has run. The tests cover
 * the pie of compulsory and commercial parts, price checks before opening the configuration
 * screen, per-item prices and check states, add-on rules, and compensation choices.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.carinsurance.CarInsuranceManager;
import com.lormevio.fundgz.R;
import com.lormevio.ui.customview.CarInsuranceFormView;
import com.lormevio.ui.customview.CheckedTextViewEx;
import com.lormevio.ui.customview.FNRadioGroup;
import com.lormevio.ui.customview.FundFormPieView;
import com.lormevio.utils.IntParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarInsuranceActivityTest {

    private CarInsuranceActivity activity;

    @Before
    public void setUp() throws Exception {
        // the manager is a process-wide singleton: every test starts from a fresh one
        Field instance = CarInsuranceManager.class.getDeclaredField("instance");
        // The field is private, so access is forced before setting it to null. The next
        // getInstance call then builds a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() runs the activity through create and resume, so its views are ready.
        activity = Robolectric.buildActivity(CarInsuranceActivity.class).setup().get();
    }

    private void enterPrice(String price) {
        ((EditText) activity.findViewById(R.id.car_insurance_price_edit)).setText(price);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Null when no price is shown, as emptyOrZeroPriceHidesPie asserts.
     */
    private List<FundFormPieView.PieItem> pieItems() {
        return ((CarInsuranceFormView) activity.findViewById(R.id.insurance_pie)).getData();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // a price gives a pie of commercial and compulsory parts computed from the rate table
    @Test
    public void priceShowsPieOfCalculatedParts() throws Exception {
        // Every expected figure in these tests assumes this price of 150000.
        enterPrice("150000");
        double[] values = CarInsuranceManager.getInstance().calculate();
        // compulsory 950; commercial 710 third party + 2459 damage + 20% of both for no-deductible
        assertEquals(950, values[0], 0.001);
        // Commercial part: (710 + 2459) × 1.2 = 3169 × 1.2 = 3802.8.
        assertEquals(710 + 2459 + 0.2 * (710 + 2459), values[1], 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.insurance_pie_layout).getVisibility());
        // The commercial part is listed first and the compulsory part second, each formatted with
        // no decimals plus 元. The total text uses the sum, 950 + 3802.8.
        List<FundFormPieView.PieItem> items = pieItems();
        assertEquals(2, items.size());
        assertEquals(IntParser.formatAmount(values[1], 0) + "元", items.get(0).getValueText());
        assertEquals(IntParser.formatAmount(values[0], 0) + "元", items.get(1).getValueText());
        assertEquals(IntParser.formatAmount(values[0] + values[1], 0) + "元", text(activity, R.id.insurance_pie_total_text));
    }

    @Test
    public void emptyOrZeroPriceHidesPie() {
        // A valid price is entered first so the pie is showing, proving that 0 and then an empty
        // field each hide it again.
        enterPrice("150000");
        enterPrice("0");
        assertEquals(View.GONE, activity.findViewById(R.id.insurance_pie_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.car_insurance_detail_btn).getVisibility());
        // Hiding also clears the pie's data, not only its visibility.
        assertNull(pieItems());
        enterPrice("150000");
        enterPrice("");
        assertEquals(View.GONE, activity.findViewById(R.id.insurance_pie_layout).getVisibility());
    }

    @Test
    public void switchingSeatsChangesCompulsoryPart() {
        enterPrice("150000");
        assertEquals("950元", pieItems().get(1).getValueText());
        // One click sets the seats type to "0", which raises the compulsory part from 950 to 1100.
        activity.findViewById(R.id.car_insurance_seats_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("0", CarInsuranceManager.getInstance().getSeatsType());
        assertEquals("1100元", pieItems().get(1).getValueText());
    }

    @Test
    public void detailButtonChecksPriceThenOpensConfig() {
        View detail = activity.findViewById(R.id.car_insurance_detail_btn);
        // With no price the button only toasts. With 0 it shows a different toast and starts
        // nothing. Only a positive price opens the configuration screen.
        detail.performClick();
        assertEquals("请输入裸车价格", ShadowToast.getTextOfLatestToast());
        enterPrice("0");
        detail.performClick();
        assertEquals("裸车价格必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        enterPrice("150000");
        detail.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarInsuranceConfigActivity.class.getName(), next.getComponent().getClassName());
        // The estimate screen finishes itself once it opens the configuration screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the configuration activity from the exact intent the estimate screen started. It
     * reads the same singleton, still holding the state set by 150000.
     */
    private CarInsuranceConfigActivity openConfig() {
        enterPrice("150000");
        activity.findViewById(R.id.car_insurance_detail_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(CarInsuranceConfigActivity.class, next).setup().get();
    }

    // every item shows its price from the rate table and its check state
    @Test
    public void configPageShowsEveryItemPrice() {
        CarInsuranceConfigActivity config = openConfig();
        // 950, 710 and 2459 match the pie test's compulsory, third-party and damage figures.
        assertEquals("950", text(config, R.id.insurance_jqx_text));
        assertEquals("710", text(config, R.id.insurance_dsfzrx_text));
        assertEquals("2459", text(config, R.id.insurance_clssx_text));
        assertEquals("855", text(config, R.id.insurance_qcdqx_text));
        assertEquals("285", text(config, R.id.insurance_blddpsx_text));
        assertEquals("225", text(config, R.id.insurance_zrssx_text));
        // bjmpx is the 20% of the pie test's comment: 0.2 × (710 + 2459) = 633.8, shown as 634.
        assertEquals("634", text(config, R.id.insurance_bjmpx_text));
        assertEquals("142", text(config, R.id.insurance_wgzrx_text));
        assertEquals("250", text(config, R.id.insurance_csryzrx_text));
        assertEquals("400", text(config, R.id.insurance_cshhx_text));
        // By default clssx starts checked and qcdqx unchecked.
        assertTrue(((CheckedTextViewEx) config.findViewById(R.id.insurance_clssx_check)).isChecked());
        assertFalse(((CheckedTextViewEx) config.findViewById(R.id.insurance_qcdqx_check)).isChecked());
    }

    @Test
    public void addOnRulesAreEnforcedWithToasts() {
        CarInsuranceConfigActivity config = openConfig();
        CheckedTextViewEx clssx = config.findViewById(R.id.insurance_clssx_check);
        // Checking blddpsx first makes it depend on clssx, so unchecking clssx is refused with a
        // toast and both the view and the manager keep it checked.
        config.findViewById(R.id.insurance_blddpsx_layout).performClick();
        assertTrue(CarInsuranceManager.getInstance().isBlddpsxChecked());
        config.findViewById(R.id.insurance_clssx_layout).performClick();
        assertEquals("玻璃单独破碎险是车辆损失险的附加险，请先取消玻璃单独破碎险", ShadowToast.getTextOfLatestToast());
        assertTrue(clssx.isChecked());
        assertTrue(CarInsuranceManager.getInstance().isClssxChecked());

        // Unchecking blddpsx first lets clssx be unchecked. zrssx, which also needs clssx, is then
        // refused and stays unchecked.
        config.findViewById(R.id.insurance_blddpsx_layout).performClick();
        config.findViewById(R.id.insurance_clssx_layout).performClick();
        assertFalse(clssx.isChecked());
        config.findViewById(R.id.insurance_zrssx_layout).performClick();
        assertEquals("自燃损失险是车辆损失险的附加险，请先选择车辆损失险", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckedTextViewEx) config.findViewById(R.id.insurance_zrssx_check)).isChecked());
    }

    @Test
    public void pickingCompensationChangesItemPrice() {
        CarInsuranceConfigActivity config = openConfig();
        String bjmpx = text(config, R.id.insurance_bjmpx_text);
        FNRadioGroup group = config.findViewById(R.id.insurance_dsfzrx_peifu_group);
        // Picking the option at index 3 unchecks the first one, raises dsfzrx from 710 to 1721,
        // and copies the option's label into the group head.
        RadioButton fourth = (RadioButton) group.getChildAt(3);
        fourth.performClick();
        assertEquals("3", CarInsuranceManager.getInstance().getDsfzrxPeifuIndex());
        assertFalse(((RadioButton) group.getChildAt(0)).isChecked());
        assertEquals("1721", text(config, R.id.insurance_dsfzrx_text));
        assertEquals(fourth.getText().toString(), text(config, R.id.insurance_dsfzrx_peifu_group_head_text));
        // bjmpx, priced from dsfzrx and clssx, must change with dsfzrx.
        assertNotEquals(bjmpx, text(config, R.id.insurance_bjmpx_text));
    }
}
