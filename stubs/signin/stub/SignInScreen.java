package signin.stub;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for a sign-in service's own sign-in screen (Google, Facebook and Naver sign-in are not
 * rebuilt): one plain screen, shared by their stand-ins, that names the service and waits for the
 * device's user. OK (android.R.id.button1) signs in and back cancels: the screen finishes with
 * RESULT_OK or RESULT_CANCELED, and hands that code to the ResultReceiver in EXTRA_RECEIVER too
 * when the caller gave one.
 */
public class SignInScreen extends Activity {
	/** The service's name, shown in the title. */
	public static final String EXTRA_SERVICE = "service";
	/** A ResultReceiver that gets the answer, for a caller that does not start the screen for result. */
	public static final String EXTRA_RECEIVER = "receiver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_SERVICE));
		layout.addView(title);
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_OK);
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELED);
	}

	/** The user's answer goes back to the caller and the screen closes. */
	protected void answer(int resultCode) {
		setResult(resultCode);
		ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
		if (receiver != null) {
			receiver.send(resultCode, null);
		}
		finish();
	}
}
