/*
 * Hosts the car insurance calculator's entry screen: the user types a bare car price and toggles
 * the seat class, and each change is stored in the shared CarInsuranceManager singleton and
 * recalculated at once. buildInput turns the typed price plus the manager's calculation into a
 * two-value result, and showResult splits it into compulsory and commercial pie slices. The chart
 * refresh runs after a 400 ms delay through a Handler, with the total and slice list passed
 * through fields. The detail button checks the price again before moving on to the configuration
 * screen.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormevio.common.EventTracker;
import com.lormevio.carinsurance.CalculationException;
import com.lormevio.carinsurance.CarInsuranceManager;
import com.lormevio.fundgz.R;
import com.lormevio.utils.DecimalInputFilter;
import com.lormevio.utils.IntParser;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.nets.ConfigLoader;
import com.lormevio.ui.customview.CarInsuranceFormView;
import com.lormevio.ui.customview.FundFormPieView;
import com.youyu.yystat.StatAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车险计算器首页
 */
public class CarInsuranceActivity extends BaseActivity implements ViewSwitcher.ViewFactory, ConfigLoader.ConfigListener {

	private EditText priceEdit;
	private TextSwitcher seatsSwitcher;
	private CarInsuranceFormView pieView;
	private FrameLayout pieLayout;
	private TextView detailButton;
	private TextView pieTotalText;

	/**
	 * Posts to the main looper, so updateRunnable touches views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reads totalAmount and pieItems as showResult last stored them, then shows the pie and the
	 * detail button together.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			if (pieLayout != null && detailButton != null) {
				setPieVisible(true);
				pieTotalText.setText(IntParser.formatAmount(totalAmount, 0) + "元");
				pieView.setData(pieItems, true);
			}
		}
	};

    /**
     * Written only by showResult just before it posts updateRunnable, and read only by that
     * runnable.
     */
    private Double totalAmount;
    private List<FundFormPieView.PieItem> pieItems;

	/**
	 * The order matters: initViews must install the TextSwitcher factory before updateSeatsText
	 * calls setCurrentText. Clearing the price there also fires the price watcher, which stores an
	 * empty price in the manager and hides the pie.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_insurance);
		initToolbar();
		initViews();
		updateSeatsText();
        ConfigLoader.load(getApplicationContext(), this);
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.insurance_calculator);
		setSupportActionBar(toolbar);
	}

	private void initViews() {
		priceEdit = (EditText) findViewById(R.id.car_insurance_price_edit);
		// LengthFilter caps the field at 7 characters, including any decimal point.
		priceEdit.setFilters(new InputFilter[]{new DecimalInputFilter(2), new InputFilter.LengthFilter(7)});
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A filled field gets the normal text size and an empty one the smaller
				// description size, so the hint and typed digits are sized differently.
				if (!TextUtils.isEmpty(editable.toString())) {
					priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(R.dimen.cx_insurance_normal_size));
				} else {
					priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimensionPixelSize(R.dimen.cx_common_item_desc_size));
				}

				// The price is stored in the manager before buildInput, because calculate works
				// from the manager's stored state rather than the field.
				CarInsuranceManager.getInstance().setCarPrice(editable.toString().trim());
				// 马上计算显示结果
				CarInsuranceResultFragment.InsuranceResult result = buildInput();
				// A null result means the calculation threw and a toast was already shown, so
				// nothing is drawn or tracked.
				if (result != null) {
					showResult(result);
					EventTracker.track(CarInsuranceActivity.this, StringUtils.getString(R.string.event_car_insurance_btn));
				}
			}
		});
		seatsSwitcher = (TextSwitcher) findViewById(R.id.car_insurance_seats_view);
		Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
		Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
		seatsSwitcher.setFactory(this);
		seatsSwitcher.setInAnimation(inAnim);
		seatsSwitcher.setOutAnimation(outAnim);
		findViewById(R.id.car_insurance_price_layout).setOnClickListener(this);
		findViewById(R.id.car_insurance_seats_layout).setOnClickListener(this);

		pieView = (CarInsuranceFormView) findViewById(R.id.insurance_pie);
		pieTotalText = (TextView) findViewById(R.id.insurance_pie_total_text);
		int screenWidth = PreferenceUtils.getDisplayMetrics(this).widthPixels;
		// For example, a 1080 px wide screen gives height 1080 and margins of -(int)140.4 = -140
		// px above and below the square pie view.
		int margin = -(int) (screenWidth * 0.13F);
		FrameLayout.LayoutParams layoutParams =
				(FrameLayout.LayoutParams) pieView.getLayoutParams();
		layoutParams.height = screenWidth;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		pieView.setLayoutParams(layoutParams);
		pieLayout = (FrameLayout) findViewById(R.id.insurance_pie_layout);
		detailButton = (TextView) findViewById(R.id.car_insurance_detail_btn);
		detailButton.setOnClickListener(this);
	}

	private void updateSeatsText() {
		// 清空输入框内容
		priceEdit.setText("");
		// Seat type "1" shows the under-six-seat label and any other value shows the over-six-seat
		// label.
		if ("1".equals(CarInsuranceManager.getInstance().getSeatsType())) {
			seatsSwitcher.setCurrentText("家用6座以下");
		} else {
			seatsSwitcher.setCurrentText("家用6座以上");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.car_insurance_price_layout:
				PreferenceUtils.showKeyboard(this, priceEdit);
				break;
			// Flips the stored seat type between "1" and "0" and animates the matching label in,
			// then recalculates with the price already entered.
			case R.id.car_insurance_seats_layout: {
				if ("1".equals(CarInsuranceManager.getInstance().getSeatsType())) {
					CarInsuranceManager.getInstance().setSeatsType("0");
					seatsSwitcher.setText("家用6座以上");
				} else {
					CarInsuranceManager.getInstance().setSeatsType("1");
					seatsSwitcher.setText("家用6座以下");
				}

				CarInsuranceResultFragment.InsuranceResult result = buildInput();
				if (result != null) {
					showResult(result);
				}
				break;
			}
			// Checks the price again because the detail button opens the configuration screen and
			// finishes this one. An empty or non-positive price only shows a toast and reopens the
			// keyboard.
			case R.id.car_insurance_detail_btn: {
				String price = priceEdit.getText().toString().trim();
				if (TextUtils.isEmpty(price)) {
					showToast("请输入裸车价格");
					PreferenceUtils.showKeyboard(this, priceEdit);
				} else if (IntParser.parseDouble(price) <= 0) {
					showToast("裸车价格必须大于0");
					PreferenceUtils.showKeyboard(this, priceEdit);
				} else {
					openActivity(CarInsuranceConfigActivity.class);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
					StatAgent.onEvent(CarInsuranceActivity.this, "carInsuarance_viewdetails_onlick", null);
				}
				break;
			}
		}
	}

	/**
	 * Returns zeros {0, 0} for an empty or non-positive price without calling calculate. It
	 * returns null only when calculate throws CalculationException. Otherwise the values are those
	 * of calculate, read as compulsory first and commercial second.
	 */
	public CarInsuranceResultFragment.InsuranceResult buildInput() {
		CarInsuranceResultFragment.InsuranceResult result = new CarInsuranceResultFragment.InsuranceResult();
		String price = priceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			result.setValues(new double[]{0, 0});
			return result;
		}

