package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lormevio.busevents.LoanGuideVisualStateEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;

/**
 * The loan calculation: from the fund balance, the monthly deposit and the loan years the user
 * enters, the amount the user can borrow, stored for the current city under
 * LOCAL_LOAN_CALC_RESULT_KEY_ + city ("0" when below the smallest loan), then the loan guide is
 * told to show it.
 */
public class LoanCalcActivity extends BaseActivity {
    /** 可贷额度不超过账户余额的倍数 */
    static final int BALANCE_MULTIPLE = 15;
    /** 公积金贷款年利率 */
    static final double YEAR_RATE = 0.0325;
    /** 最低贷款额度，低于此额度视为额度不足 */
    static final int MIN_LOAN = 10000;

    public enum CalcType {
        LoanCalc
    }

    private EditText balanceEdit, depositEdit, yearsEdit;

    public static Intent newIntent(Context context, CalcType type) {
        Intent intent = new Intent(context, LoanCalcActivity.class);
        intent.putExtra("CALC_TYPE", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.loan_calc_title);
        setSupportActionBar(toolbar);
        balanceEdit = (EditText) findViewById(R.id.et_calc_balance);
        depositEdit = (EditText) findViewById(R.id.et_calc_deposit);
        yearsEdit = (EditText) findViewById(R.id.et_calc_years);
        setClickListeners(R.id.tv_calc_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_calc_submit) {
            return;
        }
        String balance = balanceEdit.getText().toString().trim();
        String deposit = depositEdit.getText().toString().trim();
        String years = yearsEdit.getText().toString().trim();
        if (balance.isEmpty() || deposit.isEmpty() || years.isEmpty()) {
            showToast(R.string.loan_calc_input_empty);
            return;
        }
        int loanYears = Integer.parseInt(years);
        if (loanYears < 1 || loanYears > 30) {
            showToast(R.string.loan_calc_years_invalid);
            return;
        }
        long amount = calcLoanAmount(Double.parseDouble(balance), Double.parseDouble(deposit), loanYears);
        PreferenceUtils.putString("LOCAL_LOAN_CALC_RESULT_KEY_" + PreferenceUtils.getCityCode(), String.valueOf(amount));
        AppEventBus.getInstance().post(new LoanGuideVisualStateEvent());
        finish();
    }

    /**
     * The smaller of the balance multiple and the loan whose monthly instalment (equal instalments)
     * the monthly deposit pays; 0 below the smallest loan.
     */
    static long calcLoanAmount(double balance, double monthlyDeposit, int years) {
        double byBalance = balance * BALANCE_MULTIPLE;
        double rate = YEAR_RATE / 12;
        double growth = Math.pow(1 + rate, years * 12);
        double byRepayment = monthlyDeposit * (growth - 1) / (rate * growth);
        long amount = (long) Math.min(byBalance, byRepayment);
        return amount < MIN_LOAN ? 0 : amount;
    }
}
