/*
 * Lets the user set a new unlock code, either a pattern or a 4-digit PIN, chosen by the
 * password_type intent extra. Next is pressed twice: the first press stores the input in
 * pendingInput and clears the view, and the second press compares the new input with it. If they
 * match, the code and lock type are saved to AppPreferences, AppLockService is started if it is
 * not running, and the activity finishes. In PIN mode, the four dot images and the Next button's
 * enabled state follow the typed length through updateDots.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.applockex.R;
import com.peltatec.applockex.locker.prefs.AppPreferences;
import com.peltatec.applockex.locker.lock.AppLockService;
import com.peltatec.applockex.locker.lock.LockSettings;
import com.peltatec.applockex.locker.lock.PasswordView;
import com.peltatec.applockex.locker.lock.PatternView;

public class SetUnlockPasswordActivity extends Activity implements View.OnClickListener {

	private PatternView.OnPatternListener patternListener;
	private PasswordView.OnPasswordListener passwordListener;
	
	private LockSettings lockSettings;
	
	private ViewGroup lockContainer;

	private Button cancelButton;
	private Button nextButton;
	private ImageView backButton;

	private PatternView patternView;
	private PasswordView passwordView;
	
	private TextView passwordText;
	
	private View passwordHeaderLayout;
	private TextView passwordHeader;
	private TextView patternHeader;
	
	/**
	 * Decides which setup method runs in onCreate and which handler Next calls.
	 */
	private int passwordType;
	
	/**
	 * An empty value means the first entry has not yet been made. Otherwise it holds the first
	 * entry, which waits for confirmation.
	 */
	private String pendingInput = "";

	/**
	 * One dot per PIN digit. The fixed size of four is why PIN input is cut to four characters.
	 */
	private ImageView[] dotViews = new ImageView[4];
	
	/**
	 * How many dots were lit on the last update, so updateDots can tell a growing PIN from a
	 * shrinking one.
	 */
	private int dotCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_pattern);
		
		patternListener = new PatternListener();
		
		lockSettings = new LockSettings(this);
		
		lockContainer = (ViewGroup) findViewById(R.id.lock_lockview);
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		nextButton = (Button) findViewById(R.id.btn_next);
		backButton = (ImageView)findViewById(R.id.iv_back);
				
		passwordText = (TextView) findViewById(R.id.lock_tv_password);
		
		passwordHeaderLayout = findViewById(R.id.ll_password_header);
		passwordHeader = (TextView) findViewById(R.id.tv_password_header);
		patternHeader = (TextView) findViewById(R.id.tv_pattern_header);
		
		dotViews[0] = (ImageView)findViewById(R.id.iv_dot1);
		dotViews[1] = (ImageView)findViewById(R.id.iv_dot2);
		dotViews[2] = (ImageView)findViewById(R.id.iv_dot3);
		dotViews[3] = (ImageView)findViewById(R.id.iv_dot4);
		
		cancelButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// 1 = PIN, 2 = pattern
		passwordType = getIntent().getIntExtra("password_type", 2);
		
		// Any value other than 2 gives PIN mode.
		if(passwordType == 2) {
			setupPatternMode();
		} else {
			setupPasswordMode();
		}
	}


	private void setupPasswordMode() {
		passwordHeaderLayout.setVisibility(View.VISIBLE);
		
		passwordListener = new PasswordListener();
		// Inflated without a parent and then added, so it takes the container's default layout
		// parameters.
		passwordView = (PasswordView)LayoutInflater.from(this).inflate(R.layout.view_lock_number, null);
		lockContainer.addView(passwordView);
		
		passwordView.setListener(passwordListener);
		
		// 是否启用触觉的反馈（Vibration)
		passwordView.setTactileFeedbackEnabled(lockSettings.vibrate);
	
		passwordView.setSwitchButtons(lockSettings.switchButtons);
		
		passwordView.setVisibility(View.VISIBLE);
		
		// The view's own OK button is hidden; the activity's Next button confirms instead.
		passwordView.setOkButtonVisibility(View.INVISIBLE);
		
		lockSettings.type = 1; // 1 if locker pin code, 2 if pattern
		
		// Next stays disabled until updateDots sees four digits.
		nextButton.setEnabled(false);
	}
	
	private void setupPatternMode() {
		patternHeader.setVisibility(View.VISIBLE);
		
		// The pattern layout is attached to the container directly, so the view is then looked up
		// inside the container.
		LayoutInflater.from(this).inflate(R.layout.view_lock_pattern, lockContainer, true);
		
		patternView = (PatternView)lockContainer.findViewById(R.id.patternView);
	
		// 监听
		patternView.setOnPatternListener(patternListener);
		
		patternView.setSelectedBitmap(lockSettings.patternBitmap);
		// 大小
		patternView.setSize(lockSettings.patternSize);
		// 是否需要触觉反馈
		patternView.setTactileFeedbackEnabled(lockSettings.vibrate);
		// 隐身模式，不显示移动的轨迹
		patternView.setInStealthMode(lockSettings.stealthMode);
		// 遇到错误，不显示图案
		patternView.setInErrorStealthMode(lockSettings.errorStealthMode);
		
		patternView.enableInput();
		
		patternView.setVisibility(View.VISIBLE);
		
		lockSettings.type = 2;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_next:
			if(passwordType == 1) {
				handlePasswordInput();
			} else {
				handlePatternInput();
			}
			break;
		case R.id.btn_cancel:
			// 关闭窗口
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	private void handlePatternInput() {

		String userInput = patternView.getPatternString();
		
		// An empty pattern is ignored, and neither stage changes.
		if(!"".equals(userInput)) {
			
			// First stage: for example, a first drawn pattern is kept here and the view is
			// cleared, so the next Next press compares the second drawing with it.
			if("".equals(pendingInput)) {
				pendingInput = userInput;
				
				// 保存第一次输入的数据， 让用户再确认一次
				cancelButton.setText("Back");
				nextButton.setText("Confirm");
				patternView.clearPattern();
				patternHeader.setText("Draw a new unlock pattern again.");
			} else {
				
				if(pendingInput.equals(userInput)) {
					
					AppPreferences prefs = new AppPreferences(this);
					prefs.putString(R.string.pref_key_pattern, pendingInput);
					prefs.putStringResource(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);
					prefs.save();
					
					Toast.makeText(this, R.string.password_change_saved, Toast.LENGTH_SHORT).show();
				
					boolean isRunning = AppLockService.isRunning(getApplicationContext());
					if(!isRunning) AppLockService.start(getApplicationContext());
					
					finish();
				} else {
					// On a mismatch the flow goes back to the first stage. The view shows the
					// Wrong state for 600 ms before the pattern is cleared. The cancel button's
					// text stays as set in the first stage.
					pendingInput = "";
					patternHeader.setText("Draw a new unlock pattern.");
					
					patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
					patternView.clearPatternDelayed(600L);
					nextButton.setText("Next");
				}
			}
		}
	}
	
	private void handlePasswordInput() {

		String userInput = passwordView.getPassword();
		
		// Only exactly four characters are accepted; shorter input is ignored without a message.
		if(!"".equals(userInput) && userInput.length() == 4) {
			if("".equals(pendingInput)) {
				pendingInput = userInput;
				passwordHeader.setText("Input your PIN again.");
				nextButton.setText("Confirm");
				passwordView.clearPassword();
				
				// The view was just cleared. With an empty password, updateDots finds length 0 no
				// greater than dotCount, turns all four dots off and disables Next.
				trimPassword();
			} else {
				if(pendingInput.equals(userInput)) {
					
					AppPreferences prefs = new AppPreferences(this);
					prefs.putString(R.string.pref_key_password, pendingInput);
					prefs.putStringResource(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);
					prefs.save();
					
					Toast.makeText(this, R.string.password_change_saved, Toast.LENGTH_SHORT).show();
					
					boolean isRunning = AppLockService.isRunning(getApplicationContext());
					if(!isRunning) AppLockService.start(getApplicationContext());
					
					finish();
				} else {
					// A mismatch goes back to the first stage and clears the entry, which turns
					// all dots off and disables Next through trimPassword.
					pendingInput = "";
					passwordHeader.setText("Input your PIN.");
					
					passwordView.clearPassword();
					trimPassword();
					
					nextButton.setText("Next");
					
					Toast.makeText(this, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private class PatternListener implements PatternView.OnPatternListener {
		
		private long pressTime;
		
		@Override
		public void onPatternStart() {
			
		}

		@Override
		public void onPatternCleared() {

		}

		@Override
		public void onPatternCellAdded() {
			
		}

		@Override
		public void onPatternDetected() {
			
			// The pattern is shown as correct and input is locked until the view is cleared, so
			// the user presses Next to go on.
			pressTime = System.nanoTime();
			patternView.disableInput();
			
			patternView.setDisplayMode(PatternView.DisplayMode.Correct);
		}
	}
	
	private class PasswordListener implements PasswordView.OnPasswordListener {

		private long pressTime;
		
		@Override
		public void onInputStart() {
			pressTime = System.nanoTime();
		}

		@Override
		public void onDelete() {
			trimPassword();
		}

		@Override
		public void onClear() {
			trimPassword();
		}

		@Override
		public void onOkClick() {
		
		}

		@Override
		public void onPasswordChanged(String password) {
			// Input past four characters is cut back, for example "12345" to "1234", so updateDots
			// never indexes past dotViews.
			if(password.length() > 4) {
				String passwordRevised = password.substring(0, 4);
				passwordView.setPassword(passwordRevised);
			} else {
				updateDots(password);
			}
		}

		@Override
		public void onInputEnd() {
			
		}
		
	}

	/**
	 * Cuts the view's password to four characters if needed and then updates the dots from what
	 * the view now holds.
	 */
	private void trimPassword() {
		String currentPassword = passwordView.getPassword();
		
		if(currentPassword.length() >= 4) {
			currentPassword = currentPassword.substring(0, 4);
			passwordView.setPassword(currentPassword);
		}
		
		updateDots(passwordView.getPassword()); 
	}
	
	private void updateDots(String password) {
		int len = password.length();
		
		// A shorter or same-length password repaints every dot. For example, going from 4 to 3
		// lights dots 0 to 2, turns off dot 3, sets dotCount to 3 and disables Next.
		if(len <= dotCount) {
			for(int i = 0; i < dotViews.length; i++) {
				dotViews[i].setBackgroundResource(i < len ? R.drawable.ic_dot_p : R.drawable.ic_dot_n);
			}
			
			dotCount = len;
			nextButton.setEnabled(false);
			
			return;
		}
		
		// When the password has grown, only the newest dot is lit. For example, dotCount 2 and
		// length 3 lights dotViews[2]. Here len is at least 1, because it is greater than
		// dotCount.
		dotViews[len  - 1].setBackgroundResource(R.drawable.ic_dot_p);
		dotCount = len;
		
		// Next is enabled only when the fourth digit is entered.
		if(dotCount == 4) {
			nextButton.setEnabled(true);
		}
	}
	
}