		if (IntParser.parseDouble(price) <= 0) {
			result.setValues(new double[]{0, 0});
			return result;
		}

		try {
			result.setValues(CarInsuranceManager.getInstance().calculate());
		} catch (CalculationException e) {
			showToast("计算过程中发生错误, " + e.getMessage());
			return null;
		}
		return result;
	}

	public void showResult(CarInsuranceResultFragment.InsuranceResult result) {
		if (result == null || result.getValues() == null) {
			showToast("页面错误，没有获取到计算结果");
			return;
		}

		double qz = result.getValues()[0];
		double sy = result.getValues()[1];
		double heji = qz + sy;
		float qzPer;
		float syPer;
		// When both amounts are zero, the halves prevent a 0/0 division. Otherwise, for example,
		// qz = 950 and sy = 3050 give heji 4000, qzPer 0.2375 and syPer 0.7625.
		if (qz == sy && qz == 0) {
			qzPer = 0.5F;
			syPer = 0.5F;
		} else {
			qzPer = (float) (qz / heji);
			syPer = 1F - qzPer;
		}
		int[] colors = getResources().getIntArray(R.array.pie_area_colors);
		List<FundFormPieView.PieItem> items = new ArrayList<>();
		// A zero slice is left out unless both are zero. The commercial slice comes first with
		// colors[1], then the compulsory one with colors[0].
		if (sy > 0 || (qz == sy && qz == 0)) {
			items.add(new FundFormPieView.PieItem(IntParser.formatAmount(sy, 0) + "元", "商业保险", syPer, colors[1]));
		}
		if (qz > 0 || (qz == sy && qz == 0)) {
			items.add(new FundFormPieView.PieItem(IntParser.formatAmount(qz, 0) + "元", "强制保险", qzPer, colors[0]));
		}

		// Cancelling any pending refresh first means rapid typing redraws only the last result,
		// 400 ms after the last change. An all-zero result hides the chart at once and clears its
		// data.
		handler.removeCallbacks(updateRunnable);
		if (qz == sy && qz == 0) {
			setPieVisible(false);
			pieTotalText.setText("");
			pieView.setData(null, true);
		} else {
			this.totalAmount = heji;
			this.pieItems = items;
			handler.postDelayed(updateRunnable, 400);
		}
	}

	private void setPieVisible(boolean visible) {
		if (visible) {
			pieLayout.setVisibility(View.VISIBLE);
			detailButton.setVisibility(View.VISIBLE);
		} else {
			pieLayout.setVisibility(View.GONE);
			detailButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the TextSwitcher after setFactory to build the text views it swaps between, with
	 * fixed padding, size and colour.
	 */
	@Override
	public View makeView() {
		TextView textView = new TextView(this);
		textView.setPadding(getResources().getDimensionPixelSize(R.dimen.cx_common_divider_height),
				0, getResources().getDimensionPixelSize(R.dimen.cx_common_divider_height), 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.cx_common_item_normal_size));
		textView.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
		return textView;
	}

	@Override
	public void onConfigLoaded() {

	}
}
