/*
 * Edits one bonus amount, either an addition or a deduction, for the entry at a given position.
 * The constructor picks the title and prefill from isAdd, opens the keyboard and shows itself. The
 * add button parses, rounds and saves the value through DbHandler, then reports it to
 * onBonusChanged.
 */
package com.dorralix.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorralix.database.DbHandler;
import com.dorralix.math.ClockMath;
import com.dorralix.ui_helper.SafeNumberParser;
import com.dorralix.ui_helper.Utils;
import com.dorralix.worksclocks.R;

public class DialogBonus extends AbsModernDialog implements View.OnClickListener {

	private final Button btnAdd, btnBack;
	private final EditText edBonus;
	private final DbHandler hand;
	private final ClockMath clockSet;
	private final int position;
	/**
	 * Chooses whether DbHandler.addBonus records an addition or a deduction for the position.
	 */
	private boolean isAdd = true;
	private final onBonusChanged mOnBonusChanged;

	public interface onBonusChanged {
		void bonusChanged(float bonus);
	}

	public DialogBonus(Context context, int position, float addBonus, float subBonus,
			boolean isAdd, onBonusChanged onBonusChanged) {
		super(context);
		setContentView(R.layout.dialog_addbonus);
		this.mOnBonusChanged = onBonusChanged;
		this.position = position;
		this.isAdd = isAdd;
		hand = new DbHandler(context);
		clockSet = new ClockMath();

		applyHeaderAccent(findViewById(R.id.bonus_headerIconBox),
				findViewById(R.id.bonus_headerIcon));

		btnAdd = findViewById(R.id.dial_bBtnAddBonus);
		btnBack = findViewById(R.id.dial_bBtnbackBonus);
		btnAdd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		tintFilledButton(btnAdd);

		((TextView) findViewById(R.id.add_bonus_currency)).setText(mPreferences.getCurrency());

		edBonus = findViewById(R.id.dial_bEditText);
		Utils.openKeyboard(edBonus);
		TextView bonusTitle = findViewById(R.id.bonus_title);
		if (isAdd) {
			bonusTitle.setText(context.getResources().getString(R.string.addMonryTipsBounus) + ": ");
			// A zero amount leaves the field empty; 12.5 would prefill as "12.5".
			if (addBonus != 0) {
				edBonus.setText("" + addBonus);
			}
		} else {
			bonusTitle.setText(context.getResources().getString(R.string.subBonus) + ": ");
			if (subBonus != 0) {
				edBonus.setText("" + subBonus);
			}
		}
		this.show();
	}

	@Override
	public void onClick(View v) {
		float bonus = 0;
		switch (v.getId()) {
		case R.id.dial_bBtnAddBonus:
			try {
				// Unparseable text falls back to the 0 passed as default, then makeRound applies
				// ClockMath's rounding.
				bonus = SafeNumberParser.parseFloat(edBonus.getText().toString(), 0);
				bonus = clockSet.makeRound(bonus);
				hand.addBonus(bonus, position, isAdd);
				showMessage(getContext().getResources().getString(R.string.saved));

			} catch (Exception e) {
				// If any step above throws, 0 is saved for the position instead.
				hand.addBonus(0, position, isAdd);
			}
			// Runs whether or not saving threw, before the dialog closes.
			if (mOnBonusChanged != null) {
				mOnBonusChanged.bonusChanged(bonus);
			}

			this.dismiss();
			break;
		// Back closes the dialog without writing anything.
		case R.id.dial_bBtnbackBonus:
			this.dismiss();
			break;
		}

	}

}
