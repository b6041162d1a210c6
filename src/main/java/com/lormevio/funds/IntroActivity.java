/*
 * Shows the intro pages only until the begin button has been pressed once. Pressing it stores "1"
 * under INTRO_VERSION_03, and any non-empty value there sends later launches straight to
 * FundHomeActivity. In both paths the activity finishes after starting home, so back does not
 * return to it.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;

public class IntroActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        String introVersion = PreferenceUtils.getString("INTRO_VERSION_03");
        if (TextUtils.isEmpty(introVersion)) {
            // After a rotation the restored fragment is kept and gets the listener again.
            IntroFragment restored = (IntroFragment) getSupportFragmentManager().findFragmentById(R.id.intro_parent);
            IntroFragment introFragment = restored != null ? restored : new IntroFragment();
            introFragment.setBeginClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.putString("INTRO_VERSION_03", "1");
                    navigateToHome();
                }
            });
            // Adding the fragment only when none was restored keeps a rotation from stacking a
            // second intro on top of the first.
            if (restored == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.intro_parent, introFragment).commit();
            }
        } else {
            navigateToHome();
        }
    }

    private void navigateToHome() {
        startActivity(new Intent(this, FundHomeActivity.class));
        finish();
    }
}
