/*
 * The switch starts from the Model's stored watermark flag, and each toggle is written straight
 * back through setLogoOnOff on the shared Model instance.
 */
package us.syrofen.insymbus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import us.syrofen.insymbus.model.Model;

/**
 * Turns the watermark of saved photos on or off.
 */
public class SettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		final Model model = Model.getInstance(getApplicationContext());
		Switch logoSwitch = (Switch) findViewById(R.id.logoSwitch);
		// The state is set before the listener is attached, so this first setChecked does not
		// write the value back.
		logoSwitch.setChecked(model.hasLogo());
		logoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setLogoOnOff(isChecked);
			}
		});
	}
}
